/*
 * Lets the user pick one of two payout options before an export and hands the choice back to the
 * screen that started it. Tapping a row stores 1 or 2 in selectPay and swaps the two check icons.
 * Submit returns result code 211 with the choice under "SelectPay", while back and cancel finish
 * with no result set. selectPay starts at 0, which isOK treats as nothing chosen.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.util.UIUtil;

public class ToCash extends Activity{

	private TextView tvTitle;
	private LinearLayout btnBack;

	private Button btnCancel;
	private Button btnSubmit;

	private RelativeLayout rltWXPay;
	private RelativeLayout rltAliPay;
	private ImageView ivSelectAliPay;
	private ImageView ivSelectWXPay;
	
	/**
	 * 0 means nothing picked yet; rltWXPay sets 1 and rltAliPay sets 2, the same values ToCash2
	 * and ToCash3 read from the "SelectPay" extra.
	 */
	private int selectPay = 0;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		// Must come before setContentView, because the platform rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.to_cash);
		initTitleBar();
		initView();
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		Bugtags.onDispatchTouchEvent(this, ev);
		return super.dispatchTouchEvent(ev);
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


	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("导出B&R币");
	}

	/**
	 * @enhance 初始化按钮与支付方式选项
	 */
	private void initView() {
		btnCancel = (Button) findViewById(R.id.toCash_btnCancel);
		btnCancel.setOnClickListener(viewClick);
		btnSubmit = (Button) findViewById(R.id.toCash_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);
		
		rltWXPay = (RelativeLayout) findViewById(R.id.toCash_rltWXPay);
		rltWXPay.setOnClickListener(viewClick);
		rltAliPay = (RelativeLayout) findViewById(R.id.toCash_rltAliPay);
		rltAliPay.setOnClickListener(viewClick);
		
		ivSelectAliPay = (ImageView) findViewById(R.id.toCash_ivSelectAliPay);
		ivSelectWXPay = (ImageView) findViewById(R.id.toCash_ivSelectWXPay);
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.toCash_rltAliPay:
				// Each row marks its own icon as checked and the other as unchecked, so exactly
				// one shows as selected after any row tap.
				selectPay = 2;
				ivSelectAliPay.setImageResource(R.drawable.check_single_down);
				ivSelectWXPay.setImageResource(R.drawable.check_single_up);
				break;
			case R.id.toCash_rltWXPay:
				selectPay = 1;
				ivSelectAliPay.setImageResource(R.drawable.check_single_up);
				ivSelectWXPay.setImageResource(R.drawable.check_single_down);
				break;
			case R.id.toCash_btnCancel:
				finish();
				break;
			case R.id.toCash_btnSubmit:
				if(isOK()) {
					Intent data = new Intent();
					data.putExtra("SelectPay",selectPay);
					// While selectPay is 0, submit only shows a toast and the screen stays open;
					// otherwise the caller receives code 211.
					ToCash.this.setResult(211,data);
					ToCash.this.finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @enhance 判断是否已选择支付方式
	 */
	private boolean isOK() {
		if(selectPay==0) {
			UIUtil.toastShow(this, "请先选择支付方式");
		} else {
			return true;
		}
		return false;
	}
}
