/*
 * Collects the details for an export: real name, account and amount, with the account label and
 * hint set by the payout option passed in as "SelectPay". Pressing pay validates the fields and
 * starts ToCash3 for a result, passing on everything entered. If ToCash3 comes back with code 212,
 * this screen passes 212 on to its own caller and closes, so a finished export unwinds both
 * screens. A missing option (0) closes the screen straight away with a toast.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

public class ToCash2 extends Activity{

	private TextView tvTitle;
	private LinearLayout btnBack;

	private Button btnPay;
	private EditText etRealName;
	private EditText etUserName;
	private EditText etNum;
	private TextView tvType;
	private ImageView ivType;

	private int selectPay;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.to_cash_2);
		// initData must run before initView, which reads selectPay to pick the icon, label and
		// hint.
		initData();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as the user backing out of ToCash3, leaves this screen open
		// with its fields as typed.
		if(resultCode==212){
			setResult(212);
			finish();
		}
	}

	private void initData() {
		selectPay = getIntent().getIntExtra("SelectPay",0);
		// finish() does not end onCreate, so the title bar and views are still set up; with
		// selectPay 0 neither branch in initView matches and the layout's own hint stays.
		if(selectPay==0) {
			UIUtil.toastShow(this,"导出方式获取失败");
			finish();
		}
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("转到账户");
	}

	/**
	 * @enhance 初始化相关EditText
	 */
	private void initView() {
		etRealName = (EditText) findViewById(R.id.toCash2_etRealName);
		etUserName = (EditText) findViewById(R.id.toCash2_etUserName);
		etNum = (EditText) findViewById(R.id.toCash2_etNum);
		ivType = (ImageView) findViewById(R.id.toCash2_ivType);
		tvType = (TextView) findViewById(R.id.toCash2_tvType);
		btnPay = (Button) findViewById(R.id.toCash2_btnPay);
		btnPay.setOnClickListener(viewClick);
		
		// 1 and 2 match the values ToCash sets; any other value leaves the icon, label and hint as
		// the layout defines them.
		if(selectPay==1) {
			ivType.setImageResource(R.drawable.icon_pay_wx);
			tvType.setText("微信");
			etUserName.setHint("请输入您的微信账号");
		} else if(selectPay==2) {
			ivType.setImageResource(R.drawable.icon_pay_zfb);
			tvType.setText("支付宝");
			etUserName.setHint("请输入您的支付宝账号");
		}
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.toCash2_btnPay:
				if(isOK()) {
					Intent intent = new Intent(ToCash2.this,ToCash3.class);
					// The names are sent as raw, untrimmed text; the amount as the checked digits,
					// a string, not a number.
					intent.putExtra("SelectPay",selectPay);
					intent.putExtra("UserName",etUserName.getText().toString());
					intent.putExtra("RealName",etRealName.getText().toString());
					intent.putExtra("Num",StringUtil.trimSpace(etNum.getText().toString()));
					// Request code 202 is not checked on return; only the result code matters.
					startActivityForResult(intent,202);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @enhance 判断EditText是否为空,以及导出数量是否达到下限
	 */
	private boolean isOK() {
		// The checks run in order, so only the first problem is shown. Empty means blank after
		// trimming spaces; an amount that is no whole number fails the lower limit.
		int num = StringUtil.toInt(etNum.getText().toString());
		if (StringUtil.trimSpace(etRealName.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请输入您的真实姓名");
			return false;
		} else if (StringUtil.trimSpace(etUserName.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请输入您的账号");
			return false;
		} else if (StringUtil.trimSpace(etNum.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请输入导出数量");
			return false;
		} else if (num < 1000){
			UIUtil.toastShow(this, "导出数量至少为1000");
			return false;
		} else {
			return true;
		}
	}
}
