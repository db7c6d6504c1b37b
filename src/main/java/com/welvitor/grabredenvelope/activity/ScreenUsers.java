/*
 * Shows a translucent picker for filtering the user list by level. Each option puts an int "Level"
 * into a result Intent with result code 212 and closes: all is 0, and the level buttons give 1
 * through 6. Cancel and the background both reach the default branch and close without setting a
 * result, so the caller receives no Level extra. finish is overridden so every close plays the
 * same animation.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;

/**
 * 用户列表的筛选页面
 */
public class ScreenUsers extends Activity{
	
	/**
	 * The background uses the same listener, so a tap outside the options closes the screen like
	 * cancel does.
	 */
	private RelativeLayout rlt; // 背景
	private TextView tvCancel; // 取消
	private TextView tvAll; // 全部
	private TextView tv1; // 1级
	private TextView tv2; // 2级
	private TextView tv3; // 3级
	private TextView tv4; // 4级
	private TextView tv5; // 5级
	private TextView tv6; // 6级
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the translucent style applies to the
		// inflated layout.
		setTheme(R.style.translucent);
		setContentView(R.layout.screen_users);
		initView();
	}
	
	public boolean dispatchTouchEvent(MotionEvent event) {
		Bugtags.onDispatchTouchEvent(this, event);
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Bugtags.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Bugtags.onResume(this);
	}

	private void initView() {
		tvAll = (TextView)findViewById(R.id.screenUsers_tvAll);
		tvAll.setOnClickListener(viewClick);
		
		tv1 = (TextView)findViewById(R.id.screenUsers_tv1);
		tv1.setOnClickListener(viewClick);
		
		tv2 = (TextView)findViewById(R.id.screenUsers_tv2);
		tv2.setOnClickListener(viewClick);
		
		tv3 = (TextView)findViewById(R.id.screenUsers_tv3);
		tv3.setOnClickListener(viewClick);
		
		tv4 = (TextView)findViewById(R.id.screenUsers_tv4);
		tv4.setOnClickListener(viewClick);
		
		tv5 = (TextView)findViewById(R.id.screenUsers_tv5);
		tv5.setOnClickListener(viewClick);
		
		tv6 = (TextView)findViewById(R.id.screenUsers_tv6);
		tv6.setOnClickListener(viewClick);
		
		tvCancel = (TextView)findViewById(R.id.screenUsers_tvCancel);
		tvCancel.setOnClickListener(viewClick);
		
		rlt = (RelativeLayout)findViewById(R.id.screenUsers_rlt);
		rlt.setOnClickListener(viewClick);
	}


	View.OnClickListener viewClick = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			// A new Intent is built for each click and is used only when an option case sets it as
			// the result.
			Intent intent = new Intent();
			switch(v.getId()) {
			case R.id.screenUsers_tvAll: {
				intent.putExtra("Level", 0);
				setResult(212, intent);
				break;
			}
			case R.id.screenUsers_tv1: {
				intent.putExtra("Level", 1);
				setResult(212, intent);
				break;
			}
			
			case R.id.screenUsers_tv2: {
				intent.putExtra("Level", 2);
				setResult(212, intent);
				break;
			}
			
			case R.id.screenUsers_tv3: {
				intent.putExtra("Level", 3);
				setResult(212, intent);
				break;
			}
			
			case R.id.screenUsers_tv4: {
				intent.putExtra("Level", 4);
				setResult(212, intent);
				break;
			}
			
			case R.id.screenUsers_tv5: {
				intent.putExtra("Level", 5);
				setResult(212, intent);
				break;
			}
			
			case R.id.screenUsers_tv6: {
				intent.putExtra("Level", 6);
				setResult(212, intent);
				break;
			}
			
			// tvCancel, rlt and any other view end up here with no setResult call.
			default:break;
			}
			// Every click closes the screen, whether or not it set a result.
			finish();
		}
	};
	
	@Override
	public void finish() {
		super.finish();
		// The arguments are in the opposite order from ScreenTransactionRecord: there is no enter
		// animation, and activity_close plays as this screen's exit animation.
		overridePendingTransition(0, R.anim.activity_close);
	}
	
}
