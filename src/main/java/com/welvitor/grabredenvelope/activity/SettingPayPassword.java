/*
 * Sets the user's pay password in two steps. The first step requests a verification code using the
 * phone number and login password. The second submits that code together with the new pay
 * password. Each button validates its fields, shows a loading dialog and runs a POST on a TaskUtil
 * worker, which posts a result code to that step's own Handler on the main thread. Code 110 toasts
 * success, 121 toasts failure (success=false or bad JSON), and 120 (null or empty reply) stays
 * silent. Every path dismisses the dialog. initData must run after initView, because the countdown
 * needs btnCode.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.TimeCount;
import com.welvitor.grabredenvelope.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码
 * 
 */

public class SettingPayPassword extends Activity {
	/** 下面是一些辅助变量 */
	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * A countdown of 60000 ms that ticks every 1000 ms and is bound to btnCode. It is built in
	 * initData.
	 */
	private TimeCount time;
	/** 下面是各种控件 */
	private LinearLayout btnBack;// 返回键
	private TextView tvTitle;// TitleBar的提示语
	private EditText etPhone;//手机号
	private EditText etPassword;//登录密码
	private Button btnCode;// 获取验证码
	private EditText etCode;//验证码
	private EditText etPayPassword;// 设置支付密码
	private Button btnSubmit;// 确定
	
	/** 初始化调用区 */	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_pay_password);
		initTitleBar();
		initView();
		// Calling initData last ensures btnCode is already found. Earlier, TimeCount would receive
		// a null button.
		initData();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch goes to Bugtags first, then to normal dispatch, whose return value is passed
		// back unchanged.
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
	private void initData(){
		time = new TimeCount(60000L, 1000L,btnCode);
	}

	/** TitleBar初始化 */
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("设置支付密码");
	}

	private void initView() {
		etPhone = (EditText) findViewById(R.id.settingPayPassword_etPhone);
		etPassword = (EditText) findViewById(R.id.settingPayPassword_etPassword);
		btnCode = (Button) findViewById(R.id.settingPayPassword_btnCode);
		btnCode.setOnClickListener(viewClick);
		etCode = (EditText) findViewById(R.id.settingPayPassword_etCode);
		etPayPassword = (EditText) findViewById(R.id.settingPayPassword_etPayPassword);
		btnSubmit = (Button) findViewById(R.id.settingPayPassword_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);
	}

	/** 功能区 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				SettingPayPassword.this.finish();
				break;
			case R.id.settingPayPassword_btnCode:
				if (isCodeRequestOK()) {
					// The countdown starts before the request is sent and runs whatever the reply
					// turns out to be.
					time.start();
					requestGetCode();
				}	
				break;
			case R.id.settingPayPassword_btnSubmit:
				// Submission checks only the code and pay password fields. Phone and login
				// password were checked when the code was requested.
				if (isPayPasswordOK()) {
					requestSubmitPayPasswordCode();
				}
				break;
			}
		}
	};
	/**
	 * The checks run in order, and only the first failure is toasted. For example, a phone field
	 * of only spaces gives "请输入手机号" and skips the later checks. isPhoneNum is given the untrimmed
	 * text.
	 */
	private boolean isCodeRequestOK(){
		boolean flag=false;
		if(StringUtil.trimSpace(etPhone.getText().toString()).equals("")){
			UIUtil.toastShow(SettingPayPassword.this, "请输入手机号");
		}else if(!StringUtil.isPhoneNum(etPhone.getText().toString())){
			UIUtil.toastShow(SettingPayPassword.this, "请输入正确的手机号");
		}else if(StringUtil.trimSpace(etPassword.getText().toString()).equals("")){
			UIUtil.toastShow(SettingPayPassword.this, "请输入登录密码");
		}else{
			flag=true;
		}
		return flag;
	}
	/**
	 * Same first-failure pattern: an empty code is reported before an empty pay password.
	 */
	private boolean isPayPasswordOK(){
		boolean flag=false;
		if(StringUtil.trimSpace(etCode.getText().toString()).equals("")){
			UIUtil.toastShow(SettingPayPassword.this, "请输入验证码");
		}else if(StringUtil.trimSpace(etPayPassword.getText().toString()).equals("")){
			UIUtil.toastShow(SettingPayPassword.this, "请设置支付密码");
		}else{
			flag=true;
		}
		return flag;
	}
	Handler codeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				UIUtil.toastShow(SettingPayPassword.this, "验证码发送成功");
			}else if (121 == msg.what) {
				UIUtil.toastShow(SettingPayPassword.this, "验证码发送失败");
			} else if (120 == msg.what) {
				
			}
			// Runs for every message code, so the dialog closes even when 120 shows no toast.
			progressDialog.dismiss();
		}
	};

	public void requestGetCode() {
		// A fresh dialog per request means the handler dismisses the one this request showed.
		progressDialog = UIUtil.createLoadingDialog(
				SettingPayPassword.this, "正在发送...");
		progressDialog.show();
		TaskUtil.submit(new getCodeThread());
	}

	class getCodeThread implements Runnable {
		@Override
		public void run() {
			getCode();
		}
	}

	private void getCode() {
		// The phone number is formatted into the get_code_add_password URL, and the login password
		// goes in the body under "password". The EditText text is read here on the worker thread.
		String result=reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.get_code_add_password,
				etPhone.getText().toString()), ApiUtil.formatBody("password", etPassword.getText().toString()), this);
		if(result!=null&&!result.equalsIgnoreCase("")){
			try {
				// 返回内容的success为true才视为发送成功
				Message m = codeHandler.obtainMessage(new JSONObject(result).getBoolean("success") ? 110 : 121);
				codeHandler.sendMessage(m);
			} catch (JSONException e) {
				Message m = codeHandler.obtainMessage(121);
				codeHandler.sendMessage(m);
				e.printStackTrace();
			}
		}else{//网络错误
			// A null or empty reply maps to 120, which the handler only uses to dismiss the
			// dialog.
			Message m = codeHandler.obtainMessage(120);
			codeHandler.sendMessage(m);
		}
	}

	Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only a successful submit closes the activity. On 121 or 120 the user stays on the
			// form to retry.
			if (110 == msg.what) {
				UIUtil.toastShow(SettingPayPassword.this, "设置支付密码成功");
				SettingPayPassword.this.finish();
			}else if (121 == msg.what) {
				UIUtil.toastShow(SettingPayPassword.this, "设置支付密码失败");
			} else if (120 == msg.what) {
				
			}
			progressDialog.dismiss();
		}
	};

	public void requestSubmitPayPasswordCode() {
		// This uses the same "正在发送..." text as the code request, though it submits the password.
		progressDialog = UIUtil.createLoadingDialog(
				SettingPayPassword.this, "正在发送...");
		progressDialog.show();
		TaskUtil.submit(new getSubmitPayPasswordThread());
	}

	class getSubmitPayPasswordThread implements Runnable {
		@Override
		public void run() {
			getSubmitPayPassword();
		}
	}

	private void getSubmitPayPassword() {
		// The verification code is formatted into the get_setting_pay_password URL, and the pay
		// password goes in the body under "payPassword".
		String result=reqBakColation.readContentFromPost(ApiUtil.formatUrl(this,
				R.string.get_setting_pay_password,etCode.getText().toString()),ApiUtil.formatBody("payPassword",etPayPassword.getText().toString()),this);
		if(result!=null&&!result.equalsIgnoreCase("")){
			try {
				// 返回内容的success为true才视为设置成功
				Message m = submitHandler.obtainMessage(new JSONObject(result).getBoolean("success") ? 110 : 121);
				submitHandler.sendMessage(m);
			} catch (JSONException e) {
				Message m = submitHandler.obtainMessage(121);
				submitHandler.sendMessage(m);
				e.printStackTrace();
			}
		}else{//网络错误
			// An empty or null reply gives 120 and no toast, just a closed dialog.
			Message m = submitHandler.obtainMessage(120);
			submitHandler.sendMessage(m);
		}
	}
}
