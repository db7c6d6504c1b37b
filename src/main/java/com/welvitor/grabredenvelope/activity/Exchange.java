/*
 * Lets the user turn red diamonds into B&R coins, showing the current rate. Account data sits in
 * the static FragmentPage3.wallet, which this screen shares with that fragment. When the wallet is
 * null at start, getMyMoney fetches and fills it on a TaskUtil thread, and handler then shows the
 * rate. Submitting checks the amount with isOK and opens InputPayPassword for a result. A returned
 * password drives requestExchange, whose background POST reports to exchangeHandler. Both
 * background methods reach the UI only through Handler messages, 110 for success and 120 for
 * failure.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
 * @info 兑换红钻页面
 */
public class Exchange extends Activity {

	private Button btnCancel; // 取消
	private Button btnSubmit; // 提交兑换
	private EditText etMoney; // 输入金额
	private TextView tvRate; // 当前汇率
	/**
	 * Filled only from the InputPayPassword result in onActivityResult, and read by getExchange as
	 * the POST body value.
	 */
	private String payPassword; // 支付密码

	/**
	 * Created in initView, shown by requestExchange and dismissed by exchangeHandler for either
	 * result code.
	 */
	private Dialog progressDialog = null; // 加载框
	private ReqBakColation reqBakColation = new ReqBakColation(); // 网络连接类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exchange);

		initView();

		// The wallet may already be loaded by FragmentPage3. A fresh fetch starts only when it is
		// null, and the rate label stays unset until handler receives 110.
		if (FragmentPage3.wallet == null) {
			requestMyMoney();
		} else {
			setViewValue();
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
	protected void onResume() {
		super.onResume();
		Bugtags.onResume(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts on result code 219 whatever the request code. Any other result leaves payPassword
		// unchanged and sends nothing.
		if (resultCode == 219) {
			payPassword = data.getStringExtra("PayPassword");
			requestExchange();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btnCancel = (Button) findViewById(R.id.exchange_btnCancel);
		btnCancel.setOnClickListener(viewClick);
		btnSubmit = (Button) findViewById(R.id.exchange_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);
		etMoney = (EditText) findViewById(R.id.exchange_etMoney);
		tvRate = (TextView) findViewById(R.id.exchange_tvRate);
		// Built once here and reused for every submit.
		progressDialog = UIUtil.createLoadingDialog(this, "正在提交...");
	}

	/**
	 * 设置控件值
	 */
	private void setViewValue() {
		// Float concatenation: a rate of 0.5 shows as 当前汇率 ：1红钻=0.5B&R币. This needs a non-null
		// wallet, so it is called only after the null check in onCreate or after a successful
		// load.
		tvRate.setText("当前汇率 ：1红钻=" + FragmentPage3.wallet.getVirtualRate() + "B&R币");
	}

	/**
	 * 验证所有
	 */
	private boolean isOK() {
		// Reads the minimum from the shared wallet, so a wallet not loaded yet is answered first.
		// With a minimum of 100: 100 and 110 pass, 90 fails the minimum and 105 fails the
		// multiple-of-10 rule; text that is no whole number fails the minimum too.
		boolean result = false;
		int money = StringUtil.toInt(etMoney.getText().toString());
		// The empty check runs before the wallet check, so a blank field reports 请输入红钻数 even when
		// the wallet is missing.
		if (StringUtil.trimSpace(etMoney.getText().toString()).equals("")) {
			UIUtil.toastShow(Exchange.this, "请输入红钻数");
		} else if (FragmentPage3.wallet == null) {
			UIUtil.toastShow(Exchange.this, "获取失败");
		} else if (money < FragmentPage3.wallet
				.getMinRedcoin()) {
			UIUtil.toastShow(Exchange.this, "红钻数必须大于等于"
					+ FragmentPage3.wallet.getMinRedcoin() + "并且是10的倍数");
		} else if (money % 10 != 0) {
			UIUtil.toastShow(Exchange.this, "红钻数必须大于等于"
					+ FragmentPage3.wallet.getMinRedcoin() + "并且是10的倍数");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 提交兑换
	 */
	public void requestExchange() {
		// The dialog is shown on the main thread before the task starts; exchangeHandler closes it
		// once the background call reports.
		progressDialog.show();
		TaskUtil.submit(new getExchangeThread());
	}
	
	/**
	 * 请求兑换并通知结果
	 */
	private void getExchange() {
		// Runs on a TaskUtil thread. Arguments are the entered amount and an empty string; the pay
		// password goes in the body.
		String url = ApiUtil.formatUrl(Exchange.this,
				R.string.get_red_change_randb, StringUtil.trimSpace(etMoney.getText().toString()), "");
		// Blocking POST, so it must stay off the main thread; requestExchange runs it through
		// TaskUtil.
		String doString = reqBakColation.readContentFromPost(url, ApiUtil.formatBody("payPassword", payPassword), Exchange.this);
		// 进行解析
		if (doString != null && !doString.equalsIgnoreCase("")) {
			try {
				JSONObject srvTextObj = new JSONObject(doString);
				// getBoolean throws JSONException when success is missing or not a boolean, and
				// the catch turns that into 120.
				boolean isSuccess = srvTextObj.getBoolean("success");
				if (isSuccess) {
					// 110 means the server reported success; 120 covers a false flag or an empty
					// response. Both go to exchangeHandler so the UI is touched on the main thread.
					Message m = exchangeHandler.obtainMessage(110);
					exchangeHandler.sendMessage(m);
				} else {
					Message m = exchangeHandler.obtainMessage(120);
					exchangeHandler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				exchangeHandler.sendMessage(exchangeHandler.obtainMessage(120));
			}
		} else {
			Message m = exchangeHandler.obtainMessage(120);
			exchangeHandler.sendMessage(m);
		}
	}

	class getExchangeThread implements Runnable {
		@Override
		public void run() {
			getExchange();
		}
	}
	
	/**
	 * 获取用户账户信息
	 */
	public void requestMyMoney() {
		// No loading dialog here; the fetch runs silently and its result lands in handler.
		TaskUtil.submit(new getMyMoneyThread());
	}
	
	/**
	 * get MyMoney
	 */
	private void getMyMoney() {
		String url = ApiUtil.formatUrl(Exchange.this,
				R.string.get_my_money);
		// Blocking GET, run on the TaskUtil thread.
		String doString = reqBakColation.readContentFromGet(url, Exchange.this);
		// 进行解析
		if (doString != null && !doString.equalsIgnoreCase("")) {
			try {
				JSONObject srvTextObj = new JSONObject(doString);
				// Every field is read from the body object with the strict JSONObject getters, so
				// any missing or mistyped key throws and sends 120 instead of 110.
				JSONObject jsonObj = srvTextObj.getJSONObject("body");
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
				// minRedcoin and virtualRate are the two values this screen uses later: the first
				// in isOK, the second in setViewValue.
				FragmentPage3.wallet.setMinRedcoin(jsonObj.getInt("minRedcoin"));
				FragmentPage3.wallet.setVirtualRate((float)jsonObj.getDouble("virtualRate"));
				FragmentPage3.wallet.setMemberRedcoin(jsonObj.getInt("memberRedcoin"));
				FragmentPage3.wallet.setVipRedcoin(jsonObj.getInt("vipRedcoin"));
				// Sent only after all setters have run, so setViewValue sees the filled rate.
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

	class getMyMoneyThread implements Runnable {
		@Override
		public void run() {
			getMyMoney();
		}
	}

	/**
	 * 页面按钮监听
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.exchange_btnCancel:
				finish();
				break;
			case R.id.exchange_btnSubmit:
				// Only valid input opens the password screen; its result comes back through
				// onActivityResult.
				if (isOK()) {
					Intent it = new Intent(Exchange.this, InputPayPassword.class);
					// Request code 209 is not checked on return; only result code 219 is.
					Exchange.this.startActivityForResult(it, 209);
				}
				break;
			}

		}

	};

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * its messages run there and may touch views.
	 */
	Handler exchangeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				UIUtil.toastShow(Exchange.this, "兑换成功");
				// Result 212 tells the calling screen the exchange went through, before this one
				// closes.
				setResult(212);
				finish();
				break;
			// Failure shows nothing, and the dialog is still dismissed below, so the form can be
			// submitted again.
			case 120:
				break;
			}
			progressDialog.dismiss();
		}
	};
	
	/**
	 * Receives only getMyMoney results. Failure leaves the rate label unset, and no dialog is
	 * involved.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				setViewValue();
				break;
			case 120:
				break;
			}
		}
	};

}
