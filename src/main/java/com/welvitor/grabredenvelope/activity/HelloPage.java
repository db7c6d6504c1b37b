/*
 * The welcome screen tries a silent login, then either opens the main screen or waits for the user
 * to choose login or registration. If the user is not logged in but a saved username and password
 * exist, requestLogin shows a loading dialog and runs getLogin on a worker thread through
 * TaskUtil. getLogin fills the shared Common.USER from the response and posts 110 on success or
 * 120 on failure to handler. On success, handler opens MainActivity and finishes this page. The
 * buttons start Login or RegisterPhone for a result, and onActivityResult routes the result codes
 * they return.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.FileUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.util.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序欢迎界面
 * @aspect 未登录且已保存用户名和密码时自动登录，登录成功后进入主界面
 **/
public class HelloPage extends Activity {
	private Button btnLogin;
	private Button btnRegister;
	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * Never reassigned in the shown code, so the Jump2Ad extra sent to MainActivity is always
	 * true.
	 */
	private boolean jump2Ad = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hello_page);
		
		FileUtil.getSDPath();
		// initView must run before autoLogin, because requestLogin shows the progressDialog that
		// initView creates.
		initView();
		setAdTag();
		autoLogin();
	}
	
	/**
	 * @aspect 设置当前启动页面的广告标签
	 **/
	private void setAdTag(){
		// Writes 0 under the "AdTag" key on every launch of this page.
		Common.saveUserInfo(this, "AdTag", 0);
	}
	
	/**
	 * 将触摸事件交给Bugtags处理
	 **/
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Bugtags.onDispatchTouchEvent(this, event);
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * 通知Bugtags页面暂停
	 **/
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
     * 当其他页面结束并且返回本页面后执行的操作
     **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//进入主界面
		if(resultCode==211){
			Intent intent = new Intent(HelloPage.this, MainActivity.class);
			intent.putExtra("Jump2Ad", jump2Ad);
			startActivity(intent);
			finish();
		}
		//跳转登陆页面
		else if(resultCode==212){
			Intent intent = new Intent(this, Login.class);
			startActivityForResult(intent, 201);
		}
	}
	
	/**
     * 初始化界面内容
     **/
	private void initView() {
		btnLogin = (Button)findViewById(R.id.helloPage_btnLogin);
		btnLogin.setOnClickListener(viewClick);
		
		btnRegister = (Button)findViewById(R.id.helloPage_btnRegister);
		btnRegister.setOnClickListener(viewClick);
		
		progressDialog = UIUtil.createLoadingDialog(this, "正在登录...");
	}
	
	/**
	 * 根据用户是否登录，自动执行登录操作
	 **/
	private void autoLogin(){
		// Login is attempted only when not already logged in and both saved values are non-empty;
		// otherwise nothing happens until a button is pressed.
		if(!UserUtil.isLoginSuccess(this)){
			if(!UserUtil.getUserName(this).equals("") && !UserUtil.getPassword(this).equals("")){
				requestLogin();
			}
		}
	}
	
	/**
     * 发出登录请求，进行登录操作
     **/
	public void requestLogin() {
		// Shown on the UI thread before the task is queued; handler dismisses it for both 110 and
		// 120.
		progressDialog.show();
		TaskUtil.submit(new getLoginThread());
	}
	
	/**
     * 执行登录操作，处理登录结果
     **/
	private void getLogin(Context mContext){
		// The username is formatted into the URL and the password is sent as a POST body field; a
		// null or empty response counts as failure.
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(mContext, R.string.get_login, UserUtil.getUserName(mContext)), ApiUtil.formatBody("password", UserUtil.getPassword(mContext)), mContext);
		if(response != null && !response.equalsIgnoreCase("")){
			try {
				// Fields are copied in order, so a missing key throws after earlier setters have
				// already written to Common.USER, leaving it partly updated when 120 is sent.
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
				// Results go through handler so that UI work happens back on the main thread.
				Message m = handler.obtainMessage(110);
				handler.sendMessage(m);
			} catch (JSONException e){
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(120));
			}
		}
		else{
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}
	
	class getLoginThread implements Runnable { 
		@Override
		public void run() {	getLogin(HelloPage.this); } 
	}
	
	/** 登录按钮单击事件处理 **/ 
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.helloPage_btnLogin:
					//跳转至login页面
					Intent intent = new Intent(HelloPage.this, Login.class);
					// Request code 201; whatever Login returns arrives in onActivityResult.
					startActivityForResult(intent, 201);
					break;
				case R.id.helloPage_btnRegister:
					//跳转至register页面
					Intent intent2 = new Intent(HelloPage.this, RegisterPhone.class);
					startActivityForResult(intent2, 202);
				default: break;
			}
		}
	};
	/**
	 * 登陆结果处理句柄
	 **/ 
	Handler handler = new Handler() {
		// Created while the activity is constructed on the UI thread, so messages posted from the
		// worker are handled there. Only 110 navigates; every message, including 120, dismisses
		// the dialog.
		@Override
		public void handleMessage(Message msg) {
			//登录成功
			if(110 == msg.what){
				UIUtil.toastShow(HelloPage.this, "登录成功");
				Intent intent = new Intent(HelloPage.this, MainActivity.class);
				intent.putExtra("Jump2Ad", jump2Ad);
				startActivity(intent);
				finish();
			}
			progressDialog.dismiss();
		}
	};
}
