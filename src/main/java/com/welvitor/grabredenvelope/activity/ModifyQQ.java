/*
 * Edits the QQ field of a user profile that the caller passes in as a serializable UserData extra.
 * It saves the change by posting the whole profile, with the new QQ, to the user info endpoint.
 * The post runs through TaskUtil and reports back to a Handler with a message code. On success the
 * updated UserData is returned to the caller with result code 217 and the screen closes.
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

/**
 * 修改QQ
 */
public class ModifyQQ extends Activity {

	private LinearLayout btnBack;
	private Button btnRight;
	private TextView tvTitle;
	/**
	 * Supplied by the caller under the "UserData" extra; initView and getPostParameters
	 * dereference it, so the activity needs that extra to be present.
	 */
	private UserData userData;
	private EditText etQQ;

	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_qq);
		// initData runs first because initView reads userData to fill the QQ field.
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

	private void initData() {

		userData = (UserData) getIntent().getSerializableExtra("UserData");

	}

	private void initView() {

		etQQ = (EditText) findViewById(R.id.modifyEmail_etSignature);
		// A stored QQ equal to the text "null" is shown as an empty field.
		etQQ.setText("null".equals(userData.getQq()) ? "" : userData.getQq());

		progressDialog = UIUtil.createLoadingDialog(ModifyQQ.this, "正在发送...");

	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBarTwoBtn_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBarTwoBtn_tvTitle);
		tvTitle.setText("修改QQ");
		btnRight = (Button) findViewById(R.id.titleBarTwoBtn_btnRight);
		btnRight.setText("保存");
		btnRight.setOnClickListener(viewClick);
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBarTwoBtn_btnBack:
				finish();
				break;
			case R.id.titleBarTwoBtn_btnRight:
				if (isOK())
					requestMofify();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only 110 updates userData and returns it to the caller. 121 toasts a failure, and any other
	 * code, such as 120 for an empty or unreadable reply, just dismisses the dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				UIUtil.toastShow(ModifyQQ.this, "修改成功");
				userData.setQq(etQQ.getText().toString());
				Intent intent = new Intent();
				intent.putExtra("UserData", userData);
				setResult(217, intent);
				finish();
			} else if (121 == msg.what) {
				UIUtil.toastShow(ModifyQQ.this, "修改失败");
			}
			progressDialog.dismiss();
		}
	};

	private boolean isOK() {
		boolean result = true;

		// The only check is that the QQ text is not empty after StringUtil.trimSpace.
		if (StringUtil.trimSpace(etQQ.getText().toString()).equals("")) {
			UIUtil.toastShow(ModifyQQ.this, "QQ不能为空 ");
			result = false;
		}

		return result;
	}

	public void requestMofify() {
		progressDialog.show();
		TaskUtil.submit(new postMofifyThread());
	}

	class postMofifyThread implements Runnable {

		@Override
		public void run() {
			postMofify();
		}
	}

	private void postMofify() {
		String response = reqBakColation
				.readContentFromPost(ApiUtil.formatUrl(this, R.string.post_modify_userInfo), getPostParameters(), this);
		// Runs on the TaskUtil worker. A null or empty reply, and a reply without a boolean
		// success field, both end as code 120.
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				boolean state = new JSONObject(response).getBoolean("success");
				if (state) {

					Message m = handler.obtainMessage(110);
					handler.sendMessage(m);

				} else {
					Message m = handler.obtainMessage(121);
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(120));
			}

		} else {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}

	}

	/**
	 * Builds the full profile as one JSON body; QQ is the only value taken from the edit field,
	 * and several string fields are sent as "" when null. If a JSONException occurs it is printed,
	 * and the object built up to that point is still returned.
	 */
	private String getPostParameters() {
		JSONObject parameters = new JSONObject();
		try {

			parameters.put("avtor", userData.getavtor() == null ? "" : userData.getavtor());
			parameters.put("cityId", userData.getcityId());
			parameters.put("district", userData.getdistrict());
			parameters.put("email", userData.getemail() == null ? "" : userData.getemail());
			parameters.put("emailBound", userData.isemailBound());
			parameters.put("mobile", userData.getmobile());
			parameters.put("mobileBound", userData.ismobileBound());
			parameters.put("nickName", userData.getnickName() == null ? "" : userData.getnickName());
			parameters.put("provinceId", userData.getprovinceId());
			parameters.put("sex", userData.getsex());
			parameters.put("personalWords", userData.getPersonalWords());
			parameters.put("userName", userData.getuserName() == null ? "" : userData.getuserName());
			parameters.put("qq", etQQ.getText().toString());
			parameters.put("weixin", userData.getWeixin() == null ? "" : userData.getWeixin());
			parameters.put("descs", userData.getDescs() == null ? "" : userData.getDescs());
			parameters.put("affection", userData.getAffection() == null ? "" : userData.getAffection());
			parameters.put("hobby", userData.getHobby() == null ? "" : userData.getHobby());
			parameters.put("birthday", userData.getbirthday() == null ? "" : userData.getbirthday());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return parameters.toString();
	}

}
