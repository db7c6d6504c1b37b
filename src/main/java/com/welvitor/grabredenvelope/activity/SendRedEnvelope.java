/*
 * Sends a red envelope to a friend, paid in red diamonds or gold coins. onCreate reads the UserId
 * extra and builds the views. onResume shows the red-diamond balance from the shared
 * FragmentPage3.wallet, fetching it first when it is absent or flagged stale. Submit checks the
 * amount, opens InputPayPassword for a result, and on result code 219 posts the envelope on a
 * background task. Network work runs through TaskUtil and reports back as Message codes (110
 * success, 120 empty or unreadable reply, 121 refused) to two Handlers. The Handlers update the
 * UI, dismiss the loading dialog and, after a send, mark the wallet for refresh.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.fragement.FragmentPage3;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File: SendRedEnvelope.java
 */
public class SendRedEnvelope extends Activity {
	private LinearLayout btnBack;							// 返回按钮
	private TextView tvTitle;								// 标题

	private EditText etRemarks;								// 备注
	private EditText etMoney;								// 红包总额

	private RelativeLayout rltRedCoinsPay;					// 红钻支付
	private ImageView ivSelectRedCoins;						// 是否选中红钻
	private RelativeLayout rltGoldCoinsPay;					// 金币支付
	private ImageView ivSelectGoldCoins;					// 是否选中金币

	private TextView tvMoney;								// 显示金币或者红钻

	private TextView tvHaveMoney;							// 显示拥有的红钻
	
	private Button btnSubmit;								// 提交按钮
	
	/**
	 * Comes from the "UserId" extra and is sent as "userId". -1 means the extra was missing.
	 */
	private int userId;
	
	/**
	 * Each request method replaces this with a new dialog, and each Handler dismisses whichever
	 * dialog is current.
	 */
	private Dialog progressDialog = null;
	
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	/**
	 * Set only in onActivityResult, just before the send task that reads it is submitted.
	 */
	private String payPassword;
	
	/**
	 * Starts at 1, so red diamonds are used if neither row is tapped. It is sent unchanged as
	 * "payType".
	 */
	private int payType = 1;								// 1:红钻   2:金币
	
	// 按钮监听
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;

			case R.id.sendRedEnvelope_rltRedCoinsPay:
				// Skips resetting the images when the tapped currency is already selected.
				if (payType != 1) {
					payType = 1;
					ivSelectRedCoins.setImageResource(R.drawable.check_single_down);
					ivSelectGoldCoins.setImageResource(R.drawable.check_single_up);
				}
				break;
				
			case R.id.sendRedEnvelope_rltGoldCoinsPay:
				if (payType != 2) {
					payType = 2;
					ivSelectRedCoins.setImageResource(R.drawable.check_single_up);
					ivSelectGoldCoins.setImageResource(R.drawable.check_single_down);
				}
				break;
				
			case R.id.sendRedEnvelope_btnSubmit:
				if (isOK()) {
					Intent intent = new Intent(SendRedEnvelope.this, InputPayPassword.class);
					// onActivityResult tests only the result code (219), not this request code
					// 209.
					startActivityForResult(intent, 209);
				}
				break;
			}
		}

	};

	/** 
	 * 初始化标题
	 * @Method: initTitleBar 
	 * @return void
	 */
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);

		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("发红包");
	}

	/** 
	 * 初始化View控件
	 * @Method: initView 
	 * @return void
	 */
	private void initView() {
		etRemarks = (EditText) findViewById(R.id.sendRedEnvelope_etRemarks);
		etMoney = (EditText) findViewById(R.id.sendRedEnvelope_etMoney);
		etMoney.addTextChangedListener(textWatcher);
		
		rltRedCoinsPay = (RelativeLayout) findViewById(R.id.sendRedEnvelope_rltRedCoinsPay);
		rltRedCoinsPay.setOnClickListener(viewClick);
		ivSelectRedCoins = (ImageView) findViewById(R.id.sendRedEnvelope_ivSelectRedCoins);
		rltGoldCoinsPay = (RelativeLayout) findViewById(R.id.sendRedEnvelope_rltGoldCoinsPay);
		rltGoldCoinsPay.setOnClickListener(viewClick);
		ivSelectGoldCoins = (ImageView) findViewById(R.id.sendRedEnvelope_ivSelectGoldCoins);
		
		tvMoney = (TextView) findViewById(R.id.sendRedEnvelope_tvMoney);
		
		btnSubmit = (Button) findViewById(R.id.sendRedEnvelope_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);
		
		tvHaveMoney = (TextView) findViewById(R.id.sendRedEnvelope_tvHaveMoney);
		
		progressDialog = UIUtil.createLoadingDialog(this, "正在加载...");
	}

	/** 
	 * 初始化数据
	 * @Method: initData 
	 * @return void
	 */
	private void initData() {
		userId = getIntent().getIntExtra("UserId", -1);
		// finish() only schedules closing, so initTitleBar and initView still run after this
		// toast.
		if (userId == -1) {
			UIUtil.toastShow(SendRedEnvelope.this, "用户ID获取失败");
			finish();
		}
	}

	private void setViewValue() {
		// Reached only when FragmentPage3.wallet is non-null: either from the cached branch of
		// onResume or after a fetch that succeeded.
		tvHaveMoney.setText("还剩" + FragmentPage3.wallet.getredCoin() + "红钻");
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
		// Only result code 219 carries the password. Any other result, such as backing out of the
		// password screen, sends nothing.
		if (resultCode == 219) {
			payPassword = data.getStringExtra("PayPassword");
			requestSendRedEnvelope();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Fetches again when there is no wallet yet or after a send has set mustRefresh. Otherwise
		// it reuses the cached balance.
		if (FragmentPage3.wallet == null || FragmentPage3.mustRefresh) 
			requestMyMoney();
		else 
			setViewValue();
		
		Bugtags.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_red_envelope);

		initData();
		initTitleBar();
		initView();
	}

	/**
	 * 输入框输入监听
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Mirrors the amount field as the user types, without checking that it is a number.
			// Blank or spaces-only shows "￥ 0.00", and " 8 " shows "￥ 8".
			if (StringUtil.trimSpace(s.toString()).equals("")) {
				tvMoney.setText("￥ 0.00");
			} else {
				tvMoney.setText("￥ " + s.toString().trim());
			}
		}
	};

	/**
	 * 检查是否正确
	 */
	private boolean isOK() {
		// Checks run in order: blank, then currency, then number format. For example, "abc" passes
		// the blank check but fails the parse below.
		if (StringUtil.trimSpace(etMoney.getText().toString()).equals("")) {
			UIUtil.toastShow(SendRedEnvelope.this, "请填写红包数量");
			return false;
		} else if (payType == 0) {
			UIUtil.toastShow(SendRedEnvelope.this, "请选择币种");
			return false;
		}
		try {
			// The parsed value is thrown away; the parse only proves the text is numeric, so
			// getPostParameters can parse it again.
			Double.parseDouble(etMoney.getText().toString().trim());
		} catch (NumberFormatException e) {
			UIUtil.toastShow(SendRedEnvelope.this, "请填写红包数量");
			return false;
		}
		return true;
	}
	
	public void requestSendRedEnvelope() {
		progressDialog = UIUtil.createLoadingDialog(this, "正在发送...");
		progressDialog.show();
		
		// The post runs off the main thread. Its outcome reaches the UI only through handler.
		TaskUtil.submit(new postSendRedEnvelopeThread());
	}
	
	private void postSendRedEnvelope() {
		// The pay password goes in the JSON body with the envelope.
		String url = ApiUtil.formatUrl(SendRedEnvelope.this, R.string.post_send_to_friend);
		String postParameters = getPostParameters();
		
		String result = reqBakColation.readContentFromPost(url, postParameters, SendRedEnvelope.this);
		// A null or empty reply is reported as 120, which handler answers only by dismissing the
		// dialog.
		if (result == null || result.equalsIgnoreCase("")) {
			Message msg = handler.obtainMessage(120);
			handler.sendMessage(msg);
			return;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			// "success" is required. If it is missing, getBoolean throws and the catch posts 120.
			boolean success = jsonObject.getBoolean("success");
			
			if (success) {
				Message msg = handler.obtainMessage(110);
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage(121);
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(120));
		}
	}
	
	private String getPostParameters() {
		JSONObject postParameters = new JSONObject();
		
		try {
			postParameters.put("userId", userId);
			postParameters.put("payPassword", payPassword);
			// Parses the text of the field, which isOK has checked is a number. For example, "12.5"
			// is sent as 12.5.
			postParameters.put("coin", Double.parseDouble(etMoney.getText().toString()));
			postParameters.put("payType", payType);
			// Sends the default wish when the remarks field is blank.
			postParameters.put("wishies", getWishies());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// If a put throws, the keys added before it are still sent.
		return postParameters.toString();
	}
	
	private String getWishies() {
		if (StringUtil.trimSpace(etRemarks.getText().toString()).equals("")) {
			return "恭喜发财，大吉大利！";
		} else {
			// Returns the untrimmed text, so leading and trailing spaces the user typed are kept.
			return etRemarks.getText().toString();
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 110 shows a toast, flags the wallet as stale because the balance has changed, and
			// closes the screen. 121 shows a failure toast and keeps the screen open. 120 gets no
			// toast.
			if (110 == msg.what) {
				UIUtil.toastShow(SendRedEnvelope.this, "发红包成功");
				FragmentPage3.mustRefresh = true;
				finish();
			} else if (121 == msg.what) {
				UIUtil.toastShow(SendRedEnvelope.this, "发红包失败");
			}
			
			// Runs for every code, so the dialog closes on success, refusal and error alike.
			progressDialog.dismiss();
		}
	};

	public void requestMyMoney() {
		progressDialog = UIUtil.createLoadingDialog(this, "正在加载...");
		progressDialog.show();
		
		TaskUtil.submit(new getMyMoneyThread());
	}
	
	private void getMyMoney() {
		String url = ApiUtil.formatUrl(SendRedEnvelope.this, R.string.get_my_money);
		
		String result = reqBakColation.readContentFromGet(url, SendRedEnvelope.this);
		if (result == null || result.equalsIgnoreCase("")) {
			Message msg = moneyHandler.obtainMessage(120);
			moneyHandler.sendMessage(msg);
			return;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Every key read below is required. A missing one throws JSONException, which posts
			// 120 instead of 110.
			JSONObject jsonObj = jsonObject.getJSONObject("body");
			
			// The new Wallet becomes the shared one before any key is read. If a later key throws,
			// FragmentPage3.wallet stays non-null but partly filled, and mustRefresh keeps its old
			// value.
			FragmentPage3.wallet = new Wallet();
			FragmentPage3.wallet.setgoldCoin((float)jsonObj.getDouble("goldCoin"));
			FragmentPage3.wallet.setredCoin((float)jsonObj.getDouble("redCoin"));
			FragmentPage3.wallet.setvirtualCoin((float)jsonObj.getDouble("virtualCoin"));
			
			FragmentPage3.wallet.setfirstGoldCoin((float)jsonObj.getDouble("firstGoldCoin"));
			FragmentPage3.wallet.setsecondGoldCoin((float)jsonObj.getDouble("secondGoldCoin"));
			FragmentPage3.wallet.setthirdGoldCoin((float)jsonObj.getDouble("thirdGoldCoin"));
			
			FragmentPage3.wallet.setfirstRedCoin((float)jsonObj.getDouble("firstRedCoin"));
			FragmentPage3.wallet.setsecondRedCoin((float)jsonObj.getDouble("secondRedCoin"));
			FragmentPage3.wallet.setthirdRedCoin((float)jsonObj.getDouble("thirdRedCoin"));
			
			FragmentPage3.wallet.setfirstVirtualCoin((float)jsonObj.getDouble("firstVirtualCoin"));
			FragmentPage3.wallet.setsecondVirtualCoin((float)jsonObj.getDouble("secondVirtualCoin"));
			FragmentPage3.wallet.setthirdVirtualCoin((float)jsonObj.getDouble("thirdVirtualCoin"));
			
			FragmentPage3.wallet.setMinRedcoin(jsonObj.getInt("minRedcoin"));
			FragmentPage3.wallet.setVirtualRate((float) jsonObj.getDouble("virtualRate"));
			FragmentPage3.wallet.setMemberRedcoin(jsonObj.getInt("memberRedcoin"));
			FragmentPage3.wallet.setVipRedcoin(jsonObj.getInt("vipRedcoin"));
			
			Message msg = moneyHandler.obtainMessage(110);
			moneyHandler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			moneyHandler.sendMessage(moneyHandler.obtainMessage(120));
		}
	}
	
	Handler moneyHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				// Clears the stale flag, so the next onResume uses this wallet without fetching
				// again.
				FragmentPage3.mustRefresh = false;
				setViewValue();
			} else if (120 == msg.what) {
				UIUtil.toastShow(SendRedEnvelope.this, "获取失败");
			}
			
			// Dismissed for every code, including codes other than 110 and 120.
			progressDialog.dismiss();
		}
	};
	
	/**
	 * Wraps postSendRedEnvelope so TaskUtil can run it on another thread.
	 */
	class postSendRedEnvelopeThread implements Runnable {
		@Override
		public void run() {
			postSendRedEnvelope();
		}
	}

	/**
	 * Wraps getMyMoney so TaskUtil can run it on another thread.
	 */
	class getMyMoneyThread implements Runnable {
		@Override
		public void run() {
			getMyMoney();
		}
	}
}
