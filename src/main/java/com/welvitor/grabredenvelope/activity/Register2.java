/*
 * Second registration step: gathers nickname, sex, birthday, phone and email, checks them, and
 * posts them with the user name and password taken from the launching intent. A submit click runs
 * isOK first and only then postRegister, which shows the loading dialog and hands register to a
 * worker thread. register sends one of three codes to the main-thread handler. The handler always
 * dismisses the dialog and, on success, sets the result and closes the screen. initView must run
 * before any submit, because it creates the dialog that postRegister shows.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二步：填写资料并提交注册，成功返回211
 */
public class Register2 extends Activity {

	//标题栏
	private LinearLayout btnBack;
	private TextView tvTitle;

	//控件
	private EditText etNickname, etYear, etMonth, etDay, etPhone, etEmail;
	private LinearLayout lltMale, lltFemale;
	private ImageView ivMale, ivFemale;
	private Button btnSubmit;

	private String userName, password;
	/**
	 * 1 for the male row and 2 for the female row, sent unchanged as the sex field; after start
	 * only setSex changes it.
	 */
	private int sex = 1;
	/**
	 * Created once in initView, shown by postRegister and dismissed by the handler for every
	 * message code, so every path out of register must post a message.
	 */
	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_2);
		userName = getIntent().getStringExtra("UserName");
		password = getIntent().getStringExtra("Password");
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
		tvTitle.setText("完善资料");
	}

	private void initView() {
		etNickname = (EditText) findViewById(R.id.register2_etNickname);
		etYear = (EditText) findViewById(R.id.register2_etYear);
		etMonth = (EditText) findViewById(R.id.register2_etMonth);
		etDay = (EditText) findViewById(R.id.register2_etDay);
		etPhone = (EditText) findViewById(R.id.register2_etPhone);
		etEmail = (EditText) findViewById(R.id.register2_etEmail);
		lltMale = (LinearLayout) findViewById(R.id.register2_lltMale);
		lltMale.setOnClickListener(viewClick);
		lltFemale = (LinearLayout) findViewById(R.id.register2_lltFemale);
		lltFemale.setOnClickListener(viewClick);
		ivMale = (ImageView) findViewById(R.id.register2_ivMale);
		ivFemale = (ImageView) findViewById(R.id.register2_ivFemale);
		btnSubmit = (Button) findViewById(R.id.register2_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);
		progressDialog = UIUtil.createLoadingDialog(this, "正在提交...");
	}

	private void setSex(int sex) {
		this.sex = sex;
		ivMale.setImageResource(sex == 1 ? R.drawable.check_single_down : R.drawable.check_single_up);
		ivFemale.setImageResource(sex == 2 ? R.drawable.check_single_down : R.drawable.check_single_up);
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.register2_lltMale:
				setSex(1);
				break;
			case R.id.register2_lltFemale:
				setSex(2);
				break;
			case R.id.register2_btnSubmit:
				if (isOK()) {
					postRegister();
				}
				break;
			}
		}
	};

	private boolean isOK() {
		String phone = StringUtil.trimSpace(etPhone.getText().toString());
		String email = StringUtil.trimSpace(etEmail.getText().toString());
		// Checks run in order and stop at the first failure with its own toast, e.g. an empty
		// phone with email "abc" passes the phone check and fails on email.
		if (StringUtil.trimSpace(etNickname.getText().toString()).equals("")) {
			UIUtil.toastShow(Register2.this, "请输入昵称");
			return false;
		} else if (!phone.equals("") && !StringUtil.isPhoneNum(phone)) {
			UIUtil.toastShow(Register2.this, "请输入正确的手机号");
			return false;
		} else if (!email.equals("") && !StringUtil.isEmail(email)) {
			UIUtil.toastShow(Register2.this, "请输入正确邮箱");
			return false;
		}
		return true;
	}

	/**
	 * 生日转为秒数，未填或无效时为"0"
	 */
	private String getBirthday() {
		try {
			// Parsing is lenient, so out-of-range parts roll over (2000-13-01 becomes 2001-01-01),
			// and only text that does not fit the pattern, such as an empty field, lands in the
			// catch. The date is midnight in the device time zone, and dividing by 1000 drops the
			// milliseconds.
			return new SimpleDateFormat("yyyy-MM-dd").parse(etYear.getText().toString() + "-"
					+ etMonth.getText().toString() + "-" + etDay.getText().toString()).getTime() / 1000 + "";
		} catch (ParseException e) {
			return "0";
		}
	}

	public void postRegister() {
		// The dialog is shown here on the main thread before the work is queued, because register
		// runs off that thread.
		progressDialog.show();
		TaskUtil.submit(new postRegisterThread());
	}

	class postRegisterThread implements Runnable {
		public void run() {
			register();
		}
	}

	/**
	 * Runs on the worker thread: builds the JSON body, posts it and turns the outcome into a
	 * message code. A non-empty reply whose success flag is true gives 110 and false gives 121. An
	 * empty or null reply, or any JSON error including a missing success key, falls through to
	 * 120.
	 */
	private void register() {
		try {
			JSONObject json = new JSONObject();
			json.put("userName", userName);
			json.put("password", password);
			json.put("nickName", etNickname.getText().toString().trim());
			json.put("sex", sex);
			json.put("birthday", getBirthday());
			json.put("mobile", StringUtil.trimSpace(etPhone.getText().toString()));
			json.put("email", StringUtil.trimSpace(etEmail.getText().toString()));
			String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.post_register), json.toString(), this);
			if (response != null && !response.equalsIgnoreCase("")) {
				handler.sendMessage(handler.obtainMessage(new JSONObject(response).getBoolean("success") ? 110 : 121));
				// Returning here keeps the fallback 120 from being sent as a second message.
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handler.sendMessage(handler.obtainMessage(120));
	}

	/**
	 * Built on the main thread with the activity, so handleMessage runs there and may touch views;
	 * code 120 only dismisses the dialog and shows nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (110 == msg.what) {
				UIUtil.toastShow(Register2.this, "注册成功");
				setResult(211);
				finish();
			} else if (121 == msg.what) {
				UIUtil.toastShow(Register2.this, "注册失败");
			}
		}
	};
}
