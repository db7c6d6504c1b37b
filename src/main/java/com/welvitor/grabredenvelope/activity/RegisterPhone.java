/*
 * Collects a phone number, a password entered twice, an SMS code and an invite code for
 * registration, and checks them on the UI thread before any request is sent. The code request and
 * the registration request each run on a worker submitted through TaskUtil. Each worker turns the
 * server reply into a message code (110 success, 121 failure or bad JSON, 120 empty reply) and
 * posts it to its Handler on the UI side. The shared progressDialog field is replaced before each
 * request, so each handler dismisses the most recent dialog. A successful registration, or a child
 * screen returning 211, closes this screen with result 212.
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
import android.widget.ImageView;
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

public class RegisterPhone extends Activity{
	
	private LinearLayout btnBack; // 返回键
	private TextView tvTitle; // 标题
	private EditText etPhone; // 输入手机号
	private EditText etPassword; // 输入密码
	private EditText etRePassword; // 输入重复密码
	private EditText etCode; // 输入验证码
	private Button btnNext; // 下一步
	private Button btnCode; // 获取验证码
	private ImageView ivAgree; // 同意协议勾选框
	private TextView tvRead;
	private TextView tvAgreement; // 注册协议
	/**
	 * Created in initData and started by the code button's click handler; onCreate builds it
	 * before the user can click anything.
	 */
	private TimeCount time;
	private EditText etInviteCode; // 邀请码
	private Dialog progressDialog = null;
	/**
	 * One instance, shared by the GET for the code and the POST for registration.
	 */
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_phone);
		initTitleBar();
		initView();
		initData();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 子页面返回211时，回传212并关闭
		if(resultCode == 211){
			setResult(212);
			finish();
		}
	}
	
	private void initTitleBar() {
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("注册");
	}
	
	private void initView() {
		etPhone = (EditText)findViewById(R.id.registerPhone_etUsername);
		etPassword = (EditText)findViewById(R.id.registerPhone_etPassword);
		etRePassword = (EditText)findViewById(R.id.registerPhone_etRePassword);
		etCode = (EditText)findViewById(R.id.registerPhone_etCode);
		etInviteCode = (EditText)findViewById(R.id.registerPhone_etInviteCode);
		btnNext = (Button)findViewById(R.id.registerPhone_btnNext);
		btnNext.setOnClickListener(viewClick);
		
		btnCode = (Button)findViewById(R.id.registerPhone_btnCode);
		btnCode.setOnClickListener(viewClick);
		
		ivAgree = (ImageView)findViewById(R.id.registerPhone_ivAgree);
		ivAgree.setOnClickListener(viewClick);
		// The tag is the checkbox state: "0" means unchecked and "1" means checked. Both isOK and
		// the toggle read the tag, not the image.
		ivAgree.setTag("0");
		
		tvRead = (TextView)findViewById(R.id.registerPhone_tvRead);
		tvRead.setOnClickListener(viewClick);
		
		tvAgreement = (TextView)findViewById(R.id.registerPhone_tvAgreement);
		tvAgreement.setOnClickListener(viewClick);
		progressDialog = UIUtil.createLoadingDialog(this, "正在加载...");
	}
	
	private void initData() {
		// Runs 60000 ms in 1000 ms ticks, which is 60 one-second ticks bound to btnCode.
		time = new TimeCount(60000, 1000, btnCode);// 构造CountDownTimer对象
	}
	/**
	 * Runs the checks in a fixed order and toasts only the first one that fails; the method
	 * returns true only when every check passes. For example, an unchecked agreement with an empty
	 * phone field shows only the agreement toast.
	 */
	private boolean isOK(){
		boolean isOK = false;
		if(ivAgree.getTag().toString().equals("0"))
			UIUtil.toastShow(RegisterPhone.this, "您还未同意注册协议，不能注册");
		else if(StringUtil.trimSpace(etPhone.getText().toString()).equals(""))
			UIUtil.toastShow(RegisterPhone.this, "请输入手机号");
		else if(!StringUtil.isPhoneNum(etPhone.getText().toString()))
			UIUtil.toastShow(RegisterPhone.this, "请输入正确的手机号");
		else if(StringUtil.trimSpace(etPassword.getText().toString()).equals(""))
			UIUtil.toastShow(RegisterPhone.this, "请输入密码");
		else if (etPassword.getText().toString().length() < 6 || etPassword.getText().toString().length() < 6){
			UIUtil.toastShow(RegisterPhone.this, "密码必须大于5位");
		}
		else if(StringUtil.trimSpace(etRePassword.getText().toString()).equals(""))
			UIUtil.toastShow(RegisterPhone.this, "请再输一次密码");
		else if(!etRePassword.getText().toString().equals(etPassword.getText().toString()))
			UIUtil.toastShow(RegisterPhone.this, "两次输入密码不一致");
		else if(StringUtil.trimSpace(etCode.getText().toString()).equals(""))
			UIUtil.toastShow(RegisterPhone.this, "请输入验证码");
		else if(StringUtil.trimSpace(etInviteCode.getText().toString()).equals(""))
			UIUtil.toastShow(RegisterPhone.this, "请输入邀请码");
		else
			isOK = true;
		return isOK;
	}

	View.OnClickListener viewClick = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.titleBar_btnBack: {
				finish();
				break;
			}
			case R.id.registerPhone_ivAgree:
			// The checkbox image and the read label toggle the same tag and image.
			case R.id.registerPhone_tvRead: {
				if(ivAgree.getTag().toString().equals("0")){
					ivAgree.setTag("1");
					ivAgree.setImageResource(R.drawable.check_box_down);
				}else{
					ivAgree.setTag("0");
					ivAgree.setImageResource(R.drawable.check_single_up);
				}
				break;
			}
			case R.id.registerPhone_tvAgreement: {
				Intent intent = new Intent(RegisterPhone.this, Agreement.class);
				startActivity(intent);
				break;
			}
			case R.id.registerPhone_btnCode:{
				if(StringUtil.trimSpace(etPhone.getText().toString()).equals(""))
					UIUtil.toastShow(RegisterPhone.this, "请输入手机号");
				else if(!StringUtil.isPhoneNum(etPhone.getText().toString())) 
					UIUtil.toastShow(RegisterPhone.this, "请输入正确的手机号");
				else{
					// Starts the countdown once the phone number passes both checks, before the
					// server has replied.
					time.start();
					requestGetCode();
				}
				break;
			}
			case R.id.registerPhone_btnNext:{
				if(isOK()){
					postRegister();
				}
				break;
			}
			default:break;
			}
		}
	};

	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 120 (empty reply) shows no toast. Every message dismisses the dialog.
			if(110 == msg.what){
				UIUtil.toastShow(RegisterPhone.this, "验证码发送成功");
			}else if(121 == msg.what){
				UIUtil.toastShow(RegisterPhone.this, "验证码发送失败");
			}
			progressDialog.dismiss();
		}
	};
	public void requestGetCode(){
		// Replaces the dialog built in initView, so the handler dismisses this new one.
		progressDialog = UIUtil.createLoadingDialog(this, "正在发送...");
		progressDialog.show();
		TaskUtil.submit(new getCodeThread());
	}
	class getCodeThread implements Runnable{
		@Override
		public void run(){
			getCode();
		}
	}
	
	/**
	 * Runs on a worker thread. Sends 120 for a null or empty reply, 110 when its success is true
	 * and 121 otherwise.
	 */
	private void getCode(){
		// Puts the phone text into the get_code URL through ApiUtil.formatUrl. Any non-empty reply
		// is then parsed as JSON.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_code, etPhone.getText().toString()),this);
		if(null == response || response.equalsIgnoreCase("")){
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}else{
			try {
				// 返回success为true才视为发送成功
				Message m = handler.obtainMessage(new JSONObject(response).getBoolean("success") ? 110 : 121);
				handler.sendMessage(m);
			} catch (JSONException e) {
				Message m = handler.obtainMessage(121);
				handler.sendMessage(m);
				e.printStackTrace();
			}
		}
	}
	
	
	Handler registerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only 110 closes the screen with result 212. Codes 120 and 121 just dismiss the
			// dialog and leave the form filled in for another try.
			if(110 == msg.what){
				setResult(212);
				finish();
			}
			progressDialog.dismiss();
		}
	};
	public void postRegister(){
		progressDialog = UIUtil.createLoadingDialog(this, "正在注册...");
		progressDialog.show();
		TaskUtil.submit(new getRegisterThread());
	}
	class getRegisterThread implements Runnable{
		@Override
		public void run(){
			register();
		}
	}
	
	/**
	 * Same reply mapping as getCode, sent to registerHandler instead.
	 */
	private void register(){
		// The POST body is the JSON string from getPostParameters.
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.post_phone_register),getPostParameters(), this);
		if(null == response || response.equalsIgnoreCase("")){
			Message m = registerHandler.obtainMessage(120);
			registerHandler.sendMessage(m);
		}else{
			try {
				// 返回success为true才视为注册成功
				Message m = registerHandler.obtainMessage(new JSONObject(response).getBoolean("success") ? 110 : 121);
				registerHandler.sendMessage(m);
			} catch (JSONException e) {
				Message m = registerHandler.obtainMessage(121);
				registerHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Puts the four untrimmed field values under the keys mobile, code, password and inviteCode.
	 * If a JSONException occurs, it is only printed, and the object built up to that point is
	 * still returned.
	 */
	private String getPostParameters() {
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("mobile", etPhone.getText().toString());
			parameters.put("code", etCode.getText().toString());
			parameters.put("password", etPassword.getText().toString());
			parameters.put("inviteCode", etInviteCode.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parameters.toString();
	}
}
