/*
 * Shows a translucent picker for filtering transaction records. Each option puts an int "Kind"
 * into a result Intent, sets result code 212 and closes: all is 0, pay is 1, send is 2 and grab is
 * 3. Cancel, and any other click, reach the default branch, which sets no result, so the caller
 * gets no Kind extra. finish is overridden so every close plays the same animation.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;

/**
 * 交易记录的筛选页面
 */
public class ScreenTransactionRecord extends Activity{
	
	private TextView tvCancel; // 取消
	private TextView tvAll; // 全部
	private TextView tvPay; // 支出
	private TextView tvSendRedEnvelope; // 发红包
	private TextView tvGrabRedEnvelope; // 抢红包

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setTheme comes before setContentView so that the translucent style applies to the
		// inflated layout.
		setTheme(R.style.translucent);
		setContentView(R.layout.screen_transaction_record);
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
		tvCancel = (TextView)findViewById(R.id.screenTransactionRecord_tvCancel);
		tvCancel.setOnClickListener(viewClick);
		
		tvAll = (TextView)findViewById(R.id.screenTransactionRecord_tvAll);
		tvAll.setOnClickListener(viewClick);
		
		tvPay = (TextView)findViewById(R.id.screenTransactionRecord_tvPay);
		tvPay.setOnClickListener(viewClick);
		
		tvSendRedEnvelope = (TextView)findViewById(R.id.screenTransactionRecord_tvSendRedEnvelope);
		tvSendRedEnvelope.setOnClickListener(viewClick);
		
		tvGrabRedEnvelope = (TextView)findViewById(R.id.screenTransactionRecord_tvGrabRedEnvelope);
		tvGrabRedEnvelope.setOnClickListener(viewClick);
	}


	View.OnClickListener viewClick = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			// A fresh Intent is built for every click, but only the four option cases attach it as
			// the result.
			Intent intent = new Intent();
			switch(v.getId()) {
			case R.id.screenTransactionRecord_tvAll: {
				intent.putExtra("Kind", 0);
				setResult(212, intent);
				break;
			}
			case R.id.screenTransactionRecord_tvPay: {
				intent.putExtra("Kind", 1);
				setResult(212, intent);
				break;
			}
			
			case R.id.screenTransactionRecord_tvSendRedEnvelope: {
				intent.putExtra("Kind", 2);
				setResult(212, intent);
				break;
			}
			case R.id.screenTransactionRecord_tvGrabRedEnvelope: {
				intent.putExtra("Kind", 3);
				setResult(212, intent);
				break;
			}
			default:break;
			}
			// Runs for every click, so cancel also closes the screen, just without a result.
			finish();
		}
	};
	
	@Override
	public void finish() {
		super.finish();
		// Uses activity_close as the enter animation and none as the exit animation. It runs after
		// super.finish so that it applies to this closing transition.
		overridePendingTransition(R.anim.activity_close, 0);
	}
}
