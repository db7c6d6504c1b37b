/*
 * Lets the user edit the hobby text of a profile received as a serializable "UserData" extra and
 * save it through the shared profile-update request. onCreate loads the extra, sets up the title
 * bar's back and save buttons, then fills the input and prepares a loading dialog. Save accepts
 * any non-blank text, shows the dialog and runs postMofify on a TaskUtil worker. postMofify sends
 * the full profile with the new hobby and signals the handler with a message code. On success the
 * handler stores the hobby in UserData and returns it with result code 214.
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
import com.welvitor.grabredenvelope.bean.UserData;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyHobby extends Activity {

	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	private EditText etHobby;
	private UserData userData;
	
	private LinearLayout btnBack;
	private TextView tvTitle;
	private Button btnRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_hobby);
		initData();
		initTitleBar();
		// initView depends on userData, so initData has to come first.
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

	private void initData()
	{
		userData = (UserData) getIntent().getSerializableExtra("UserData");
	}

	private void initView()
	{
		etHobby = (EditText) findViewById(R.id.modifyHobby_etSignature);
		// Putting the constant first means a null hobby does not throw here, and a stored literal
		// "null" shows as an empty field.
		etHobby.setText("null".equals(userData.getHobby())?"":userData.getHobby());
		// One dialog serves all saves: requestMofify shows it and handleMessage hides it.
		progressDialog = UIUtil.createLoadingDialog(this, "正在发送...");
		
	}
	
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBarTwoBtn_btnBack);
		btnBack.setOnClickListener(viewClick);

		tvTitle = (TextView) findViewById(R.id.titleBarTwoBtn_tvTitle);
		tvTitle.setText("修改个人爱好");

		btnRight = (Button) findViewById(R.id.titleBarTwoBtn_btnRight);
		btnRight.setText("保存");
		btnRight.setOnClickListener(viewClick);
	}
	
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
			case R.id.titleBarTwoBtn_btnBack: 
				finish();
				break;
				
			case R.id.titleBarTwoBtn_btnRight://发送
				// Nothing is sent unless isOK returns true, and that check shows its own toast
				// when it fails.
				if(isOK())
				{
					requestMofify();
				}
				break;
				
			}
		}
	};
	
	private boolean isOK()
	{
		boolean isOK = false;
		// There is only the blank check, with no format rule. The text is sent untrimmed, so "
		// reading " is saved with its spaces.
		if (StringUtil.trimSpace(etHobby.getText().toString()).equals("")) {
			UIUtil.toastShow(ModifyHobby.this, "个人爱好不能为空 ");
		}else {
			isOK = true;
		}
		return isOK;
	}
	
	public void requestMofify() {
		progressDialog.show();
		// The network call happens on a worker thread, and results reach the UI only as messages
		// to handler.
		TaskUtil.submit(new postMofifyThread());
	}
	
	class postMofifyThread implements Runnable {
		public void run() {
			postMofify();
		}
	}
	
	/**
	 * 修改信息
	 */
	private void postMofify()
	{
		
		// Sends the JSON body to the profile-update URL resolved from a string resource. A null or
		// empty reply becomes code 120.
		String result = reqBakColation.readContentFromPost(ApiUtil.formatUrl(ModifyHobby.this, R.string.post_modify_userInfo), getPostParameters(),ModifyHobby.this);
		Message m;
		if (null != result && !result.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				// A missing or non-boolean "success" field throws JSONException and is handled
				// below like an unreadable reply.
				boolean state = jsonObj.getBoolean("success");
				
				if (state) {
					m = handler.obtainMessage(110);
					handler.sendMessage(m);
				}else {
					m = handler.obtainMessage(121);
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure is reported as code 120, the same as an empty reply, so the
				// dialog is still dismissed.
				handler.sendMessage(handler.obtainMessage(120));
			}
		} else {
			m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * 修改个人信息
	 */
	private String getPostParameters()
	{
		// The server gets the entire profile. Each field is copied from userData, except hobby,
		// which comes from the input box. Guarded text fields turn null into "". A null in an
		// unguarded field drops its key, since org.json's put removes a key given null.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("avtor", userData.getavtor()==null ? "":userData.getavtor());//	头像
			jsonObj.put("cityId", userData.getcityId());//	城市
			jsonObj.put("district", userData.getdistrict());//	地区
			jsonObj.put("email", userData.getemail() == null ? "" : userData.getemail());//	邮箱
			jsonObj.put("emailBound", userData.isemailBound());//	是否绑定邮箱
			jsonObj.put("mobile", userData.getmobile());//	手机号码
			jsonObj.put("mobileBound", userData.ismobileBound());//	是否绑定 手机
			jsonObj.put("nickName", userData.getnickName()==null ? "":userData.getnickName());//	昵称
			jsonObj.put("provinceId", userData.getprovinceId());//	省份
			jsonObj.put("sex", userData.getsex());//	用户性别
			jsonObj.put("personalWords", userData.getPersonalWords());//签名
			jsonObj.put("userName", userData.getuserName() == null ? "" : userData.getuserName());//	真实名字
			jsonObj.put("qq", userData.getQq() == null ? "" : userData.getQq());//	QQ
			jsonObj.put("weixin", userData.getWeixin() == null ? "" : userData.getWeixin());//微信
			jsonObj.put("descs", userData.getDescs() == null ? "" : userData.getDescs());//星座
			jsonObj.put("affection", userData.getAffection() == null ? "" : userData.getAffection());//情感状态
			jsonObj.put("hobby", etHobby.getText().toString());//	个人爱好
			jsonObj.put("birthday", userData.getbirthday() == null ? "" : userData.getbirthday());//个人生日
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	
	/**
	 * Created on the main thread, so its messages arrive there. 110 means the server accepted the
	 * change, 121 means it refused, and 120 means the reply was empty or unreadable. Only 110
	 * closes the screen, and every code dismisses the progress dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (110 == msg.what) {// 成功
				UIUtil.toastShow(ModifyHobby.this, "修改成功");
				// UserData takes the saved hobby first, so the copy returned to the caller already
				// holds the new text.
				userData.setHobby(etHobby.getText().toString());
				Intent intent =new Intent();
				intent.putExtra("UserData",userData);
				// The caller receives result code 214, with the updated profile under the
				// "UserData" key it originally sent.
				ModifyHobby.this.setResult(214, intent);
				finish();
				
			} else if (121 == msg.what) {// 失败
				UIUtil.toastShow(ModifyHobby.this, "修改失败");
			}
			progressDialog.dismiss();
		}
	};
}
