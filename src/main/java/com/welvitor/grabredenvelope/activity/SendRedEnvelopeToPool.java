/*
 * Lets a member send a red envelope to the pool by choosing an amount (100 or 500) and a coin type
 * (red or gold), then confirming with a pay password. The wallet balances shown here live in the
 * static FragmentPage3.wallet, shared with other screens and guarded by the
 * FragmentPage3.mustRefresh flag. Network work runs on TaskUtil background tasks. Results come
 * back to the main thread as Handler messages coded 110, 120 or 121, which update the views and
 * dismiss the progress dialog. Sending follows a fixed order: isOK, the password screen,
 * onActivityResult with code 219, requestSendRedEnvelope, postSendRedEnvelope, then handler.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.Wallet;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.fragement.FragmentPage3;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.widget.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRedEnvelopeToPool extends Activity {

	private LinearLayout btnBack;
	private TextView tvTitle;

	private RelativeLayout rltRedCoinsPay, rltGoldCoinsPay;
	private ImageView ivSelectRedCoins, ivSelectGoldCoins;
	private EditText etRemarks;
	private TextView tvMoney;
	private Button btnSubmit;
	private TextView tvHaveRedMoney, tvHaveGoldMoney;
	private LinearLayout llt100, llt500;
	private ImageView iv100, iv500;

	/**
	 * Filled only from the password screen's result, just before the send request is built.
	 */
	private String payPassword;

	/**
	 * One dialog is shared by the balance load and the send; each handler dismisses it when its
	 * message arrives.
	 */
	private CustomProgressDialog progressDialog = null;

	private ReqBakColation reqBakColation = new ReqBakColation();

	/**
	 * Stays 0 until a coin row is tapped, and isOK refuses to submit while it is 0; the value is
	 * sent unchanged as "payType".
	 */
	private int payType = 0;// 1红币 2金币
	/**
	 * Amount chosen by tapping the 100 or 500 row; 0 means nothing has been picked yet. It is sent
	 * as "coin".
	 */
	private int num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_red_envelope_to_pool);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 219 triggers the send, and the request code is not checked; any other
		// result, such as the user backing out, sends nothing.
		if (resultCode == 219) {
			payPassword = data.getStringExtra("PayPassword");
			requestSendRedEnvelope();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Balances are fetched again when none are cached or when another screen marked them
		// stale, for example after a successful send here. Otherwise the cached values are shown
		// at once.
		if (FragmentPage3.wallet == null || FragmentPage3.mustRefresh) {
			requestMyMoney();
		} else {
			setViewValue();
		}
		Bugtags.onResume(this);
	}

	/**
	 * 顶部栏
	 */
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("发红包到红包池");
	}

	/**
	 * 初始化
	 */
	private void initView() {
		etRemarks = (EditText) findViewById(R.id.sendRedEnvelopeToPool_etRemarks);

		rltRedCoinsPay = (RelativeLayout) findViewById(R.id.sendRedEnvelopeToPool_rltRedCoinsPay);
		rltRedCoinsPay.setOnClickListener(viewClick);
		rltRedCoinsPay.setVisibility(View.VISIBLE);
		ivSelectRedCoins = (ImageView) findViewById(R.id.sendRedEnvelopeToPool_ivSelectRedCoins);

		rltGoldCoinsPay = (RelativeLayout) findViewById(R.id.sendRedEnvelopeToPool_rltGoldCoinsPay);
		rltGoldCoinsPay.setOnClickListener(viewClick);
		rltGoldCoinsPay.setVisibility(View.VISIBLE);
		ivSelectGoldCoins = (ImageView) findViewById(R.id.sendRedEnvelopeToPool_ivSelectGoldCoins);

		tvMoney = (TextView) findViewById(R.id.sendRedEnvelopeToPool_tvMoney);
		btnSubmit = (Button) findViewById(R.id.sendRedEnvelopeToPool_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);
		tvHaveRedMoney = (TextView) findViewById(R.id.sendRedEnvelopeToPool_tvHaveRedMoney);
		tvHaveGoldMoney = (TextView) findViewById(R.id.sendRedEnvelopeToPool_tvHaveGoldMoney);

		llt100 = (LinearLayout) findViewById(R.id.sendRedEnvelopeToPool_llt100);
		llt100.setOnClickListener(viewClick);
		llt500 = (LinearLayout) findViewById(R.id.sendRedEnvelopeToPool_llt500);
		llt500.setOnClickListener(viewClick);

		iv100 = (ImageView) findViewById(R.id.sendRedEnvelopeToPool_iv100);
		iv500 = (ImageView) findViewById(R.id.sendRedEnvelopeToPool_iv500);

		// Created here because onResume, which runs after onCreate, may show it right away for the
		// balance load.
		progressDialog = CustomProgressDialog.createDialog(this);
	}

	/**
	 * Reads the shared wallet, so it is only called once the wallet is known to be present or
	 * freshly loaded.
	 */
	private void setViewValue() {
		tvHaveRedMoney.setText("还剩" + FragmentPage3.wallet.getredCoin()
				+ "红钻");
		tvHaveGoldMoney.setText("还剩" + FragmentPage3.wallet.getgoldCoin()
				+ "积分");
	}

	/**
	 * The amount is checked before the coin type, so with both missing only the amount prompt
	 * appears.
	 */
	private boolean isOK() {
		if (num == 0) {
			UIUtil.toastShow(this, "请选择红包数量");
			return false;
		}
		if (payType == 0) {
			UIUtil.toastShow(this, "请选择币种");
			return false;
		}
		return true;
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.sendRedEnvelopeToPool_rltRedCoinsPay:
				// The guard skips redundant taps; the two icons are swapped together so exactly
				// one coin type shows as selected.
				if (payType != 1) {
					payType = 1;
					ivSelectRedCoins
							.setImageResource(R.drawable.check_single_down);
					ivSelectGoldCoins
							.setImageResource(R.drawable.check_single_up);
				}
				break;
			case R.id.sendRedEnvelopeToPool_rltGoldCoinsPay:
				if (payType != 2) {
					payType = 2;
					ivSelectRedCoins
							.setImageResource(R.drawable.check_single_up);
					ivSelectGoldCoins
							.setImageResource(R.drawable.check_single_down);
				}
				break;
			// Submit only opens the password screen with request code 209; the actual send waits
			// for onActivityResult.
			case R.id.sendRedEnvelopeToPool_btnSubmit:
				if (isOK()) {
					Intent intent = new Intent(SendRedEnvelopeToPool.this,
							InputPayPassword.class);
					startActivityForResult(intent, 209);
				}
				break;
			case R.id.sendRedEnvelopeToPool_llt100:
				// Groups 2 and 3 may pick 100, but only group 3 may pick 500. A group 2 user
				// tapping 500 gets a toast, and num keeps its earlier value.
				if (Common.USER.getGroupid() != 2
						&& Common.USER.getGroupid() != 3) {
					UIUtil.toastShow(SendRedEnvelopeToPool.this, "非会员不能发红包到红包池");
				} else {
					tvMoney.setText("￥ 100");
					iv100.setImageResource(R.drawable.check_single_down);
					iv500.setImageResource(R.drawable.check_single_up);
					num = 100;
				}
				break;
			case R.id.sendRedEnvelopeToPool_llt500:
				if (Common.USER.getGroupid() == 3) {
					tvMoney.setText("￥500");
					iv100.setImageResource(R.drawable.check_single_up);
					iv500.setImageResource(R.drawable.check_single_down);
					num = 500;
				} else {
					UIUtil.toastShow(SendRedEnvelopeToPool.this, "VIP会员才能选择该项");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * handler，与界面交互必须
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On 110 the wallet is marked stale before finishing so the next screen reloads it. On
			// 121 a failure toast is shown. Any other code, such as 120 from an empty reply, only
			// dismisses the dialog.
			if (110 == msg.what) {
				UIUtil.toastShow(SendRedEnvelopeToPool.this, "发到红包池成功");
				FragmentPage3.mustRefresh = true;
				finish();
			} else if (121 == msg.what) {
				UIUtil.toastShow(SendRedEnvelopeToPool.this, "发到红包池失败");
			}
			progressDialog.dismiss();
		}
	};

	/**
	 * Called on the main thread because it shows the dialog; the request itself runs on a TaskUtil
	 * task.
	 */
	public void requestSendRedEnvelope() {
		progressDialog.setMessage("正在发送...");
		progressDialog.show();
		TaskUtil.submit(new postSendRedEnvelopeThread());
	}

	class postSendRedEnvelopeThread implements Runnable {
		public void run() {
			postSendRedEnvelope();
		}
	}

	/**
	 * 发送红包到红包池
	 */
	private void postSendRedEnvelope() {
		// The pay password goes in the JSON body with amount, currency and wishes.
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(
				this, R.string.get_send_pool_red_envelope),
				getPostParameters(), this);
		// A null or empty reply posts 120, which shows no toast and only closes the dialog.
		if (null == response || response.equalsIgnoreCase("")) {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
			return;
		}
		try {
			// A missing or non-boolean "success" throws JSONException, which is caught below and
			// reported as failure (121).
			boolean isSuccess = new JSONObject(response).getBoolean("success");
			Message m;
			if (isSuccess) {
				m = handler.obtainMessage(110);
				handler.sendMessage(m);
			} else {
				m = handler.obtainMessage(121);
				handler.sendMessage(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(121));
		}
	}

	/**
	 * 网络访问所用Post参数
	 */
	private String getPostParameters() {
		// The body is built from the current field values; poolId is always 1.
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("poolId", 1);
			parameters.put("payPassword", payPassword);
			parameters.put("coin", num);
			parameters.put("payType", payType);
			parameters.put("wishies", getWishies());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parameters.toString();
	}

	/**
	 * 获取祝福语
	 */
	private String getWishies() {
		String str;
		// When the text left by StringUtil.trimSpace is empty, the default greeting is sent.
		// Otherwise the text is sent as typed, without trimming.
		if (StringUtil.trimSpace(etRemarks.getText().toString()).equals("")) {
			str = "恭喜发财，大吉大利！";
		} else {
			str = etRemarks.getText().toString();
		}
		return str;
	}

	/**
	 * On 110 the stale flag is cleared and the balances are displayed; on 120 a toast is shown.
	 * The dialog is dismissed in every case.
	 */
	Handler moneyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				FragmentPage3.mustRefresh = false;
				setViewValue();
			} else if (120 == msg.what) {
				UIUtil.toastShow(SendRedEnvelopeToPool.this, "获取失败");
			}
			progressDialog.dismiss();
		}
	};

	class getMyMoneyThread implements Runnable {
		public void run() {
			getMyMoney();
		}
	}

	public void requestMyMoney() {
		progressDialog.setMessage("正在加载...");
		progressDialog.show();
		TaskUtil.submit(new getMyMoneyThread());
	}

	/**
	 * 获取我的金币数
	 */
	private void getMyMoney() {
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(
				this, R.string.get_my_money), this);
		if (null == response || response.equalsIgnoreCase("")) {
			Message m = moneyHandler.obtainMessage(120);
			moneyHandler.sendMessage(m);
			return;
		}
		try {
			JSONObject jsonObj = new JSONObject(response);
			// Balances sit under "body". Each getDouble or getInt throws if its key is missing,
			// which posts 120 through the catch.
			jsonObj = jsonObj.getJSONObject("body");
			FragmentPage3.wallet = new Wallet();
			// Coin values are read as doubles and narrowed to float; minRedcoin, memberRedcoin and
			// vipRedcoin are read as ints.
			FragmentPage3.wallet.setgoldCoin((float) jsonObj
					.getDouble("goldCoin"));
			FragmentPage3.wallet
					.setredCoin((float) jsonObj.getDouble("redCoin"));
			FragmentPage3.wallet.setvirtualCoin((float) jsonObj
					.getDouble("virtualCoin"));
			FragmentPage3.wallet.setfirstGoldCoin((float) jsonObj
					.getDouble("firstGoldCoin"));
			FragmentPage3.wallet.setsecondGoldCoin((float) jsonObj
					.getDouble("secondGoldCoin"));
			FragmentPage3.wallet.setthirdGoldCoin((float) jsonObj
					.getDouble("thirdGoldCoin"));
			FragmentPage3.wallet.setfirstRedCoin((float) jsonObj
					.getDouble("firstRedCoin"));
			FragmentPage3.wallet.setsecondRedCoin((float) jsonObj
					.getDouble("secondRedCoin"));
			FragmentPage3.wallet.setthirdRedCoin((float) jsonObj
					.getDouble("thirdRedCoin"));
			FragmentPage3.wallet.setfirstVirtualCoin((float) jsonObj
					.getDouble("firstVirtualCoin"));
			FragmentPage3.wallet.setsecondVirtualCoin((float) jsonObj
					.getDouble("secondVirtualCoin"));
			FragmentPage3.wallet.setthirdVirtualCoin((float) jsonObj
					.getDouble("thirdVirtualCoin"));
			FragmentPage3.wallet.setMinRedcoin(jsonObj.getInt("minRedcoin"));
			FragmentPage3.wallet.setVirtualRate((float) jsonObj
					.getDouble("virtualRate"));
			FragmentPage3.wallet.setMemberRedcoin(jsonObj
					.getInt("memberRedcoin"));
			FragmentPage3.wallet.setVipRedcoin(jsonObj.getInt("vipRedcoin"));

			Message m = moneyHandler.obtainMessage(110);
			moneyHandler.sendMessage(m);
		} catch (JSONException e) {
			e.printStackTrace();
			moneyHandler.sendMessage(moneyHandler.obtainMessage(120));
		}
	}
}
