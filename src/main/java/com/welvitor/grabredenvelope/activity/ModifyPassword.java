/*
 * Lets the user change their password in two network steps: first a verification code is requested
 * by posting the old password, then the code, old password and new password are posted together.
 * Both requests run through TaskUtil and report back by sending a message code to a Handler. That
 * Handler dismisses the shared loading dialog and shows a toast. On success the new password is
 * saved locally with Common.saveUserInfo and the screen closes.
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
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.PersistenceKey;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.TimeCount;
import com.welvitor.grabredenvelope.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassword extends Activity {

	private LinearLayout btnBack;
	private TextView tvTitle;
	private Dialog progressDialog = null;

	private EditText etOldPassword, etNewPassword, etNewRePassword, etCode;
	private Button btnSubmit, btnCode;
	/**
	 * Built in initData with btnCode and started each time a code is requested.
	 */
	private TimeCount time;
	/**
	 * Sends both the code request and the password change; each reply is read as a JSON object
	 * with a boolean success field.
	 */
	private ReqBakColation reqBakColation = new ReqBakColation();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		initTitleBar();
		initView();
		// initData must follow initView because TimeCount receives btnCode, which is only assigned
		// in initView.
		initData();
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

	private void initData() {
		time = new TimeCount(60000, 1000, btnCode);
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);

		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("密码修改");
	}

	private void initView() {

		etOldPassword = (EditText) findViewById(R.id.modifyPassword_etOldPassword);
		etNewRePassword = (EditText) findViewById(R.id.modifyPassword_etNewRePassword);
		etNewPassword = (EditText) findViewById(R.id.modifyPassword_etNewPassword);

		btnSubmit = (Button) findViewById(R.id.modifyPassword_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);

		btnCode = (Button) findViewById(R.id.modifyPassword_btnCode);
		btnCode.setOnClickListener(viewClick);

		etCode = (EditText) findViewById(R.id.modifyPassword_etCode);

		progressDialog = UIUtil.createLoadingDialog(ModifyPassword.this, "正在提交...");
	}

	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.modifyPassword_btnCode:
				// Only the old password is checked here because it is the only field the code
				// request sends; the timer starts as soon as the request is submitted, without
				// waiting for its result.
				if (isOldPasswordOK()) {
					requestCode();
					time.start();
				}
				break;
			case R.id.modifyPassword_btnSubmit:
				// isOK stops at the first failing check and toasts its message, so the request is
				// sent only when every field passes.
				if (isOK())
					requestModifyPassword();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Checks run in a fixed order: code, old password, new password, length of at least 6,
	 * confirmation present, confirmation equal. The blank checks use trimmed text, but the length
	 * and equality checks use the raw text, so "abc" followed by three spaces has length 6 and
	 * passes.
	 */
	private boolean isOK() {
		boolean result = false;

		if (StringUtil.trimSpace(etCode.getText().toString()).equals("")) {
			UIUtil.toastShow(ModifyPassword.this, "请输入验证码");

		} else if (StringUtil.trimSpace(etOldPassword.getText().toString()).equals("")) {
			UIUtil.toastShow(ModifyPassword.this, "请输入旧密码");

		} else if (StringUtil.trimSpace(etNewPassword.getText().toString()).equals("")) {
			UIUtil.toastShow(ModifyPassword.this, "请输入新密码");

		} else if (etNewPassword.getText().toString().length() < 6 || etNewPassword.getText().toString().length() < 6) {
			UIUtil.toastShow(ModifyPassword.this, "新密码必须大于5位");

		} else if (StringUtil.trimSpace(etNewRePassword.getText().toString()).equals("")) {
			UIUtil.toastShow(ModifyPassword.this, "请再输一次新密码");

		} else if (!(etNewPassword.getText().toString().equals(etNewRePassword.getText().toString()))) {
			UIUtil.toastShow(ModifyPassword.this, "两次输入新密码不一致");

		} else {
			result = true;
		}
		return result;
	}

	private boolean isOldPasswordOK() {
		boolean result = true;

		if (StringUtil.trimSpace(etOldPassword.getText().toString()).equals("")) {
			UIUtil.toastShow(ModifyPassword.this, "请输入旧密码");

			result = false;
		}

		return result;
	}

	/**
	 * Created on the activity's thread, so messages sent from the worker are handled there; 110
	 * toasts success, 121 toasts failure, and any other code, such as 120, only dismisses the
	 * dialog.
	 */
	Handler codeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (110 == msg.what) {

				UIUtil.toastShow(ModifyPassword.this, "发送验证码成功");

			} else if (121 == msg.what) {
				UIUtil.toastShow(ModifyPassword.this, "发送验证码失败");
			}
		}
	};

	public void requestCode() {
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
		// Runs on the TaskUtil worker and sends only the old password in the body.
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.get_modify_password_code),
				ApiUtil.formatBody("password", etOldPassword.getText().toString()), this);
		// A null or empty reply is reported as code 120, the same code used when the reply is not
		// JSON or lacks a boolean success field.
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				boolean state = new JSONObject(response).getBoolean("success");

				if (state) {

					Message m = codeHandler.obtainMessage(110);
					codeHandler.sendMessage(m);

				} else {

					Message m = codeHandler.obtainMessage(121);
					codeHandler.sendMessage(m);

				}
			} catch (JSONException e) {
				e.printStackTrace();
				codeHandler.sendMessage(codeHandler.obtainMessage(120));
			}

		} else {
			Message m = codeHandler.obtainMessage(120);
			codeHandler.sendMessage(m);
		}

	}

	Handler passwordHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (110 == msg.what) {

				UIUtil.toastShow(ModifyPassword.this, "修改密码成功");
				// The new password is read from the field again when the message arrives, so the
				// field must still hold it at this point.
				Common.saveUserInfo(ModifyPassword.this, PersistenceKey.PASS_WORD, etNewPassword.getText().toString());
				finish();
			} else if (121 == msg.what) {
				UIUtil.toastShow(ModifyPassword.this, "修改密码失败");
			}
		}
	};

	public void requestModifyPassword() {
		progressDialog.show();
		TaskUtil.submit(new getModifyPasswordThread());
	}

	class getModifyPasswordThread implements Runnable {

		@Override
		public void run() {
			getModifyPassword();
		}
	}

	private void getModifyPassword() {
		// The verification code goes into the URL through formatUrl, while the old and new
		// passwords go in the request body.
		String response = reqBakColation.readContentFromPost(
				ApiUtil.formatUrl(this, R.string.get_modify_password, etCode.getText().toString()),
				ApiUtil.formatBody("oldPassword", etOldPassword.getText().toString(),
						"newPassword", etNewPassword.getText().toString()),
				this);

		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				boolean state = new JSONObject(response).getBoolean("success");

				if (state) {

					Message m = passwordHandler.obtainMessage(110);
					passwordHandler.sendMessage(m);

				} else {

					Message m = passwordHandler.obtainMessage(121);
					passwordHandler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				passwordHandler.sendMessage(passwordHandler.obtainMessage(120));
			}

		} else {
			Message m = passwordHandler.obtainMessage(120);
			passwordHandler.sendMessage(m);
		}

	}

}
