/*
 * Shows the user's membership tier and three coin balances, and opens the upgrade payment screen.
 * onResume picks the panel and title from the group id in Common.USER. It then either shows the
 * wallet cached in FragmentPage3's static field or fetches it again. A fetch shows the loading
 * dialog and runs getMyMoney on a TaskUtil worker, which replaces FragmentPage3.wallet and posts
 * 110 or 120 to the handler. The handler then fills the text views, clears
 * FragmentPage3.mustRefresh and dismisses the dialog. Group 1 users get the NotVIP prompt on
 * creation, and results from that prompt and from PayAsVIP come back through onActivityResult.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beecloud.BCPay;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.Wallet;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.fragement.FragmentPage3;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCenter extends Activity {

	private LinearLayout btnBack;
	private TextView tvTitle, tvGoldCoin, tvRedCoin, tvVirtualCoin;
	private RelativeLayout rltMember, rltVIP;
	private Button btnMember, btnVIP;

	/**
	 * Built in initView, shown by requestMyMoney and dismissed by the handler after every message
	 * it receives.
	 */
	private Dialog progressDialog = null;
	/**
	 * Only getMyMoney uses it, and getMyMoney runs on a worker thread, never the UI thread.
	 */
	private ReqBakColation reqBakColation = new ReqBakColation();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_center);

		initData();

		initTitleBar();

		// Must run before onResume, which touches rltMember, rltVIP and tvTitle and may call
		// requestMyMoney, which needs progressDialog.
		initView();

		// Request code 201 is used only for this prompt.
		if (Common.USER.getGroupid() == 1) {
			showMyDialog();
		}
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code. So 211 from any launched screen
		// opens PayAsVIP, and 212 reloads the wallet.
		if (resultCode == 211) {
			Intent intent = new Intent(this, PayAsVIP.class);
			startActivityForResult(intent, 202);
		} else if (resultCode == 212) {
			requestMyMoney();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the panel follows a group change made while another screen was
		// on top.
		if (Common.USER.getGroupid() == 3) { // VIP会员
			rltMember.setVisibility(View.GONE);
			rltVIP.setVisibility(View.VISIBLE);
			tvTitle.setText("VIP会员");
		} else if (Common.USER.getGroupid() == 2) { // 普通会员
			rltMember.setVisibility(View.VISIBLE);
			rltVIP.setVisibility(View.GONE);
			tvTitle.setText("普通会员");
		} else {
			rltVIP.setVisibility(View.GONE);
			rltVIP.setVisibility(View.GONE);
			tvTitle.setText("会员升级");
		}

		// Reuses the cached wallet unless none exists yet or another screen has flagged it stale.
		// The handler clears the flag only after a successful fetch.
		if (FragmentPage3.wallet == null || FragmentPage3.mustRefresh) {
			requestMyMoney();
		} else {
			setViewValue();
		}
		Bugtags.onResume(this);
	}

	private void initData() {
		// Registers the WeChat pay app id with BCPay when the activity is created.
		BCPay.initWechatPay(MemberCenter.this, "YOUR_WECHAT_APP_ID");
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
	}

	private void initView() {
		tvGoldCoin = (TextView) findViewById(R.id.memberCenter_tvGoldCoin);
		tvRedCoin = (TextView) findViewById(R.id.memberCenter_tvRedCoin);
		tvVirtualCoin = (TextView) findViewById(R.id.memberCenter_tvVirtualCoin);

		rltMember = (RelativeLayout) findViewById(R.id.memberCenter_rltMember);
		btnMember = (Button) findViewById(R.id.memberCenter_btnMember);
		btnMember.setOnClickListener(viewClick);

		rltVIP = (RelativeLayout) findViewById(R.id.memberCenter_rltVIP);
		btnVIP = (Button) findViewById(R.id.memberCenter_btnVIP);
		btnVIP.setOnClickListener(viewClick);

		// Created once per activity and reused for every fetch.
		progressDialog = UIUtil.createLoadingDialog(this, "正在加载...");
	}

	private void showMyDialog() {
		Intent intent = new Intent(MemberCenter.this, NotVIP.class);
		intent.putExtra("Text", "您还是免费试用会员，是否开通正式会员？\n开通会员即可享受更多服务");
		startActivityForResult(intent, 201);
	}

	private void setViewValue() {
		// Requires FragmentPage3.wallet to be non-null. Each float is followed by a space, so 12.5
		// shows as "12.5 ".
		tvGoldCoin.setText(FragmentPage3.wallet.getgoldCoin() + " ");
		tvRedCoin.setText(FragmentPage3.wallet.getredCoin() + " ");
		tvVirtualCoin.setText(FragmentPage3.wallet.getvirtualCoin() + " ");
	}

	/**************************************************
	 * 功能：得到个人账户信息
	 **************************************************/
	public void requestMyMoney() {
		// Shown on the calling thread, which is the UI thread for both callers here.
		progressDialog.show();
		TaskUtil.submit(new getMyMoneyThread());
	}

	/**
	 * Wraps getMyMoney so the blocking GET runs off the UI thread.
	 */
	class getMyMoneyThread implements Runnable {
		@Override
		public void run() {
			getMyMoney();
		}
	}

	/**
	 * Runs on a TaskUtil worker thread, so results reach the views only through the handler. A
	 * missing or non-numeric field throws JSONException, which leaves the shared wallet as a
	 * partly filled new object and sends the failure message 120.
	 */
	private void getMyMoney() {
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(MemberCenter.this, R.string.get_my_money), MemberCenter.this);
		// A null or empty body skips parsing and reports 120.
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonitem = new JSONObject(response);
				JSONObject jsonObj = jsonitem.getJSONObject("body");

				// Replaced before any field is read, so FragmentPage3.wallet is never left holding
				// the previous wallet's values.
				FragmentPage3.wallet = new Wallet();
				FragmentPage3.wallet.setgoldCoin((float) jsonObj.getDouble("goldCoin"));
				FragmentPage3.wallet.setredCoin((float) jsonObj.getDouble("redCoin"));
				FragmentPage3.wallet.setvirtualCoin((float) jsonObj.getDouble("virtualCoin"));

				FragmentPage3.wallet.setfirstGoldCoin((float) jsonObj.getDouble("firstGoldCoin"));
				FragmentPage3.wallet.setsecondGoldCoin((float) jsonObj.getDouble("secondGoldCoin"));
				FragmentPage3.wallet.setthirdGoldCoin((float) jsonObj.getDouble("thirdGoldCoin"));

				FragmentPage3.wallet.setfirstRedCoin((float) jsonObj.getDouble("firstRedCoin"));
				FragmentPage3.wallet.setsecondRedCoin((float) jsonObj.getDouble("secondRedCoin"));
				FragmentPage3.wallet.setthirdRedCoin((float) jsonObj.getDouble("thirdRedCoin"));

				FragmentPage3.wallet.setfirstVirtualCoin((float) jsonObj.getDouble("firstVirtualCoin"));
				FragmentPage3.wallet.setsecondVirtualCoin((float) jsonObj.getDouble("secondVirtualCoin"));
				FragmentPage3.wallet.setthirdVirtualCoin((float) jsonObj.getDouble("thirdVirtualCoin"));
				// The three count fields use getInt, which truncates a fractional JSON number, so
				// 2.7 becomes 2.
				FragmentPage3.wallet.setMinRedcoin(jsonObj.getInt("minRedcoin"));
				FragmentPage3.wallet.setVirtualRate((float) jsonObj.getDouble("virtualRate"));
				FragmentPage3.wallet.setMemberRedcoin(jsonObj.getInt("memberRedcoin"));
				FragmentPage3.wallet.setVipRedcoin(jsonObj.getInt("vipRedcoin"));

				Message m = handler.obtainMessage(110);
				handler.sendMessage(m);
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
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread. Message 110 means the wallet was parsed and 120 means the response was empty or
	 * could not be read.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				// Cleared only on success, so after a failed fetch the next resume tries again.
				FragmentPage3.mustRefresh = false;
				setViewValue();
			} else if (120 == msg.what) {
				UIUtil.toastShow(MemberCenter.this, "获取失败");
			}
			// Dismissed for both outcomes so the dialog never stays up.
			progressDialog.dismiss();
		}
	};

	/**************************************************
	 * 点击事件
	 **************************************************/
	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				MemberCenter.this.finish();
				break;
			case R.id.memberCenter_btnMember:
				// Only groups 1 and 2 can open payment, so a group 3 tap does nothing.
				if (Common.USER.getGroupid() == 1 || Common.USER.getGroupid() == 2) {
					Intent intent = new Intent(MemberCenter.this, PayAsVIP.class);
					startActivityForResult(intent, 202);
				}
				break;
			case R.id.memberCenter_btnVIP:
				if (Common.USER.getGroupid() == 1 || Common.USER.getGroupid() == 2) {
					Intent intent = new Intent(MemberCenter.this, PayAsVIP.class);
					// Both buttons open PayAsVIP with request 202. Only this extra tells the
					// payment screen to sell VIP instead of a plain membership.
					intent.putExtra("IsVIP", true);
					startActivityForResult(intent, 202);
				}
				break;
			default:
				break;
			}
		}
	};

}
