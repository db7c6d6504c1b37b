/*
 * Edits the remark name of one friend, passed in the intent as a serialized FriendInfo. The screen
 * shows the friend's nick name and current remark. Save validates with isOK, then getSubmitRemark
 * sends the friend id and the URL-encoded remark in a GET through TaskUtil. On success the handler
 * closes the screen and returns the new remark to the caller under result code 214 and extra key
 * Remark.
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
import com.welvitor.grabredenvelope.bean.FriendInfo;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;


import org.json.JSONException;
import org.json.JSONObject;

public class SettingRemark extends Activity {
	private LinearLayout btnBack;
	private TextView tvTitle;
	private Button btnRight;
	private EditText etRemark;
	private TextView tvNickName;
	private FriendInfo friendInfo;
	
	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBarTwoBtn_btnBack:
				finish();
				break;
			case R.id.titleBarTwoBtn_btnRight:
				if(isOK())
					requestSubmitRemark();
				break;
			}
		}
	};
	/**
	 * 110 shows a success toast, returns the typed remark and finishes. 121 is the server's
	 * refusal and shows a toast. 120 is sent for a missing reply or bad JSON and only closes the
	 * dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				UIUtil.toastShow(SettingRemark.this, "设置备注成功");
				Intent intent = new Intent();
				intent.putExtra("Remark", etRemark.getText().toString());
				setResult(214, intent);
				finish();
			} else if (121 == msg.what) {
				UIUtil.toastShow(SettingRemark.this, "设置失败");
			}
			progressDialog.dismiss();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_remark);
		// finish() in initData does not end onCreate, so this return keeps initView from reading a
		// null friendInfo.
		initData();
		if (friendInfo == null)
			return;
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

	private void initData() {
		friendInfo = (FriendInfo) getIntent().getSerializableExtra("FriendInfo");
		if (friendInfo == null) {
			UIUtil.toastShow(this, "用户信息获取失败");
			finish();
		}

	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBarTwoBtn_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBarTwoBtn_tvTitle);
		tvTitle.setText("备注名");
		btnRight = (Button) findViewById(R.id.titleBarTwoBtn_btnRight);
		btnRight.setOnClickListener(viewClick);
		btnRight.setText("保存");
	}

	private void initView() {
		etRemark = (EditText) findViewById(R.id.settingRemarking_etRemark);
		tvNickName = (TextView) findViewById(R.id.settingRemarking_tvNickName);
		// Text equal to the literal "null" is treated as empty: the nick name shows a placeholder,
		// and the remark box is left blank.
		tvNickName.setText(friendInfo.getnickName().equals("null") ? "未填写"
				: friendInfo.getnickName());
		etRemark.setText(friendInfo.getmarkName().equals("null") ? ""
				: friendInfo.getmarkName());
		progressDialog = UIUtil.createLoadingDialog(this, "正在加载...");
	}

	/**
	 * The remark must have non-space text and the friend id must be positive. The first failing
	 * check shows its toast and blocks the request.
	 */
	private boolean isOK() {
		boolean isOK = false;
		if (StringUtil.trimSpace(etRemark.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请输入备注名");
		} else if (friendInfo.getid() <= 0) {
			UIUtil.toastShow(this, "用户ID获取失败");
		} else {
			isOK = true;
		}
		return isOK;
	}
	
	public void requestSubmitRemark() {
		progressDialog.show();
		TaskUtil.submit(new getSubmitRemarkThread());
	}

	class getSubmitRemarkThread implements Runnable {
		public void run() {
			getSubmitRemark();
		}
	}

	private void getSubmitRemark() {
		// The remark is URL-encoded because it goes into the GET request's address next to the
		// friend id. The handler later returns the unencoded text from etRemark.
		String remarkName = StringUtil.urlEncode(etRemark.getText().toString());
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(
				this, R.string.get_submit_remark, friendInfo.getid(),
				remarkName), this);
		if (response == null || response.equalsIgnoreCase("")) {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		} else {
			boolean state;
			try {
				JSONObject obj;
				obj = new JSONObject(response);
				state = obj.getBoolean("success");
				if (state) {
					Message m = handler.obtainMessage(110);
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage(121);
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(120);
			}
		}
	}
}
