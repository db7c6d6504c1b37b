/*
 * Edits the birthday in the UserData object passed in the "UserData" intent extra. The stored
 * value is epoch seconds, shown split into year, month and day fields. On save, isOK checks that
 * no field is blank and converts the date into submitTime. postMofify then sends the whole profile
 * with that birthday from a TaskUtil worker. The handler writes submitTime back into userData only
 * after the server reports success, then returns the object to the caller with result code 219.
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
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyBirthday extends Activity {

	private LinearLayout btnBack;
	private Button btnRight;
	private TextView tvTitle;
	private EditText etYear, etMonth, etDay;
	/**
	 * Comes from the launching intent. setValue, getPostParameters and the handler all dereference
	 * it, so the extra must be present.
	 */
	private UserData userData;

	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * Epoch seconds as a decimal string, written only by time2Second. If parsing fails it keeps
	 * its previous value, "0" at first.
	 */
	private String submitTime = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_birthday);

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
		userData = (UserData) this.getIntent().getSerializableExtra("UserData");
	}

	private void initView() {
		etYear = (EditText) findViewById(R.id.modifyBirthday_etYear);
		etMonth = (EditText) findViewById(R.id.modifyBirthday_etMonth);
		etDay = (EditText) findViewById(R.id.modifyBirthday_etDay);

		setValue();

		progressDialog = UIUtil.createLoadingDialog(this, "正在发送...");
	}

	private void setValue() {
		// The strings "", "null" and "0" are treated as no birthday and leave the fields empty.
		if (userData.getbirthday() != null && !userData.getbirthday().equals("") && !userData.getbirthday().equals("null")
				&& !userData.getbirthday().equals("0")) {
			// Appending "000" turns seconds into milliseconds as text, so "946684800" becomes
			// 946684800000.
			etYear.setText(Common.getFormatTime(Long.parseLong(userData.getbirthday() + "000"), "yyyy"));
			etMonth.setText(Common.getFormatTime(Long.parseLong(userData.getbirthday() + "000"), "MM"));
			etDay.setText(Common.getFormatTime(Long.parseLong(userData.getbirthday() + "000"), "dd"));
		}
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBarTwoBtn_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBarTwoBtn_tvTitle);
		tvTitle.setText("修改生日");
		btnRight = (Button) findViewById(R.id.titleBarTwoBtn_btnRight);
		btnRight.setText("保存");
		btnRight.setOnClickListener(viewClick);
	}

	/**************************************************
	 * 功能：验证数据不为空
	 **************************************************/
	private boolean isOK() {
		boolean result = false;
		// Checks year, then month, then day. Only the first blank field gets a toast.
		if (StringUtil.trimSpace(etYear.getText().toString()).equals("")) {
			UIUtil.toastShow(ModifyBirthday.this, "请输入年");
		} else {
			if (StringUtil.trimSpace(etMonth.getText().toString()).equals("")) {
				UIUtil.toastShow(ModifyBirthday.this, "请输入月");
			} else {
				// The date is sent in the same pattern time2Second parses, so year 1990, month 5
				// and day 3 give "1990年5月3日".
				if (StringUtil.trimSpace(etDay.getText().toString()).equals("")) {
					UIUtil.toastShow(ModifyBirthday.this, "请输入日");
				} else {
					//日期格式转换成秒
					time2Second(etYear.getText().toString() + "年" + etMonth.getText().toString() + "月" + etDay.getText().toString() + "日");
					result = true;
				}
			}
		}
		return result;
	}
	
	private void time2Second(String time){
		// SimpleDateFormat parses with the default time zone and is lenient by default, so month
		// 13 rolls into January of the next year.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月d日");
		Date d;
		try {
			d = sdf.parse(time);
			//for print
	        SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
	        System.out.println(sdf1.format(d));
	         
	        //for postTime
	        System.out.println(d.getTime());
	        // Integer division drops the milliseconds, so local midnight becomes whole seconds.
	        submitTime = d.getTime()/1000+"";
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void requestMofify() {
		progressDialog.show();
		TaskUtil.submit(new postMofifyThread());
	}

	class postMofifyThread implements Runnable { // 修改个人信息
		@Override
		public void run() {
			postMofify();
		}
	}

	private void postMofify() {
		// The body is built at call time on the worker thread from userData and submitTime.
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(ModifyBirthday.this, R.string.post_modify_userInfo),
				getPostParameters(), ModifyBirthday.this);
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				// A false "success" posts 121. A null or empty response posts 120, which the
				// handler answers only by dismissing the dialog.
				boolean state = jsonObj.getBoolean("success");
				if (state) {
					Message m = handler.obtainMessage(110);
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage(121);
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}

	/**
	 * Resends every profile field, not just the birthday. Several string fields are sent as ""
	 * when null, and birthday is sent as a number.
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
			parameters.put("qq", userData.getQq() == null ? "" : userData.getQq());
			parameters.put("weixin", userData.getWeixin() == null ? "" : userData.getWeixin());
			parameters.put("descs", userData.getDescs() == null ? "" : userData.getDescs());
			parameters.put("affection", userData.getAffection() == null ? "" : userData.getAffection());
			parameters.put("hobby", userData.getHobby() == null ? "" : userData.getHobby());
			parameters.put("birthday", Long.parseLong(submitTime));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parameters.toString();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				UIUtil.toastShow(ModifyBirthday.this, "修改成功");
				// Only the in-memory copy is updated, and only after the server accepts the
				// change. The caller receives it through result 219.
				userData.setbirthday(submitTime);
				Intent intent = new Intent();
				intent.putExtra("UserData", userData);
				setResult(219, intent);
				finish();
			} else if (121 == msg.what) {
				UIUtil.toastShow(ModifyBirthday.this, "修改失败");
			}
			// Runs for 110, 120 and 121 alike, so the dialog always closes.
			progressDialog.dismiss();
		}
	};

	/**************************************************
	 * 点击事件
	 **************************************************/
	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBarTwoBtn_btnBack:
				ModifyBirthday.this.finish();
				break;
			case R.id.titleBarTwoBtn_btnRight:
				// The request is sent only when all three fields are filled in.
				if (isOK()) {
					requestMofify();
				}
				break;
			default:
				break;
			}

		}
	};
}
