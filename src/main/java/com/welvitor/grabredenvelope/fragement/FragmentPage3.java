/*
 * Shows the signed-in user's profile page: nickname, account name, avatar, red-diamond and point
 * balances, and the current privacy level, with rows that open other screens. Three requests are
 * handed to TaskUtil.submit. Each one fetches JSON, stores the parsed result in a field, and posts
 * what 110 on success or 120 on an empty response to its own Handler. Each Handler then updates
 * the views on the thread it was created with, so the fetch code never touches widgets directly.
 * The wallet, its two balance views and the refresh flags are static, so one parsed wallet is
 * shared by every instance.
 */
package com.welvitor.grabredenvelope.fragement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.activity.BindEmail;
import com.welvitor.grabredenvelope.activity.JoyRob;
import com.welvitor.grabredenvelope.activity.MemberCenter;
import com.welvitor.grabredenvelope.activity.MyBlog;
import com.welvitor.grabredenvelope.activity.MyDetailedInfo;
import com.welvitor.grabredenvelope.activity.PrivacySettings;
import com.welvitor.grabredenvelope.activity.QrCodeExtension;
import com.welvitor.grabredenvelope.activity.Recharge;
import com.welvitor.grabredenvelope.activity.Setting;
import com.welvitor.grabredenvelope.bean.ShowBtn;
import com.welvitor.grabredenvelope.bean.Wallet;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All clickable rows and the user button share the single viewClick listener, which dispatches on
 * the view id.
 */
public class FragmentPage3 extends Fragment {
	private View view;
	private RelativeLayout rltWriteBlog, rltPrivacySettings, rltGoldCoin,
			rltVIP, rltSetting, rltRedPacket, rltQrCode,rltWarning;
	private Button btnUserInfo;
	/**
	 * These are static so the static setViewValue can write to them; they hold whichever
	 * instance's views initView bound last.
	 */
	private static TextView tvGoldCoinNum, tvRedCoinNum;
	private TextView tvUserName, tvNickName;
	private TextView ivTextPrivacySettings;
	private ImageLoader mImageLoader;
	private LinearLayout lltModifyEmail;
	/**
	 * When true, onResume ignores the cached wallet and fetches again; the money handler sets it
	 * back to false after a successful parse.
	 */
	public static boolean mustRefresh = false;
	/**
	 * Holds the last parsed balance response and stays null until the first successful fetch, so
	 * onResume fetches in that case.
	 */
	public static Wallet wallet;
	/**
	 * Checked and cleared in onResume, so the name and avatar are reloaded once per request.
	 */
	public static boolean mustRefreshUserInfo = false;// 是否刷新昵称 头像
	private ImageView ivPhoto;
	/**
	 * Filled by postShowBtn and read in showBtnHandler; it stays null if the response was empty,
	 * and then both rows stay visible.
	 */
	private ShowBtn showBtn;
	private ReqBakColation reqBakColation = new ReqBakColation();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// A view may have only one parent, so a kept view is detached from its old container
		// before it is returned again; adding it while still attached would throw.
		if (view != null) {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_page3, null);
			initView(view);
			// These two requests run only when the view is first inflated; balances are fetched
			// from onResume instead, which runs each time the fragment is shown.
			requestShowBtn();
			requestMyPrivateSetting();
		}
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not requestCode. Any result with code 211 is read as a
		// privacy level from the int extra "State"; if the extra is absent, -1 is passed and the
		// label keeps its text.
		if (resultCode == 211) {
			setPrivacyResult(data.getIntExtra("State", -1));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A cached wallet is shown at once unless mustRefresh is set. Otherwise, including the
		// first time when wallet is null, a fetch starts and the labels change when its message
		// arrives.
		if (wallet != null && !mustRefresh)
			setViewValue();
		else
			requestMyMoney();

		if (mustRefreshUserInfo) {
			mustRefreshUserInfo = false;
			setUserInfo();
		}
		// The warning row shows whenever the stored email fails StringUtil.isEmail, so it
		// reappears on each resume until a valid address is bound.
		if(StringUtil.isEmail(Common.USER.getemail())){
			rltWarning.setVisibility(View.GONE);
		}else{
			rltWarning.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up the widgets and hooks the clickable ones to viewClick; ivPhoto is bound later, in
	 * setUserInfo.
	 */
	private void initView(View view) {
		mImageLoader = ImageLoader.getInstance();
		rltWriteBlog = (RelativeLayout) view
				.findViewById(R.id.fp3_rltWriteBlog);
		rltWriteBlog.setOnClickListener(viewClick);
		rltPrivacySettings = (RelativeLayout) view
				.findViewById(R.id.fp3_rltPrivacySettings);
		rltPrivacySettings.setOnClickListener(viewClick);
		rltGoldCoin = (RelativeLayout) view.findViewById(R.id.fp3_rltGoldCoin);
		rltGoldCoin.setOnClickListener(viewClick);
		rltVIP = (RelativeLayout) view.findViewById(R.id.fp3_rltVIP);
		rltVIP.setOnClickListener(viewClick);
		rltSetting = (RelativeLayout) view.findViewById(R.id.fp3_rltSetting);
		rltSetting.setOnClickListener(viewClick);
		rltRedPacket = (RelativeLayout) view
				.findViewById(R.id.fp3_rltRedPacket);
		rltRedPacket.setOnClickListener(viewClick);
		rltQrCode = (RelativeLayout) view.findViewById(R.id.fp3_rltQrCode);
		rltQrCode.setOnClickListener(viewClick);

		btnUserInfo = (Button) view.findViewById(R.id.fp3_btnUserInfo);
		btnUserInfo.setOnClickListener(viewClick);

		tvRedCoinNum = (TextView) view.findViewById(R.id.fp3_tvRedCoinNum);
		tvGoldCoinNum = (TextView) view.findViewById(R.id.fp3_tvGoldCoinNum);
		tvNickName = (TextView) view.findViewById(R.id.fp3_tvNickName);
		tvUserName = (TextView) view.findViewById(R.id.fp3_tvUserName);
		lltModifyEmail = (LinearLayout) view
				.findViewById(R.id.fp3_lltModifyEmail);
		lltModifyEmail.setOnClickListener(viewClick);
		rltWarning = (RelativeLayout)view.findViewById(R.id.fp3_rltWarning);
		ivTextPrivacySettings = (TextView) view
				.findViewById(R.id.fp3_ivTextPrivacySettings);
		setUserInfo();
	}

	private void setUserInfo() {
		// The nickname is compared with the literal text "null", so a nickname stored as that
		// string shows the default member label instead.
		tvNickName.setText(UserUtil.getNickName(getActivity()).equals("null") ? "脉钻会员"
				: UserUtil.getNickName(getActivity()));
		tvUserName.setText("账号：" + UserUtil.getUserName(getActivity()));
		ivPhoto = (ImageView) view.findViewById(R.id.fp3_ivPhoto);
		// The avatar path from Common.USER is appended to a fixed host. The default photo is set
		// when loading starts and again on failure, so a bad path leaves the placeholder in place.
		mImageLoader.displayImage("http://img.sample-host.example" + Common.USER.getavtor(),
				ivPhoto, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						((ImageView) view)
								.setImageResource(R.drawable.photo_default);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						((ImageView) view)
								.setImageResource(R.drawable.photo_default);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.fp3_btnUserInfo:
					Intent infoIntent = new Intent(getActivity(),
							MyDetailedInfo.class);
					startActivity(infoIntent);
					break;

				case R.id.fp3_rltWriteBlog:
					Intent blogIntent = new Intent(getActivity(), MyBlog.class);
					startActivity(blogIntent);
					break;
				case R.id.fp3_lltModifyEmail:
					Intent emailIntent = new Intent(getActivity(),
							BindEmail.class);
					startActivity(emailIntent);
					break;
				case R.id.fp3_rltPrivacySettings:
					Intent privacyIntent = new Intent(getActivity(),
							PrivacySettings.class);
					// Started for a result so onActivityResult can update the privacy label on
					// return; every other row uses a plain startActivity.
					startActivityForResult(privacyIntent, 201);
					break;
				case R.id.fp3_rltGoldCoin:
					Intent rechargeIntent = new Intent(getActivity(), Recharge.class);
					startActivity(rechargeIntent);
					break;
				case R.id.fp3_rltVIP:
					Intent memberIntent = new Intent(getActivity(),
							MemberCenter.class);
					startActivity(memberIntent);
					break;
				case R.id.fp3_rltSetting:
					Intent settingIntent = new Intent(getActivity(), Setting.class);
					startActivity(settingIntent);
					break;
				case R.id.fp3_rltRedPacket:
					Intent intent = new Intent(getActivity(), JoyRob.class);
					startActivity(intent);
					break;
				case R.id.fp3_rltQrCode:
					Intent intentQRCode = new Intent(getActivity(), QrCodeExtension.class);
					startActivity(intentQRCode);
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Receives the wallet fetch outcome. Only what 110 updates the labels; the 120 sent for an
	 * empty response falls to default and leaves the previous balances shown.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 110:
					mustRefresh = false;
					setViewValue();
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Does nothing until both views are bound and a wallet exists. The float values are
	 * concatenated, so a redCoin of 12 shows as "12.0 红钻".
	 */
	public static void setViewValue() {
		if ((null != tvRedCoinNum) && (null != tvGoldCoinNum) && (null != wallet)) {
			tvRedCoinNum.setText(wallet.getredCoin() + " 红钻");
			tvGoldCoinNum.setText(wallet.getgoldCoin() + " 积分");
		}
	}

	class getMyMoneyThread implements Runnable {
		@Override
		public void run() {
			getMyMoney();
		}
	}

	/**
	 * Hands the wallet fetch to TaskUtil.submit; its result reaches the views only through
	 * handler.
	 */
	public void requestMyMoney() {
		TaskUtil.submit(new getMyMoneyThread());
	}

	/**
	 * Reads the response's "body" object into a new static wallet. Every amount is cast to float
	 * except minRedcoin, memberRedcoin and vipRedcoin, which are read as ints.
	 */
	private void getMyMoney() {
		String response = reqBakColation.readContentFromGet(
				ApiUtil.formatUrl(getActivity() ,R.string.get_my_money), getActivity());
		if (!(response == null) && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObj = new JSONObject(response)
						.getJSONObject("body");
				// The cached wallet is replaced before parsing, so a JSONException on a later key
				// leaves a partly filled wallet and sends no message.
				wallet = new Wallet();
				wallet.setgoldCoin((float) jsonObj.getDouble("goldCoin"));
				wallet.setredCoin((float) jsonObj.getDouble("redCoin"));
				wallet.setvirtualCoin((float) jsonObj.getDouble("virtualCoin"));
				wallet.setfirstGoldCoin((float) jsonObj
						.getDouble("firstGoldCoin"));
				wallet.setsecondGoldCoin((float) jsonObj
						.getDouble("secondGoldCoin"));
				wallet.setthirdGoldCoin((float) jsonObj
						.getDouble("thirdGoldCoin"));
				wallet.setfirstRedCoin((float) jsonObj
						.getDouble("firstRedCoin"));
				wallet.setsecondRedCoin((float) jsonObj
						.getDouble("secondRedCoin"));
				wallet.setthirdRedCoin((float) jsonObj
						.getDouble("thirdRedCoin"));
				wallet.setfirstVirtualCoin((float) jsonObj
						.getDouble("firstVirtualCoin"));
				wallet.setsecondVirtualCoin((float) jsonObj
						.getDouble("secondVirtualCoin"));
				wallet.setthirdVirtualCoin((float) jsonObj
						.getDouble("thirdVirtualCoin"));
				wallet.setMinRedcoin(jsonObj.getInt("minRedcoin"));
				wallet.setVirtualRate((float) jsonObj.getDouble("virtualRate"));
				wallet.setMemberRedcoin(jsonObj.getInt("memberRedcoin"));
				wallet.setVipRedcoin(jsonObj.getInt("vipRedcoin"));

				// The message goes through the handler because setViewValue writes to views, while
				// this method runs inside the submitted task.
				Message m = handler.obtainMessage(110);
				handler.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}

	/**
	 * Hides the red-packet row when grab_red_pool is 1 and the VIP row when user_upgrade is 1; any
	 * other value, or a 120 message, leaves both rows visible.
	 */
	Handler showBtnHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 110:
					if (showBtn != null) {
						if (showBtn.getGrabRedPool() == 1) {
							rltRedPacket.setVisibility(View.GONE);
						}
						if (showBtn.getUserUpgrade() == 1) {
							rltVIP.setVisibility(View.GONE);
						}
					}
					break;
				default:
					break;
			}
		};
	};

	class getMyPrivateSettingThread implements Runnable {
		@Override
		public void run() {
			getMyPrivateSetting();
		}
	}

	public void requestMyPrivateSetting() {
		TaskUtil.submit(new getMyPrivateSettingThread());
	}

	/**
	 * Here "body" is a single int privacy level, sent as the message object and unboxed in
	 * privateSettingHandler.
	 */
	private void getMyPrivateSetting() {
		String response = reqBakColation.readContentFromGet(
				ApiUtil.formatUrl(getActivity() ,R.string.get_my_private_setting), getActivity());
		if (!(response == null) && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				Message m = privateSettingHandler.obtainMessage(110,
						jsonObj.getInt("body"));
				privateSettingHandler.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Message m = privateSettingHandler.obtainMessage(120);
			privateSettingHandler.sendMessage(m);
		}
	}

	Handler privateSettingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 110:
					setPrivacyResult((Integer) msg.obj);
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Maps levels 0 to 3 to their labels; for example, a body of 2 shows "只对好友可见". Any other
	 * value, such as -1 from a missing extra, leaves the current text.
	 */
	private void setPrivacyResult(int check) {
		switch (check) {
			case 0:
				ivTextPrivacySettings.setText("所有人可见");
				break;
			case 1:
				ivTextPrivacySettings.setText("不出现在附近");
				break;
			case 2:
				ivTextPrivacySettings.setText("只对好友可见");
				break;
			case 3:
				ivTextPrivacySettings.setText("屏蔽所有人");
				break;
			default:
				break;
		}
	}

	class getShowBtnThread implements Runnable {
		@Override
		public void run() {
			postShowBtn();
		}
	}

	public void requestShowBtn() {
		TaskUtil.submit(new getShowBtnThread());
	}

	/**
	 * POSTs the client info from getPostParameters and parses four int flags from "body";
	 * showBtnHandler reads only grab_red_pool and user_upgrade.
	 */
	private void postShowBtn() {
		String response = reqBakColation.readContentFromPost(
				ApiUtil.formatUrl(getActivity() ,R.string.post_show_btn),
				getPostParameters(), getActivity());

		if (!(response == null) && !response.equalsIgnoreCase("")) {
			try {
				// showBtn is assigned before parsing, so a failed parse leaves a non-null object
				// with default flags, sends no message, and hides no row.
				showBtn = new ShowBtn();

				JSONObject jsonOject = new JSONObject(response)
						.getJSONObject("body");
				showBtn.setWalletTag(jsonOject.getInt("wallet_tag"));
				showBtn.setGrabRedUser(jsonOject.getInt("grab_red_user"));
				showBtn.setGrabRedPool(jsonOject.getInt("grab_red_pool"));
				showBtn.setUserUpgrade(jsonOject.getInt("user_upgrade"));

				Message m = showBtnHandler.obtainMessage(110);
				showBtnHandler.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Message m = showBtnHandler.obtainMessage(120);
			showBtnHandler.sendMessage(m);
		}
	}

	/**
	 * Builds the request body from the app version name, a fixed app name, the OS name and the SDK
	 * level as a string. On a JSONException the stack trace is printed and the keys already added
	 * are still sent.
	 */
	private String getPostParameters() {
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("app_version",
					Common.getLocalVersionName(getActivity()));
			parameters.put("app_name", "maizuan");
			parameters.put("opsystem", "android");
			parameters.put("opsystem_version", Common.getAndroidSDKVersion()
					+ "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parameters.toString();
	}

}
