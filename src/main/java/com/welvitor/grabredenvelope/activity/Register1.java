/*
 * First registration screen: checks the username and password fields, asks the server about the
 * username, and then opens Register2 with both values. The server call runs on a TaskUtil worker
 * and posts 110 or 120 to handler on the UI thread. On 110 the handler opens the next screen, and
 * it closes the progress dialog for every message. When Register2 reports 211, this screen returns
 * 212 to its own caller and finishes, so the registration screens close together.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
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
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.widget.CustomProgressDialog;

public class Register1 extends Activity{

	//标题栏
	private LinearLayout btnBack;
	private TextView tvTitle;
	
	//控件
	private Button btnNext;
	private EditText etUsername,etPassword,etRePassword;
	
	private CustomProgressDialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_1);	
		
		initTitleBar();
		initView();
		
	}
	
	/**
	 * Bugtags
	 */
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
	protected void onResume(){
		super.onResume();
		Bugtags.onResume(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// The completion from Register2 is passed up as 212, so the caller can react to a finished
		// registration.
		if(resultCode==211){
			setResult(212);
			finish();
		}
		
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("注册");
	}
	

	/**
	 * 初始化界面
	 */
	private void initView(){
		etUsername = (EditText)findViewById(R.id.register1_etUsername);
		etPassword = (EditText)findViewById(R.id.register1_etPassword);
		etRePassword = (EditText)findViewById(R.id.register1_etRePassword);
		
		btnNext = (Button)findViewById(R.id.register1_btnNext);
		btnNext.setOnClickListener(viewClick);

		progressDialog = CustomProgressDialog.createDialog(this);
	}


	
	View.OnClickListener viewClick = new View.OnClickListener(){
		public void onClick(View view){
			switch(view.getId()){
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.register1_btnNext:
				// The server check starts only after every local field check passes.
				if(isOK()){
					requestCheck();
				}
				
				break;
			}
		}
	};
	
	//校验输入的账号和密码
	private boolean isOK(){
		// Checks run in order and stop at the first failure. For example, "abcd" fails the 5–20
		// length rule, and a username "abcde" with the matching password "12345" fails only at the
		// final length check.
		if(StringUtil.trimSpace(etUsername.getText().toString()).equals("")){
			UIUtil.toastShow(Register1.this,"请输入账号");
			return false;
		}else if(etUsername.getText().toString().length()<5 || etUsername.getText().toString().length()>20){
			UIUtil.toastShow(Register1.this,"账号长度必须大于等于5，小于等于20");
			return false;
		}else if(StringUtil.trimSpace(etPassword.getText().toString()).equals("")){
			UIUtil.toastShow(Register1.this,"请输入密码");
			return false;
		}else if(StringUtil.trimSpace(etRePassword.getText().toString()).equals("")){
			UIUtil.toastShow(Register1.this,"请再输一次密码");
			return false;
		}else if(!etRePassword.getText().toString().equals(etPassword.getText().toString())){
			UIUtil.toastShow(Register1.this,"两次输入密码不一致");
			return false;
		}else if(etPassword.getText().toString().length()<6 || etPassword.getText().toString().length()<6){
			UIUtil.toastShow(Register1.this,"密码必须大于5位");
			return false;
		}else{
			return true;
		}
	}
	
	//提交请求
	public void requestCheck(){	
		progressDialog.setMessage("正在检查...");
		progressDialog.show();
		TaskUtil.submit(new getCheckThread());	
	}
	class getCheckThread implements Runnable {  
	    public void run() { 
	    	getCheck();
	    } 
	 } 
	//请求
	private void getCheck(){
		// The username goes into the URL template untrimmed. Any non-empty reply posts 110; its
		// content is not read.
		String result = reqBakColation.readContentFromGet(ApiUtil.formatUrl(Register1.this,R.string.get_check_uername,
				etUsername.getText().toString()),Register1.this);
		if (result!=null && !result.equalsIgnoreCase("")) {
				//返回结果
			Message m = handler.obtainMessage(110);   
	        handler.sendMessage(m);   
		}else{
			//获取失败
			Message m = handler.obtainMessage(120);   
	        handler.sendMessage(m);   
		}
	}
	
	//Hanlder通信
	Handler handler = new Handler(){
		@Override  
        public void handleMessage(Message msg)   
        {   
			switch(msg.what){
				// Success carries the username and password to Register2 as extras under request
				// code 201; its result comes back in onActivityResult.
				case 110:
					//获取成功
					
					Intent intent = new Intent(Register1.this,Register2.class);
					intent.putExtra("UserName", etUsername.getText().toString());
					intent.putExtra("Password",etPassword.getText().toString());
					startActivityForResult(intent, 201);
					
					break;
				default:
					
					break;
			}
			// Runs for every message; a failure (120) only closes the dialog and shows nothing.
			progressDialog.dismiss();
        }   
	};
}
