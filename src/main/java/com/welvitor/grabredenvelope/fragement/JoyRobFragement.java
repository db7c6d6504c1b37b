/*
 * Shows a shared red-envelope pool and lets the user try to grab from it, with network work on
 * pool threads and results handled on the fragment's thread. Pressing the rob button starts a
 * countdown and calls requestCanRob, which shows a loading dialog and asks the server whether a
 * grab is allowed. canRobHandler acts on the answer stored in grabState, and on 0
 * requestRobRedEnvelope waits ten seconds before requesting the grab. handler then opens the
 * result screen on success, re-enables the button, closes the dialog and calls requestPoolMoney,
 * whose poolMoneyHandler shows the refreshed remaining coins.
 */
package com.welvitor.grabredenvelope.fragement;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.activity.AwardDescription;
import com.welvitor.grabredenvelope.activity.RobResult;
import com.welvitor.grabredenvelope.activity.SendRedEnvelopeToPool;
import com.welvitor.grabredenvelope.activity.WinningRecord;
import com.welvitor.grabredenvelope.bean.GrapInfo;
import com.welvitor.grabredenvelope.bean.PublicRedEnvelope;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.TimeCount;
import com.welvitor.grabredenvelope.util.UIUtil;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢乐派对fragement
 * 
 */
@SuppressLint("ValidFragment")
public class JoyRobFragement extends Fragment {

	/**
	 * Inflated once and cached so later onCreateView calls reuse it instead of rebuilding the
	 * screen.
	 */
	private View view;
	/**
	 * Read from the arguments; stateSetView treats 1 and 2 as an opened pool and any other value
	 * as closed.
	 */
	private int state;
	private Button btnExolain;// 详见规则
	private Button btnMoney1;
	private Button btnMoney2;
	private Button btnMoney3;
	private Button btnRob;// 抢红包
	private Button btnSee;// 看看中奖名单
	private Button btnSendRed;// 赠送红包给欢乐派
	private TextView tvMoneyNum;// 剩余红钻
	private TextView tvPeopleNum;// 可领红包人数

	private PublicRedEnvelope publicRedEnvelope;
	private LinearLayout lltCloseBtn;
	private LinearLayout lltOpenBtn;
	private LinearLayout lltOpenInfo;
	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	private GrapInfo grapInfo;
	/**
	 * Written by the worker thread in getCanRob and read in canRobHandler; -1 until the first
	 * answer, and values other than 0 to 3 take no branch there.
	 */
	private int grabState = -1;// (0:未抢过并且红包池没有被抢空，1：你没有可用资格，2：红包池已被抢空，3：来晚了)
	private TimeCount timeCount;

	/**
	 * The system makes the fragment again with the empty constructor; state and envelope then
	 * come back from the arguments Bundle that this constructor fills.
	 */
	public JoyRobFragement() {
	}

	/**
	 * Puts both values into the arguments instead of fields, so a fragment rebuilt through the
	 * empty constructor reads the same values in onCreateView.
	 */
	public JoyRobFragement(int state, PublicRedEnvelope publicRedEnvelope) {
		Bundle args = new Bundle();
		args.putInt("State", state);
		args.putSerializable("PublicRedEnvelope", publicRedEnvelope);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view already has a parent from the earlier attach and can hold only one, so it is
		// detached before being returned again; setup below runs only on the first call.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			state = getArguments().getInt("State");
			publicRedEnvelope = (PublicRedEnvelope) getArguments().getSerializable("PublicRedEnvelope");
			view = inflater.inflate(R.layout.joy_rob_fragement, null);
			initView(view);
			stateSetView();
			initData();
		}
		return view;

	}

	/**
	 * The 10000 ms total with a 1000 ms step matches the 10000 ms wait in getRobRedEnvelopeThread
	 * before the grab request.
	 */
	private void initData() {
		// 抢红包倒计时
		timeCount = new TimeCount(10000, 1000, btnRob, "抢红包");
	}

	private void initView(View view) {
		lltCloseBtn = (LinearLayout) view
				.findViewById(R.id.joyRobFragement_lltCloseBtn);
		lltOpenBtn = (LinearLayout) view
				.findViewById(R.id.joyRobFragement_lltOpenBtn);
		lltOpenInfo = (LinearLayout) view
				.findViewById(R.id.joyRobFragement_lltOpenInfo);
		btnExolain = (Button) view.findViewById(R.id.joyRobFragement_btnExolain);
		btnExolain.setOnClickListener(viewClick);
		btnMoney1 = (Button) view.findViewById(R.id.joyRobFragement_btnMoney1);
		btnMoney2 = (Button) view.findViewById(R.id.joyRobFragement_btnMoney2);
		btnMoney3 = (Button) view.findViewById(R.id.joyRobFragement_btnMoney3);
		tvMoneyNum = (TextView) view.findViewById(R.id.joyRobFragement_tvMoneyNum);
		tvPeopleNum = (TextView) view
				.findViewById(R.id.joyRobFragement_tvPeopleNum);
		// The first amount is shown unformatted; poolMoneyHandler later rewrites it with two
		// decimals.
		tvMoneyNum.setText("剩余红钻：" + publicRedEnvelope.getrestCoin() + "枚");
		btnRob = (Button) view.findViewById(R.id.joyRobFragement_btnRob);
		btnRob.setOnClickListener(viewClick);
		btnSee = (Button) view.findViewById(R.id.joyRobFragement_btnSee);
		btnSee.setOnClickListener(viewClick);
		btnSendRed = (Button) view.findViewById(R.id.joyRobFragement_btnSendRed);
		btnSendRed.setOnClickListener(viewClick);
		// Replaced by a new dialog on each requestCanRob, so every dismiss acts on the latest one.
		progressDialog = UIUtil.createLoadingDialog(getActivity(), "正在加载...");

	}

	/**
	 * State 1 shows the opened pool with the rob button disabled, state 2 shows it with the button
	 * enabled, anything else shows the closed layout with the button enabled.
	 */
	private void stateSetView() {
		if (state == 1) {
			lltCloseBtn.setVisibility(View.GONE);
			lltOpenBtn.setVisibility(View.VISIBLE);
			lltOpenInfo.setVisibility(View.VISIBLE);
			btnRob.setClickable(false);
			btnRob.setEnabled(false);
		} else if (state == 2) {
			lltCloseBtn.setVisibility(View.GONE);
			lltOpenBtn.setVisibility(View.VISIBLE);
			lltOpenInfo.setVisibility(View.VISIBLE);
			btnRob.setClickable(true);
			btnRob.setEnabled(true);
		} else {
			lltCloseBtn.setVisibility(View.VISIBLE);
			lltOpenBtn.setVisibility(View.GONE);
			lltOpenInfo.setVisibility(View.GONE);
			btnRob.setClickable(true);
			btnRob.setEnabled(true);
		}
	}

	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.joyRobFragement_btnRob:// 抢红包
				// The countdown starts before the eligibility answer arrives, so it also runs when
				// the server refuses.
				timeCount.start();// 开始抢红包倒计时
				requestCanRob();
				break;
			case R.id.joyRobFragement_btnSendRed:// 赠送红包给欢乐派
				Intent intent = new Intent(getActivity(),
						SendRedEnvelopeToPool.class);
				startActivity(intent);
				break;
			case R.id.joyRobFragement_btnSee:// 查看中奖名单
				Intent intnet = new Intent(getActivity(), WinningRecord.class);
				startActivity(intnet);
				break;
			case R.id.joyRobFragement_btnExolain:// 规则说明
				Intent it = new Intent(getActivity(), AwardDescription.class);
				startActivity(it);
				break;
			}

		}
	};

	public void requestRobRedEnvelope() {
		TaskUtil.submit(new getRobRedEnvelopeThread());
	}

	/**
	 * The ten-second sleep runs on a pool thread; an interruption is only logged and the request
	 * goes out at once.
	 */
	class getRobRedEnvelopeThread implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getRobRedEnvelope();
		}
	}

	private void getRobRedEnvelope() {
		// The screen may have been left during the wait; then there is nothing to grab for.
		if (getActivity() == null) {
			return;
		}
		String response = reqBakColation.readContentFromGet(
				ApiUtil.formatUrl(getActivity(),
						R.string.get_grab_red_envelope, publicRedEnvelope.getid()),
				getActivity());
		// A null or empty reply sends 120, which still re-enables the button, closes the dialog
		// and refreshes the pool.
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObj = new JSONObject(response)
						.getJSONObject("body");
				// Any missing key in body throws JSONException and ends in message 120 instead of
				// 110.
				grapInfo = new GrapInfo();
				grapInfo.setid(jsonObj.getInt("id"));
				grapInfo.setuserId(jsonObj.getInt("userId"));
				grapInfo.setnickName(jsonObj.getString("nickName"));
				grapInfo.setpoolRedEvenlopeId(jsonObj
						.getInt("poolRedEvenlopeId"));
				grapInfo.setcoin((float) jsonObj.getDouble("coin"));
				grapInfo.setcoinType(jsonObj.getInt("coinType"));
				grapInfo.setgrapTime(jsonObj.getInt("grapTime"));
				// Sent only after grapInfo is fully set, since handler passes that field to the
				// result screen.
				Message m = handler.obtainMessage(110);
				handler.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
				// 解析失败时同样恢复按钮并关闭加载框
				Message m = handler.obtainMessage(120);
				handler.sendMessage(m);
			}
		} else {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A screen left meanwhile gets nothing.
			if (getActivity() == null) {
				return;
			}
			// Re-enables the button that canRobHandler disabled for case 0, whatever the outcome.
			btnRob.setEnabled(true);
			btnRob.setClickable(true);
			switch (msg.what) {
			case 110:
				// Flags the other page to reload before the result screen opens.
				FragmentPage3.mustRefresh = true;
				Intent intnet = new Intent(getActivity(), RobResult.class);
				intnet.putExtra("GrapInfo", grapInfo);
				startActivity(intnet);
				break;
			case 120:
				break;
			}
			progressDialog.dismiss();
			requestPoolMoney();
		}
	};

	public void requestCanRob() {
		// A fresh dialog per attempt; the handlers close whichever instance is current.
		progressDialog = UIUtil.createLoadingDialog(getActivity(), "正在努力...");
		progressDialog.show();
		TaskUtil.submit(new getCanRobThread());
	}

	class getCanRobThread implements Runnable {

		@Override
		public void run() {
			getCanRob();
		}
	}

	private void getCanRob() {
		String response = reqBakColation.readContentFromGet(
				ApiUtil.formatUrl(getActivity(), R.string.get_can_rob,
						publicRedEnvelope.getid()), getActivity());
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				// For example {"success":true,"body":null} gives grabState 0, while
				// {"success":false,"body":{"grapable":2}} gives 2; a reply without success, or
				// with a non-null body lacking grapable, throws and sends 120.
				boolean state = new JSONObject(response).getBoolean("success");
				if (state && new JSONObject(response).isNull("body")) {
					// 返回结果body内容为空正常情况(可抢)
					grabState = 0;
					Message m = canRobHandler.obtainMessage(110);
					canRobHandler.sendMessage(m);
				} else {
					// 非正常情况（不可抢）
					grabState = new JSONObject(response)
							.getJSONObject("body").getInt("grapable");
					Message m = canRobHandler.obtainMessage(110);
					canRobHandler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// 解析失败时关闭加载框
				Message m = canRobHandler.obtainMessage(120);
				canRobHandler.sendMessage(m);
			}
		} else {
			Message m = canRobHandler.obtainMessage(120);
			canRobHandler.sendMessage(m);
		}
	}

	Handler canRobHandler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				switch (grabState) {
				case 0:// (0:未抢过并且红包池没有被抢空)
					// Disabled for the ten-second wait; the loading dialog stays open until
					// handler closes it.
					btnRob.setEnabled(false);
					btnRob.setClickable(false);
					requestRobRedEnvelope();
					break;
				case 1:// (1：你没有可用资格)
					UIUtil.toastShow(getActivity(), "您的资格用完了");
					progressDialog.dismiss();
					break;
				case 2:// (2：红包池已被抢空)
					UIUtil.toastShow(getActivity(), "来晚了，红包抢完了");
					progressDialog.dismiss();
					break;
				case 3:// (3：来晚了)
					UIUtil.toastShow(getActivity(), "来晚了，红包已过期");
					progressDialog.dismiss();
					break;
				default:
					break;
				}
				break;
			case 120:
				progressDialog.dismiss();
				break;
			}
		}
	};

	public void requestPoolMoney() {
		TaskUtil.submit(new getPoolMoneyThread());
	}

	class getPoolMoneyThread implements Runnable {

		@Override
		public void run() {
			getPoolMoney();
		}
	}

	private void getPoolMoney() {
		String response = reqBakColation.readContentFromGet(
				ApiUtil.formatUrl(getActivity(),
						R.string.get_pool_have_money, publicRedEnvelope.getid()),
				getActivity());
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				// Updated on the worker thread before the message is sent, so poolMoneyHandler
				// reads the new value.
				publicRedEnvelope.setrestCoin((float) new JSONObject(response)
						.getJSONObject("body").getDouble("restCoin"));
				Message m = poolMoneyHandler.obtainMessage(110);
				poolMoneyHandler.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Message m = poolMoneyHandler.obtainMessage(120);
			poolMoneyHandler.sendMessage(m);
		}
	}

	Handler poolMoneyHandler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				if (publicRedEnvelope != null) {
					// "##0.00" always prints two decimals without grouping, e.g. 1234.5 becomes
					// "1234.50".
					DecimalFormat fnum = new DecimalFormat("##0.00");
					tvMoneyNum.setText("剩余红钻："
							+ fnum.format(publicRedEnvelope.getrestCoin()) + "枚");
				}
				break;
			case 120:
				break;
			}
			// Runs for both 110 and 120, closing the dialog after the refresh.
			progressDialog.dismiss();
		}
	};
}
