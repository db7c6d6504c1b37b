/*
 * Login screen: checks the account and password fields, shows a loading dialog and runs the POST
 * as a TaskUtil background task. getLogin parses the response body into the shared Common.USER
 * object, saves the username, password, id and nickname, and posts message 110 to the main-thread
 * handler. An empty response or a JSON error posts 120 instead. The handler dismisses the dialog
 * for every message, and only on 110 returns result 211 and finishes. Two links open the
 * find-password and registration screens.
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
import com.welvitor.grabredenvelope.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 * @aspect 登录成功后保存账号信息并返回211
 **/
public class Login extends Activity {
	private LinearLayout btnBack;
	private TextView tvTitle;
	private EditText etUsername, etPassword;
	private Button btnLogin;
	private TextView tvForgetPassword, tvRegister;
	private Dialog progressDialog = null;
	/**
	 * Used from the worker thread inside getLogin.
	 */
	private ReqBakColation reqBakColation = new ReqBakColation();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initTitleBar();
		initView();
	}

	@Override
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

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("登录");
	}

	private void initView() {
		etUsername = (EditText) findViewById(R.id.login_etUsername);
		etPassword = (EditText) findViewById(R.id.login_etPassword);
		btnLogin = (Button) findViewById(R.id.login_btnLogin);
		btnLogin.setOnClickListener(viewClick);
		tvForgetPassword = (TextView) findViewById(R.id.login_tvForgetPassword);
		tvForgetPassword.setOnClickListener(viewClick);
		tvRegister = (TextView) findViewById(R.id.login_tvRegister);
		tvRegister.setOnClickListener(viewClick);
		// Created once here, so requestLogin and the handler show and dismiss the same dialog
		// instance.
		progressDialog = UIUtil.createLoadingDialog(this, "正在登录...");
	}

	/**
	 * Checks the account before the password and stops at the first empty field, so only one toast
	 * shows.
	 */
	private boolean isOK() {
		if (StringUtil.trimSpace(etUsername.getText().toString()).equals("")) {
			UIUtil.toastShow(Login.this, "请输入账号");
			return false;
		} else if (StringUtil.trimSpace(etPassword.getText().toString()).equals("")) {
			UIUtil.toastShow(Login.this, "请输入密码");
			return false;
		}
		return true;
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.login_btnLogin:
				if (isOK()) {
					requestLogin();
				}
				break;
			case R.id.login_tvForgetPassword:
				startActivity(new Intent(Login.this, FindPassword.class));
				break;
			case R.id.login_tvRegister:
				startActivity(new Intent(Login.this, Register1.class));
				break;
			default: break;
			}
		}
	};

	public void requestLogin() {
		progressDialog.show();
		// The field values are read on the UI thread and handed to the runnable, so the worker
		// never touches the EditTexts.
		TaskUtil.submit(new getLoginThread(etUsername.getText().toString(), etPassword.getText().toString()));
	}

	/**
	 * 登录成功时保存账号、密码、用户id和昵称，并填充Common.USER
	 **/
	private void getLogin(String userName, String password) {
		// Runs on the worker thread. The user name is formatted into the URL and the password goes
		// in the request body.
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.get_login, userName), ApiUtil.formatBody("password", password), this);
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				// A missing key or a wrong type throws JSONException, which skips the remaining
				// setters and saves and falls through to message 120. Common.USER then keeps only
				// the fields set before the failure.
				JSONObject jsonObj = new JSONObject(response).getJSONObject("body");
				Common.USER.setid(jsonObj.getInt("id"));
				Common.USER.setavtor(jsonObj.getString("avtor"));
				Common.USER.setcityId(jsonObj.getInt("cityId"));
				Common.USER.setdistrict(jsonObj.getInt("district"));
				Common.USER.setemail(jsonObj.getString("email"));
				Common.USER.setemailBound(jsonObj.getBoolean("emailBound"));
				Common.USER.setmobile(jsonObj.getString("mobile"));
				Common.USER.setmobileBound(jsonObj.getBoolean("mobileBound"));
				Common.USER.setnickName(jsonObj.getString("nickName"));
				Common.USER.setprovinceId(jsonObj.getInt("provinceId"));
				Common.USER.setsex(jsonObj.getInt("sex"));
				Common.USER.setGroupid(jsonObj.getInt("groupid"));
				Common.USER.setinviteCode(jsonObj.getString("inviteCode"));
				// The saves start only after every Common.USER field has been read; the id and
				// nickname are read again from the same body object.
				Common.saveUserInfo(this, PersistenceKey.USER_NAME, userName);
				Common.saveUserInfo(this, PersistenceKey.PASS_WORD, password);
				Common.saveUserInfo(this, PersistenceKey.USER_ID, jsonObj.getInt("id"));
				Common.saveUserInfo(this, PersistenceKey.NICK_NAME, jsonObj.getString("nickName"));
				// The outcome goes through the handler because the toast, setResult and finish
				// must run on the main thread.
				handler.sendMessage(handler.obtainMessage(110));
				// Returning here means the failure message below is sent only when parsing did not
				// complete.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		handler.sendMessage(handler.obtainMessage(120));
	}

	/**
	 * Carries the credentials captured at submit time into the background task.
	 */
	class getLoginThread implements Runnable {
		private String userName, password;

		public getLoginThread(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		public void run() { getLogin(userName, password); }
	}

	/**
	 * Created on the UI thread when the activity is constructed, so it is bound to the main looper
	 * and handleMessage runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for both 110 and 120, so the loading dialog never stays up. On 120 the
			// screen stays open for another attempt.
			progressDialog.dismiss();
			if (110 == msg.what) {
				UIUtil.toastShow(Login.this, "登录成功");
				setResult(211);
				finish();
			}
		}
	};
}
