/*
 * Resets a forgotten password in two steps on one screen. Page one takes an email and a drawn
 * captcha. Once both pass isOK1, a background GET asks the server to mail a code, and handler then
 * hides page one and shows page two. Page two takes the new password twice plus the mailed code.
 * After isOK2, a background POST sends the password, with the code in the URL, and resetHandler
 * closes the screen on success. The captcha digits in checkNum are shared by the CheckView that
 * draws them and by the check in isOK1.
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
import com.welvitor.grabredenvelope.util.CheckUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.widget.CheckView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @info 找回密码页面
 */
public class FindPassword extends Activity {

	private LinearLayout btnBack; // 返回上一页
	private TextView tvTitle; // 标题
	private EditText etEmail; // 输入邮箱
	private EditText etCode; // 图形验证码
	private CheckView cvCode; // 自定义图形验证码类
	/**
	 * Only one of the two pages is meant to be visible at a time; handler swaps them after the
	 * email is sent.
	 */
	private LinearLayout lltPage1; // 第一個布局
	private LinearLayout lltPage2; // 第二個布局
	private Button btnNext; // 下一步按钮
	private TextView tvSended;// 提示发送
	private EditText etEmailCode; // 邮箱验证码
	private EditText etPassword; // 新密码
	private EditText etRePassword; // 再次输入密码
	private Button btnOK; // 确认修改

	private Dialog progressDialog = null; // 加载框
	private ReqBakColation reqBakColation = new ReqBakColation(); // 网络连接类
	/**
	 * Set in onCreate through initCheckNum before any click can reach isOK1, and replaced on every
	 * tap of the captcha image.
	 */
	private int[] checkNum = null; // 图形验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);

		initTitleBar();
		initView();
		// Must follow initView, since it writes into cvCode.
		initCheckNum();
	}

	@Override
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

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("找回密码");
	}

	/**
	 * 初始化主要控件
	 */
	private void initView() {
		etEmail = (EditText) findViewById(R.id.findPassword_etEmail);
		etCode = (EditText) findViewById(R.id.findPassword_etCode);
		cvCode = (CheckView) findViewById(R.id.findPassword_cvCode);
		cvCode.setOnClickListener(viewClick);
		lltPage1 = (LinearLayout) findViewById(R.id.findPassword_lltPage1);
		lltPage2 = (LinearLayout) findViewById(R.id.findPassword_lltPage2);
		btnNext = (Button) findViewById(R.id.findPassword_btnNext);
		btnNext.setOnClickListener(viewClick);
		tvSended = (TextView) findViewById(R.id.findPassword_tvSended);
		etEmailCode = (EditText) findViewById(R.id.findPassword_etEmailCode);
		etPassword = (EditText) findViewById(R.id.findPassword_etPassword);
		etRePassword = (EditText) findViewById(R.id.findPassword_etRePassword);
		btnOK = (Button) findViewById(R.id.findPassword_btnOK);
		btnOK.setOnClickListener(viewClick);
		progressDialog = UIUtil.createLoadingDialog(FindPassword.this,
				"正在加载...");
	}

	/**
	 * 刷新图片验证码
	 */
	public void initCheckNum() {
		// The same array goes to the view for drawing and stays here for checking, so the drawn
		// picture and the expected answer come from one array.
		checkNum = CheckUtil.getCheckNum();
		cvCode.setCheckNum(checkNum);
		// Redraws the view with the new digits.
		cvCode.invalidateCheckNum();
	}

	/**
	 * 判断界面一信息是否有效
	 */
	private boolean isOK1() {
		boolean result = false;
		// Checks run in order and stop at the first failure, so each tap shows at most one toast.
		if (StringUtil.trimSpace(etEmail.getText().toString()).equals("")) {
			UIUtil.toastShow(FindPassword.this, "请输入邮箱");
		} else if (!StringUtil.isEmail(etEmail.getText().toString())) {
			UIUtil.toastShow(FindPassword.this, "请输入正确邮箱");
		} else if (StringUtil.trimSpace(etCode.getText().toString()).equals("")) {
			UIUtil.toastShow(FindPassword.this, "请输入图中验证码");
		} else if (!CheckUtil.checkNum(etCode.getText().toString(), checkNum)) {
			UIUtil.toastShow(FindPassword.this, "验证码错误");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 判断第二界面信息是否有效
	 */
	private boolean isOK2() {
		boolean result = false;
		if (StringUtil.trimSpace(etPassword.getText().toString()).equals("")) {
			UIUtil.toastShow(FindPassword.this, "请输入密码");
		} else if (etPassword.getText().toString().length() < 6) {
			UIUtil.toastShow(FindPassword.this, "密码必须大于5位");
		} else if (etPassword.getText().toString().length() < 6) {
			UIUtil.toastShow(FindPassword.this, "密码必须大于5位");
		} else if (StringUtil.trimSpace(etRePassword.getText().toString())
				.equals("")) {
			UIUtil.toastShow(FindPassword.this, "请再输一次密码");
		} else if (!etRePassword.getText().toString()
				.equals(etPassword.getText().toString())) {
			UIUtil.toastShow(FindPassword.this, "两次输入密码不一致");
		} else if (StringUtil.trimSpace(etEmailCode.getText().toString())
				.equals("")) {
			UIUtil.toastShow(FindPassword.this, "请输入邮箱验证码");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 发送邮箱验证码
	 */
	public void requestSendEmail() {
		// Shown before the task starts; handler dismisses it when the result arrives.
		progressDialog.show();
		TaskUtil.submit(new getSendEmailThread());
	}

	/**
	 * get sendEmail
	 */
	private void getSendEmail() {
		// The email goes into the URL as typed, not trimmed.
		String url = ApiUtil.formatUrl(FindPassword.this,
				R.string.get_send_code_to_email, etEmail.getText().toString());
		// Blocking GET, run on the TaskUtil thread.
		String doString = reqBakColation.readContentFromGet(url,
				FindPassword.this);
		// 进行解析
		if (doString != null && !doString.equalsIgnoreCase("")) {
			try {
				JSONObject srvTextObj = new JSONObject(doString);
				boolean isSuccess = srvTextObj.getBoolean("success");
				if (isSuccess) {
					// 110 makes handler switch to page two, while 120 keeps page one.
					Message m = handler.obtainMessage(110);
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage(120);
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}

	class getSendEmailThread implements Runnable {
		@Override
		public void run() {
			getSendEmail();
		}
	}

	/**
	 * 修改密码
	 */
	public void requestFindPassword() {
		// Same dialog as the email step; resetHandler dismisses it.
		progressDialog.show();
		TaskUtil.submit(new getFindPasswordThread());
	}

	/**
	 * get FindPassword
	 */
	private void getFindPassword() {
		// The mailed code is the URL argument, and the new password travels in the POST body.
		String url = ApiUtil.formatUrl(FindPassword.this,
				R.string.get_email_reset_password, etEmailCode.getText()
						.toString());
		// Blocking POST, kept off the main thread by requestFindPassword.
		String doString = reqBakColation.readContentFromPost(url,
				ApiUtil.formatBody("password", etPassword.getText().toString()), FindPassword.this);
		// 进行解析
		if (doString != null && !doString.equalsIgnoreCase("")) {
			try {
				JSONObject srvTextObj = new JSONObject(doString);
				boolean isSuccess = srvTextObj.getBoolean("success");
				if (isSuccess) {
					// resetHandler, not handler, receives this result, so it closes the screen instead
					// of switching pages.
					Message m = resetHandler.obtainMessage(110);
					resetHandler.sendMessage(m);
				} else {
					Message m = resetHandler.obtainMessage(120);
					resetHandler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Message m = resetHandler.obtainMessage(120);
			resetHandler.sendMessage(m);
		}
	}

	class getFindPasswordThread implements Runnable {
		@Override
		public void run() {
			getFindPassword();
		}
	}

	/**
	 * 页面按钮监听
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			// Tapping the captcha image draws new digits, and anything already typed must then
			// match the new ones.
			case R.id.findPassword_cvCode:
				initCheckNum();
				break;
			case R.id.findPassword_btnNext:
				// Page-one button: validate, then request the mailed code.
				if (isOK1()) {
					requestSendEmail();
				}
				break;
			case R.id.findPassword_btnOK:
				// Page-two button: validate, then submit the reset.
				if (isOK2()) {
					requestFindPassword();
				}
				break;
			}

		}

	};

	/**
	 * Handles the email-send result on the main thread, where views may be changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				// The address is read from the field when the message arrives, not when the
				// request was sent.
				tvSended.setText("验证码已经发送至"
						+ etEmail.getText().toString());
				lltPage1.setVisibility(View.GONE);
				lltPage2.setVisibility(View.VISIBLE);
				break;
			// Failure gives no message and leaves page one visible.
			case 120:
				break;
			}
			// Dismissed for both codes, so the button can be tapped again.
			progressDialog.dismiss();
		}
	};

	/**
	 * Receives only getFindPassword results.
	 */
	Handler resetHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				// Success shows a toast and closes the screen; failure keeps page two open for
				// another try.
				UIUtil.toastShow(FindPassword.this, "密码修改成功");
				finish();
				break;
			case 120:
				break;
			}
			progressDialog.dismiss();
		}
	};

}
