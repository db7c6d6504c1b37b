/*
 * Lets the user edit the Weixin field of a profile handed over in the launching intent as
 * "UserData". The Save button checks that the field is not blank and shows a loading dialog. It
 * then posts the whole profile as JSON on a background task. The response becomes message code
 * 110, 121 or 120, which the handler handles on the main thread. On success the updated profile
 * goes back to the caller with result code 218, and the screen closes.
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

public class ModifyWeixin extends Activity{
	private Dialog progressDialog = null;
	private UserData userData;
	private LinearLayout btnBack;
	private Button btnRight;
	private TextView tvTitle;
	private EditText etWeixin;
	/**
	 * Used only from the background task in postMofify to send the POST and return the response
	 * body.
	 */
	private ReqBakColation reqBakColation = new ReqBakColation();//请求数据
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_weixin);
        // initData must run before initView, because initView reads userData; the launcher must
        // supply the "UserData" extra or that read has nothing to use.
        initData();
        initTitleBar();
        initView();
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
	
	private void initData(){
		Intent intent = getIntent();
		userData = (UserData) intent.getSerializableExtra("UserData");
	}
	
	private void initView(){
		etWeixin = (EditText)findViewById(R.id.modifyEmail_etSignature);
		// A stored literal text "null" is shown as an empty box rather than as the word.
		etWeixin.setText("null".equals(userData.getWeixin())?"":userData.getWeixin());
		// Created once and reused for every save; it is shown in requestMofify and dismissed only
		// in the handler.
		progressDialog = UIUtil.createLoadingDialog(this, "正在发送...");
	}
	
	private void initTitleBar(){
		btnBack = (LinearLayout)findViewById(R.id.titleBarTwoBtn_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView)findViewById(R.id.titleBarTwoBtn_tvTitle);
		tvTitle.setText("修改微信");
		btnRight = (Button) findViewById(R.id.titleBarTwoBtn_btnRight);
		btnRight.setText("保存");
		btnRight.setOnClickListener(viewClick);
	}
	
	private boolean isOK(){
		// Blocks the request when the trimmed text is empty; the untrimmed text is what gets sent
		// and saved.
		if(StringUtil.trimSpace(etWeixin.getText().toString()).equals("")){
			UIUtil.toastShow(this, "微信不能为空 ");
			return false;
		}
		return true;
	}
	
	public void requestMofify() {
		progressDialog.show();
		// The network call runs off the main thread; its outcome reaches the UI only through
		// handler messages.
		TaskUtil.submit(new postMofifyThread());
	}
	
	class postMofifyThread implements Runnable{
		@Override
		public void run() {
			postMofify();
		}
	}

	private void postMofify() {
		String responseStr = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.post_modify_userInfo), getPostParameters(), this);
		// Trace: a null or empty body gives 120; {"success":true} gives 110; {"success":false}
		// gives 121; a body without a boolean "success" throws JSONException and also gives 120.
		if(responseStr == null || responseStr.equalsIgnoreCase("")){
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}else{
			try {
				JSONObject json = new JSONObject(responseStr);
				boolean state = json.getBoolean("success");
				if(state == true){
					Message m = handler.obtainMessage(110);
					handler.sendMessage(m);
				}else {
					Message m = handler.obtainMessage(121);
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(120));
			}
		}
	}
	
	// 110: saved, 121: rejected by server, 120: empty or unreadable response
	Handler handler = new Handler(){
		// Code 120 shows no toast, but every code reaches the dismiss at the end, so the dialog
		// never stays up.
		public void handleMessage(Message msg) {
			if(110 == msg.what){
				UIUtil.toastShow(ModifyWeixin.this, "修改成功");
				// The local copy is updated only after the server confirms, so a failed save
				// leaves userData unchanged.
				userData.setWeixin(etWeixin.getText().toString());
				Intent intent = new Intent();
				intent.putExtra("UserData", userData);
				// The caller reads the updated profile from the "UserData" extra of this result.
				setResult(218, intent);
				finish();
			}else if (121 == msg.what) {
				UIUtil.toastShow(ModifyWeixin.this, "修改失败");
			}
			progressDialog.dismiss();
		};
	};
	
	/**
	 * Sends the full profile, not just the Weixin value. Null string fields such as nickName
	 * become "". Fields without that guard are passed as is, and org.json's put drops a key whose
	 * value is null, so a null mobile is simply absent from the body.
	 */
	private String getPostParameters() {
		JSONObject json = new JSONObject();
		try {
			json.put("avtor", userData.getavtor()==null?"":userData.getavtor());
			json.put("cityId", userData.getcityId());
			json.put("district", userData.getdistrict());
			json.put("email", userData.getemail()==null?"":userData.getemail());
			json.put("emailBound", userData.isemailBound());
			json.put("mobile", userData.getmobile());
			json.put("mobileBound", userData.ismobileBound());
			json.put("nickName", userData.getnickName()==null?"":userData.getnickName());
			json.put("provinceId", userData.getprovinceId());
			json.put("sex", userData.getsex());
			json.put("personalWords", userData.getPersonalWords());
			json.put("userName", userData.getuserName()==null?"":userData.getuserName());
			
			json.put("qq", userData.getQq()==null?"":userData.getQq());
			json.put("weixin", etWeixin.getText().toString());
			json.put("descs", userData.getDescs()==null?"":userData.getDescs());
			json.put("affection", userData.getAffection()==null?"":userData.getAffection());
			json.put("hobby", userData.getHobby()==null?"":userData.getHobby());
			json.put("birthday", userData.getbirthday()==null?"":userData.getbirthday());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBarTwoBtn_btnBack:
				finish();
				break;
			case R.id.titleBarTwoBtn_btnRight:
				// The request starts only when isOK passes; otherwise its toast is the only
				// feedback.
				if(isOK()){
					requestMofify();
				}
				break;
			default:
				break;
			}

		}
	};
}
