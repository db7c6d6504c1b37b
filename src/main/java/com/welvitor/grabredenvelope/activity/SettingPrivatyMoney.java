/*
 * Lets the user set a red-coin price, capped at 10, and choose which of seven profile fields it
 * covers, loading and saving both through the server. onCreate builds the views and starts a GET
 * through TaskUtil; getSeePrivateMoney fills privacyItem and signals handler, which paints the
 * screen with setViewValue. Row clicks flip flags in that same privacyItem. Save runs isOK, then
 * postSetMoneyForPrivate posts the JSON built by getPostParameters and reports through
 * saveHandler. Both handlers close the shared progressDialog that the request methods open.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.PrivacyItem;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPrivatyMoney extends Activity {
	private LinearLayout btnBack;
	private TextView tvTitle;
	private Button btnRight;
	private LinearLayout lltPhone;
	private ImageView ivPhone;
	private LinearLayout lltMaritalStatus;
	private ImageView ivMaritalStatus;
	private LinearLayout lltAddress;
	private ImageView ivAddress;
	private LinearLayout lltEmail;
	private ImageView ivEmail;
	private LinearLayout lltBirthday;
	private ImageView ivBirthday;
	private LinearLayout lltQQ;
	private ImageView ivQQ;
	private LinearLayout lltWeixin;
	private ImageView ivWeixin;
	private EditText etMoney;
	/**
	 * Assigned only in getSeePrivateMoney, after the reply is read; the click cases, setViewValue,
	 * isOK and getPostParameters all read it, so it stays null if loading fails.
	 */
	private PrivacyItem privacyItem;

	/**
	 * Created in initView and shared by load and save: each request method shows it, and each
	 * handler dismisses it on every message it gets.
	 */
	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();

	/**
	 * Back closes the screen, and Save submits only when isOK passes. Each row toggles one
	 * privacyItem flag and swaps its icon, with check_box_down meaning set and check_box_up
	 * meaning cleared, the same mapping setViewValue uses. The marital-status row drives the
	 * affection flag.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBarTwoBtn_btnBack:
				finish();
				break;
			case R.id.titleBarTwoBtn_btnRight:
				if (isOK())
					requestSetMoneyForPrivate();
				break;
			case R.id.settingPrivatyMoney_lltPhone:
				if (privacyItem.ismobile()) {
					privacyItem.setmobile(false);
					ivPhone.setImageResource(R.drawable.check_box_up);
				} else {
					privacyItem.setmobile(true);
					ivPhone.setImageResource(R.drawable.check_box_down);
				}
				break;
			case R.id.settingPrivatyMoney_lltMaritalStatus:
				if (privacyItem.isAffection()) {
					privacyItem.setAffection(false);
					ivMaritalStatus.setImageResource(R.drawable.check_box_up);
				} else {
					privacyItem.setAffection(true);
					ivMaritalStatus.setImageResource(R.drawable.check_box_down);
				}
				break;
			case R.id.settingPrivatyMoney_lltAddress:
				if (privacyItem.islocation()) {
					privacyItem.setlocation(false);
					ivAddress.setImageResource(R.drawable.check_box_up);
				} else {
					privacyItem.setlocation(true);
					ivAddress.setImageResource(R.drawable.check_box_down);
				}
				break;
			case R.id.settingPrivatyMoney_lltEmail:
				if (privacyItem.isemail()) {
					privacyItem.setemail(false);
					ivEmail.setImageResource(R.drawable.check_box_up);
				} else {
					privacyItem.setemail(true);
					ivEmail.setImageResource(R.drawable.check_box_down);
				}
				break;
			case R.id.settingPrivatyMoney_lltBirthday:
				if (privacyItem.isbirthday()) {
					privacyItem.setbirthday(false);
					ivBirthday.setImageResource(R.drawable.check_box_up);
				} else {
					privacyItem.setbirthday(true);
					ivBirthday.setImageResource(R.drawable.check_box_down);
				}
				break;
			case R.id.settingPrivatyMoney_lltWeixin:
				if (privacyItem.isWeixin()) {
					privacyItem.setWeixin(false);
					ivWeixin.setImageResource(R.drawable.check_box_up);
				} else {
					privacyItem.setWeixin(true);
					ivWeixin.setImageResource(R.drawable.check_box_down);
				}
				break;
			case R.id.settingPrivatyMoney_lltQQ:
				if (privacyItem.isQq()) {
					privacyItem.setQq(false);
					ivQQ.setImageResource(R.drawable.check_box_up);
				} else {
					privacyItem.setQq(true);
					ivQQ.setImageResource(R.drawable.check_box_down);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Load result sent by getSeePrivateMoney: 110 means privacyItem is filled and is painted onto
	 * the views. 120 means the request or the parse failed, so the screen shows a toast and
	 * closes, since there is nothing to edit.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				setViewValue();
			} else if (120 == msg.what) {
				UIUtil.toastShow(SettingPrivatyMoney.this, "获取隐私设置失败");
				finish();
			}
			progressDialog.dismiss();
		}
	};
	/**
	 * Save result: 110 when the server reports success, 120 when it does not.
	 * The screen stays open in both cases.
	 */
	Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				UIUtil.toastShow(SettingPrivatyMoney.this, "设置成功");
			} else if (120 == msg.what) {
				UIUtil.toastShow(SettingPrivatyMoney.this, "获取隐私设置失败");
			}
			progressDialog.dismiss();
		}
	};

	/**
	 * initView must run before requestSeePrivateMoney, because that call shows progressDialog,
	 * which initView creates.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_privaty_money);
		initTitleBar();
		initView();
		requestSeePrivateMoney();
	}
	
	/**
	 * Touch events, pause and resume are passed to Bugtags before the normal handling.
	 */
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

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBarTwoBtn_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBarTwoBtn_tvTitle);
		tvTitle.setText("设置隐私费用");
		btnRight = (Button) findViewById(R.id.titleBarTwoBtn_btnRight);
		btnRight.setText("保存");
		btnRight.setOnClickListener(viewClick);
	}

	private void initView() {
		etMoney = (EditText) findViewById(R.id.settingPrivatyMoney_etMoney);
		lltPhone = (LinearLayout) findViewById(R.id.settingPrivatyMoney_lltPhone);
		lltPhone.setOnClickListener(viewClick);
		ivPhone = (ImageView) findViewById(R.id.settingPrivatyMoney_ivPhone);
		lltMaritalStatus = (LinearLayout) findViewById(R.id.settingPrivatyMoney_lltMaritalStatus);
		lltMaritalStatus.setOnClickListener(viewClick);
		ivMaritalStatus = (ImageView) findViewById(R.id.settingPrivatyMoney_ivMaritalStatus);
		lltAddress = (LinearLayout) findViewById(R.id.settingPrivatyMoney_lltAddress);
		lltAddress.setOnClickListener(viewClick);
		ivAddress = (ImageView) findViewById(R.id.settingPrivatyMoney_ivAddress);
		lltEmail = (LinearLayout) findViewById(R.id.settingPrivatyMoney_lltEmail);
		lltEmail.setOnClickListener(viewClick);
		ivEmail = (ImageView) findViewById(R.id.settingPrivatyMoney_ivEmail);
		lltBirthday = (LinearLayout) findViewById(R.id.settingPrivatyMoney_lltBirthday);
		lltBirthday.setOnClickListener(viewClick);
		ivBirthday = (ImageView) findViewById(R.id.settingPrivatyMoney_ivBirthday);
		lltQQ = (LinearLayout) findViewById(R.id.settingPrivatyMoney_lltQQ);
		lltQQ.setOnClickListener(viewClick);
		ivQQ = (ImageView) findViewById(R.id.settingPrivatyMoney_ivQQ);
		lltWeixin = (LinearLayout) findViewById(R.id.settingPrivatyMoney_lltWeixin);
		lltWeixin.setOnClickListener(viewClick);
		ivWeixin = (ImageView) findViewById(R.id.settingPrivatyMoney_ivWeixin);
		progressDialog = UIUtil.createLoadingDialog(this, "正在加载...");
		// Keeps the price at most 10. For example, typing "12.5" replaces the text with "10". Text
		// that does not parse leaves price at 0, so it is not capped. The setText call re-enters this
		// watcher once, and "10" is not above 10, so it stops there.
		etMoney.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if((start>1)&&(Float.parseFloat(s.toString())>10.0f)){
							
						}
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void afterTextChanged(Editable s) {
						if (s != null) {
							if (!s.equals("")) {
								float price = 0;
								try {
									price = Float.parseFloat(s.toString());
								} catch (NumberFormatException e) {
								}
								// 最多为10
								if (price > 10) {
									etMoney.setText("10");
								}
							}
						}
					}
				});
	}

	/**
	 * Copies privacyItem onto the screen. The price becomes the float's string form, so a redCoin
	 * of 5 shows as "5.0". This setText also runs the price watcher, so a stored value above 10 is
	 * shown as "10".
	 */
	private void setViewValue() {
		etMoney.setText(privacyItem.getRedCoin() + "");
		if (privacyItem.ismobile()) {
			ivPhone.setImageResource(R.drawable.check_box_down);
		} else {
			ivPhone.setImageResource(R.drawable.check_box_up);
		}if (privacyItem.isAffection()) {
			ivMaritalStatus.setImageResource(R.drawable.check_box_down);
		} else {
			ivMaritalStatus.setImageResource(R.drawable.check_box_up);
		}if (privacyItem.islocation()) {
			ivAddress.setImageResource(R.drawable.check_box_down);
		} else {
			ivAddress.setImageResource(R.drawable.check_box_up);
		}if (privacyItem.isemail()) {
			ivEmail.setImageResource(R.drawable.check_box_down);
		} else {
			ivEmail.setImageResource(R.drawable.check_box_up);
		}
		if (privacyItem.isbirthday()) {
			ivBirthday.setImageResource(R.drawable.check_box_down);
		} else {
			ivBirthday.setImageResource(R.drawable.check_box_up);
		}
		if (privacyItem.isQq()) {
			ivQQ.setImageResource(R.drawable.check_box_down);
		} else {
			ivQQ.setImageResource(R.drawable.check_box_up);
		}
		if (privacyItem.isWeixin()) {
			ivWeixin.setImageResource(R.drawable.check_box_down);
		} else {
			ivWeixin.setImageResource(R.drawable.check_box_up);
		}
	}

	/**
	 * Saving needs a price that is a number after trimming, and at least one of the seven shown
	 * flags checked.
	 */
	private boolean isOK() {
		boolean isok = false;
		// The checks run in order and stop at the first failure, so an empty price is reported
		// before a missing flag.
		if (StringUtil.trimSpace(etMoney.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请输入红钻数量");
		} else if (!(privacyItem.ismobile() || privacyItem.isAffection()
				|| privacyItem.islocation() || privacyItem.isemail()
				|| privacyItem.isbirthday() || privacyItem.isQq() || privacyItem
				.isWeixin())) {
			UIUtil.toastShow(this, "至少要勾选一项");
		} else {
			try {
				// The parsed value is discarded; only whether it parses matters. getPostParameters
				// parses the text again and depends on this check having passed.
				Double.parseDouble(etMoney.getText().toString().trim());
				isok = true;
			} catch (NumberFormatException e) {
				UIUtil.toastShow(this, "请输入红钻数量");
			}
		}
		return isok;
	}
	
	/**
	 * Shows the loading dialog, then hands the GET to TaskUtil.submit as a Runnable; the result
	 * comes back only through handler.
	 */
	public void requestSeePrivateMoney() {
		progressDialog.show();
		TaskUtil.submit(new getSeePrivateMoneyThread());
	}

	class getSeePrivateMoneyThread implements Runnable {
		public void run() {
			getSeePrivateMoney();
		}
	}

	/**
	 * A null or empty reply maps to 120. Otherwise the body object must carry redCoin and all
	 * eight boolean keys. getDouble and getBoolean throw JSONException on a missing or wrong-typed
	 * key, and that also maps to 120.
	 */
	private void getSeePrivateMoney() {
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(
				this, R.string.get_see_private_money), this);

		if (response == null || response.equalsIgnoreCase("")) {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		} else {
			try {
				
				JSONObject obj;
				obj = new JSONObject(response);
				JSONObject jsonObj = obj.getJSONObject("body");
				// privacyItem is replaced before 110 is sent, so setViewValue sees the new object.
				// The sex flag is stored here, but no row shows it and getPostParameters does not
				// send it.
				privacyItem = new PrivacyItem();
				privacyItem.setRedCoin((float) jsonObj.getDouble("redCoin"));
				privacyItem.setmobile(jsonObj.getBoolean("mobile"));
				privacyItem.setsex(jsonObj.getBoolean("sex"));
				privacyItem.setlocation(jsonObj.getBoolean("location"));
				privacyItem.setemail(jsonObj.getBoolean("email"));
				privacyItem.setbirthday(jsonObj.getBoolean("birthday"));
				privacyItem.setQq(jsonObj.getBoolean("qq"));
				privacyItem.setWeixin(jsonObj.getBoolean("weixin"));
				privacyItem.setAffection(jsonObj.getBoolean("affection"));
				
				Message m = handler.obtainMessage(110);
				handler.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(120));
			}
		}
	}

	/**
	 * The Save click calls this after isOK passes. It shows the dialog and queues
	 * postSetMoneyForPrivate, whose outcome arrives on saveHandler.
	 */
	public void requestSetMoneyForPrivate() {
		progressDialog.show();
		TaskUtil.submit(new postSetMoneyForPrivateThread());
	}

	class postSetMoneyForPrivateThread implements Runnable {
		public void run() {
			postSetMoneyForPrivate();
		}
	}

	/**
	 * Only the success field of the reply is read, and it picks between 110 and 120 on saveHandler.
	 */
	private void postSetMoneyForPrivate() {
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(
				this, R.string.post_set_money_for_private),
				getPostParameters(), this);
		// A null or empty reply, malformed JSON or a missing success key all end as 120.
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject obj = null;

				obj = new JSONObject(response);
				
				boolean state = obj.getBoolean("success");
				if (state) {
					Message m = saveHandler.obtainMessage(110);
					saveHandler.sendMessage(m);
				} else {
					Message m = saveHandler.obtainMessage(120);
					saveHandler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				saveHandler.sendMessage(saveHandler.obtainMessage(120));
			}
		} else {
			saveHandler.sendMessage(saveHandler.obtainMessage(120));
		}
	}

	/**
	 * Builds the POST body from the price text and the seven flags the rows toggle.
	 */
	private String getPostParameters() {
		JSONObject parameters = new JSONObject();
		try {
			String str = etMoney.getText().toString();
			DecimalFormat myformat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
			// parseDouble throws on text that is not a number; isOK has already checked this
			// before Save reaches here.
			double num = Double.parseDouble(str);
			// Rounds to two decimals by formatting and parsing back. The fixed US locale keeps a
			// '.' separator that parseDouble can read. For example, "3.456" formats to "3.46" and
			// is sent as 3.46, while "5" formats to "5.00" and is sent as 5.0.
			num = Double.parseDouble(myformat.format(num));//保留两位小数
			parameters.put("redCoin", num);
			parameters.put("mobile", privacyItem.ismobile());
			parameters.put("affection", privacyItem.isAffection());
			parameters.put("location", privacyItem.islocation());
			parameters.put("email", privacyItem.isemail());
			parameters.put("birthday", privacyItem.isbirthday());
			parameters.put("qq", privacyItem.isQq());
			parameters.put("weixin", privacyItem.isWeixin());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parameters.toString();
	}
}
