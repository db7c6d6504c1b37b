/*
 * Shows the export details passed in from ToCash2 for confirmation, then asks InputPayPassword for
 * the payment password and submits the export to the server. The pay button opens
 * InputPayPassword; a 219 result with "PayPassword" calls requestCash, which shows the loading
 * dialog and runs getCash on a background task. getCash posts 110 or 120 to cashHandler, which on
 * 110 returns code 212 and closes, and on either code dismisses the dialog.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ToCash3 extends Activity {

	private TextView tvTitle;
	private LinearLayout btnBack;

	private Button btnPay;
	private TextView tvRealName;
	private TextView tvUserName;
	private TextView tvNum;

	private String userName;
	private String realName;
	private String num;
	/**
	 * Filled only from the InputPayPassword result and read later by getCash on the background
	 * thread.
	 */
	private String payPassword;

	/**
	 * The code sent to the server for the payout option, mapped from selectPay in initView; it
	 * stays 0 when selectPay is neither 1 nor 2.
	 */
	private int payType;
	private int selectPay;

	/******* 与服务器进行交互的变量 *******/
	private Dialog progressDialog = null; // 加载框
	private ReqBakColation reqBakColation = new ReqBakColation(); // 接口调用操作对象


	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.to_cash_3);
		// intentData must run first so that initView can map selectPay and display the passed
		// values.
		intentData();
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
		if(resultCode==219){
			// Each accepted password starts a new request, so entering it again after a failure
			// retries the export.
			payPassword = data.getStringExtra("PayPassword");
			requestCash();
		}
	}

	private void intentData() {
		userName = getIntent().getStringExtra("UserName");
		realName = getIntent().getStringExtra("RealName");
		num = getIntent().getStringExtra("Num");
		selectPay = getIntent().getIntExtra("SelectPay", 0);
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("确认导出信息");
	}

	/**
	 * @enhance 初始化相关控件
	 */
	private void initView() {
		btnPay = (Button) findViewById(R.id.toCash3_btnPay);
		btnPay.setOnClickListener(viewClick);
		tvRealName = (TextView) findViewById(R.id.toCash3_tvRealName);
		tvUserName = (TextView) findViewById(R.id.toCash3_tvUserName);
		tvNum = (TextView) findViewById(R.id.toCash3_tvNum);

		if (selectPay == 1) {
			tvUserName.setText("微信账号："+ userName);
			// The mapping is crossed: selectPay 1 sends payType 2 and selectPay 2 sends payType 1.
			payType = 2;
		} else if (selectPay == 2) {
			tvUserName.setText("支付宝账号："+ userName);
			payType = 1;
		}
		tvRealName.setText(realName);
		tvNum.setText("导出B&R数量：" + num + "枚");

		// Created once here and reused by every requestCash call.
		progressDialog = UIUtil.createLoadingDialog(this, "正在加载...");
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.toCash3_btnPay:
				Intent intent = new Intent(ToCash3.this, InputPayPassword.class);
				// Request code 209 is not checked on return; only result code 219 matters.
				startActivityForResult(intent, 209);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @enhance 调用导出接口
	 */
	public void requestCash() {
		// The dialog is shown on the UI thread before the network call is handed to a background
		// task. cashHandler dismisses it.
		progressDialog.show();
		TaskUtil.submit(new getCashThread());
	}

	class getCashThread implements Runnable {
		@Override
		public void run() {
			getCash();
		}
	}

	/**
	 * Runs on a background thread. It posts 110 on success, and 120 when the server reports
	 * failure, the response is null or empty, or it cannot be read.
	 */
	private void getCash() {
		// The option, account, name and amount go into the URL; only the password travels in the
		// POST body.
		String url = ApiUtil.formatUrl(this,R.string.get_cash,payType,userName,realName,num);
		String resultString = reqBakColation.readContentFromPost(url,ApiUtil.formatBody("payPassword",payPassword),this);
		if (resultString != null && !resultString.equalsIgnoreCase("")) {
			try {
				JSONObject resultObj = new JSONObject(resultString);
				boolean success = resultObj.getBoolean("success");
				if(success) {
					Message m = cashHandler.obtainMessage(110);
					cashHandler.sendMessage(m);
				} else {
					Message m = cashHandler.obtainMessage(120);
					cashHandler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				cashHandler.sendMessage(cashHandler.obtainMessage(120));
			}
		} else {
			Message m = cashHandler.obtainMessage(120);
			cashHandler.sendMessage(m);
		}
	}

	Handler cashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				UIUtil.toastShow(ToCash3.this, "导出成功");
				// 212 tells ToCash2 to close as well. On 120 only the dismiss below runs, so the
				// user stays on this screen with no message.
				setResult(212);
				finish();
			}
			progressDialog.dismiss();
		}
	};

}
