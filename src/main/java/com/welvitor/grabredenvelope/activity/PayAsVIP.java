/*
 * Lets the user choose one of two upgrade tiers and pay for it in red coins. The tier is kept in
 * select (1 ordinary, 2 VIP). It is set at start from the IsVIP extra and the user's group id,
 * then changed by the two tab buttons. Submitting opens a confirm screen; its result 211 opens the
 * password screen, whose result 219 hands the password to requestAsVIP. That runs getAsVIP on a
 * TaskUtil task, which posts 110 or 120 to handler; on 110 the handler raises the group id,
 * returns 212 and closes.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.fragement.FragmentPage3;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAsVIP extends Activity {
	private TextView tvMoney,tvWay;
	private Button btnOrdinary,btnVIP,btnSubmit;
	private ImageView ivClose;							//退出按钮
	/**
	 * Tier sent as the URL argument and read by handler: 1 for ordinary, 2 for VIP. It starts at 1
	 * in initData and may become 2 in initView.
	 */
	private int select;
	private boolean isVIP=false;
	/**
	 * Set only from the password screen's result and sent as the payPassword body field.
	 */
	private String payPassword;							//支付密码

	private Dialog progressDialog=null;
	private ReqBakColation reqBakColation=new ReqBakColation();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the inflated layout uses it.
		this.setTheme(R.style.translucent);
		setContentView(R.layout.pay_as_vip);
		// initData must run first because initView reads isVIP to decide which tab is preselected.
		initData();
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
	
	/**
	 * Results are matched by resultCode, not requestCode: 211 from the confirm screen chains to
	 * the password screen, and 219 from that screen carries the password and starts the upgrade
	 * request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//跳转到输入密码请求页面
		if(resultCode==211) {				//确认对话框返回
			Intent intent=new Intent(this,InputPayPassword.class);
			startActivityForResult(intent,209);
		}else if(resultCode==219) {			//输入支付密码返回
			// Reached only on 219, where data carries the PayPassword extra.
			payPassword=data.getStringExtra("PayPassword");
			requestAsVIP();
		}
	}
	
	private void initData() {
		select=1;
		isVIP=getIntent().getBooleanExtra("IsVIP", false);
	}
	
	private void initView() {
		tvMoney=(TextView) findViewById(R.id.payAsVIP_tvMoney);
		tvWay=(TextView) findViewById(R.id.payAsVIP_tvWay);
		btnOrdinary=(Button) findViewById(R.id.payAsVIP_btnOrdinary);
		btnOrdinary.setOnClickListener(viewClick);
		btnVIP=(Button) findViewById(R.id.payAsVIP_btnVIP);
		btnVIP.setOnClickListener(viewClick);
		ivClose=(ImageView) findViewById(R.id.payAsVIP_ivClose);
		ivClose.setOnClickListener(viewClick);
		btnSubmit=(Button) findViewById(R.id.payAsVIP_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);
		// Created once and reused by every request; handler dismisses it.
		progressDialog=UIUtil.createLoadingDialog(this, "正在提交...");
		//设置提示信息
		if(Common.USER.getGroupid()==2||isVIP) {		//直接选中VIP升级
			select=2;
			tvMoney.setText(1000+"枚");
			tvWay.setText("系统直接扣除");
			btnOrdinary.setBackgroundResource(R.drawable.top_btn_left_selector);
			btnVIP.setBackgroundResource(R.drawable.top_btn_right_down);
			UIUtil.setTextColorinSrc(btnOrdinary, R.color.blue, PayAsVIP.this);
			UIUtil.setTextColorinSrc(btnVIP, R.color.white, PayAsVIP.this);
		}
	}
	
	View.OnClickListener viewClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.payAsVIP_ivClose:
					finish();
					break;
				case R.id.payAsVIP_btnOrdinary:
					// The ordinary tier can be chosen only while the group id is 1; for any other
					// group the click changes nothing.
					if(Common.USER.getGroupid()==1) {
						select=1;
						// The price is read from the static wallet in FragmentPage3, so the text
						// shows that wallet's current member amount.
						tvMoney.setText(FragmentPage3.wallet.getMemberRedcoin()+"枚");
						tvWay.setText("向红包池发送"+FragmentPage3.wallet.getMemberRedcoin()+"枚红钻");
						btnOrdinary.setBackgroundResource(R.drawable.top_btn_left_down);
						btnVIP.setBackgroundResource(R.drawable.top_btn_right_selector);
						UIUtil.setTextColorinSrc(btnOrdinary, R.color.white, PayAsVIP.this);
						UIUtil.setTextColorinSrc(btnVIP, R.color.blue, PayAsVIP.this);
					}
					break;
				case R.id.payAsVIP_btnVIP:
					select=2;
					tvMoney.setText(FragmentPage3.wallet.getVipRedcoin()+"枚");
					tvWay.setText("系统直接扣除");
					btnOrdinary.setBackgroundResource(R.drawable.top_btn_left_selector);
					btnVIP.setBackgroundResource(R.drawable.top_btn_right_down);
					UIUtil.setTextColorinSrc(btnOrdinary, R.color.blue, PayAsVIP.this);
					UIUtil.setTextColorinSrc(btnVIP, R.color.white, PayAsVIP.this);
					break;
				case R.id.payAsVIP_btnSubmit:
					Intent intent=new Intent(PayAsVIP.this,DialogIsTrue.class);
					// The confirm text reuses whatever price tvMoney shows at that moment.
					intent.putExtra("Content", "是否扣除红钻"+tvMoney.getText().toString());
					// Request code 201 is never checked; onActivityResult reacts to the 211 result
					// code instead.
					startActivityForResult(intent, 201);
					break;
			}
		}
	};
	
	/**
	 * Runs on the main thread. Every message dismisses the loading dialog, but only 110 changes
	 * the group id: select 1 sets it to 2 and select 2 sets it to 3, then result 212 goes back to
	 * the caller.
	 */
	Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			if(110==msg.what) {
				if(select==2) {
					Common.USER.setGroupid(3);
				}else if(select==1) {
					Common.USER.setGroupid(2);
				}
				UIUtil.toastShow(PayAsVIP.this, "升级成功");
				setResult(212);
				finish();
			}
			progressDialog.dismiss();
		}
	};
	
	class getAsVIPThread implements Runnable {				//支付升级
		@Override
		public void run() {
			getAsVIP();
		}
	}
	
	public void requestAsVIP() {
		// The dialog is shown before the task is submitted so it stays visible while the network
		// call runs.
		progressDialog.show();
		TaskUtil.submit(new getAsVIPThread());
	}
	
	/**
	 * Runs in the task submitted by requestAsVIP and only posts codes to handler, never touching
	 * views. A null or empty response counts as failure (120).
	 */
	private void getAsVIP() {
		// select becomes the URL argument and payPassword goes in the body; the call blocks this
		// worker thread until the reply arrives.
		String response=reqBakColation.readContentFromPost(ApiUtil.formatUrl(PayAsVIP.this, R.string.get_as_vip,select), ApiUtil.formatBody("payPassword",payPassword), PayAsVIP.this);
		if(null!=response&&!response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObject=new JSONObject(response);
				// The success flag alone decides between posting 110 and 120.
				boolean state=jsonObject.getBoolean("success");
				if(state) {
					Message m=Message.obtain(handler, 110);
					handler.sendMessage(m);
				}else {
					Message m=Message.obtain(handler, 120);
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			Message m=Message.obtain(handler, 120);
			handler.sendMessage(m);
		}
	}
}
