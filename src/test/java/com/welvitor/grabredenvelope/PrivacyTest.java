/*
 * Tests privacy mode on the Me tab and paid privacy, where a friend pays the owner to see more
 * details. Phone, from MessagesTest, supplies each user's name, id and mobile number, plus server
 * calls made as that user. meTab signs a user in, builds a new MainActivity and opens its third
 * tab. next polls until the activity has started another screen, because those starts come after
 * background work answers. Each screen's result is handed back with receiveResult, since
 * Robolectric does not route it.
 */
package com.welvitor.grabredenvelope;

import static com.welvitor.grabredenvelope.MessagesTest.PASSWORD;
import static com.welvitor.grabredenvelope.MessagesTest.PAY_PASSWORD;
import static com.welvitor.grabredenvelope.TestSupport.click;
import static com.welvitor.grabredenvelope.TestSupport.text;
import static com.welvitor.grabredenvelope.TestSupport.toast;
import static com.welvitor.grabredenvelope.TestSupport.type;
import static com.welvitor.grabredenvelope.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.welvitor.grabredenvelope.MessagesTest.Phone;
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.activity.PrivacySettings;
import com.welvitor.grabredenvelope.activity.SeeMoreDialog;
import com.welvitor.grabredenvelope.activity.SettingPrivatyMoney;
import com.welvitor.grabredenvelope.activity.UserDetailedInfo;
import com.welvitor.grabredenvelope.activity.UserInfo;
import com.welvitor.grabredenvelope.util.UserUtil;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Privacy mode, and the paid privacy a friend pays to see more. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

	/**
	 * The label must change once PrivacySettings returns its result. A new Me tab built later must
	 * show the saved mode, which proves it was stored on the server.
	 */
	@Test
	public void privacyModeShownOnMeTab() throws Exception {
		Phone me = new Phone("mode");
		Activity main = meTab(me);
		until(() -> text(main, R.id.fp3_ivTextPrivacySettings).equals("所有人可见"));
		click(main, R.id.fp3_rltPrivacySettings);
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity settings = Robolectric.buildActivity(PrivacySettings.class, intent).setup().get();
		// Changes are made only after the loading dialog closes.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(settings, R.id.privacySettings_rltFriendSee);
		until(() -> "设置成功".equals(toast()));
		click(settings, R.id.titleBar_btnBack);
		shadowOf(main).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertEquals("只对好友可见", text(main, R.id.fp3_ivTextPrivacySettings));

		Activity later = meTab(me);
		until(() -> text(later, R.id.fp3_ivTextPrivacySettings).equals("只对好友可见"));
	}

	/**
	 * The friend starts with 20 red coins and pays the owner's price of 3, which leaves 20 - 3 =
	 * 17.
	 */
	@Test
	public void friendPaysToSeePaidPrivacy() throws Exception {
		Phone owner = new Phone("owner");
		Phone friend = new Phone("payer");
		MessagesTest.befriend(friend, owner);
		MessagesTest.fund(friend, 20);
		TestSupport.signIn(owner.name, PASSWORD);
		Activity price = Robolectric.buildActivity(SettingPrivatyMoney.class).setup().get();
		until(() -> text(price, R.id.settingPrivatyMoney_etMoney).equals("0.0"));
		// Saving with only "." typed is refused with the enter-amount toast.
		type(price, R.id.settingPrivatyMoney_etMoney, ".");
		// Phone and QQ are the items chosen here, and these are the ones the details screen shows
		// after payment, while email and birthday stay hidden.
		click(price, R.id.settingPrivatyMoney_lltPhone);
		click(price, R.id.settingPrivatyMoney_lltQQ);
		click(price, R.id.titleBarTwoBtn_btnRight);
		assertEquals("请输入红钻数量", toast());
		type(price, R.id.settingPrivatyMoney_etMoney, "3");
		Locale locale = Locale.getDefault();
		// The default locale is switched while saving 3 and restored in finally, so other tests
		// keep the original. The price must still come out as "3.0" in the payment dialog.
		Locale.setDefault(Locale.GERMANY); // a phone whose numbers read 3,00
		try {
			click(price, R.id.titleBarTwoBtn_btnRight);
			until(() -> "设置成功".equals(toast()));
		} finally {
			Locale.setDefault(locale);
		}

		TestSupport.signIn(friend.name, PASSWORD);
		Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity's setup loads the friend list, and UserInfo is opened only once the owner
		// counts as a friend.
		until(() -> UserUtil.isFriend(owner.id));
		Activity info = Robolectric.buildActivity(UserInfo.class, new Intent().putExtra("UserId", owner.id)).setup().get();
		until(() -> text(info, R.id.userInfo_tvUserName).equals(owner.name));
		click(info, R.id.userInfo_tvMore);
		Intent pay = next(info);
		Activity dialog = Robolectric.buildActivity(SeeMoreDialog.class, pay).setup().get();
		assertTrue(text(dialog, R.id.seeMoreDialog_tvContent).startsWith("给ta发送3.0红钻红包"));
		click(dialog, R.id.seeMoreDialog_btnSubmit);
		MessagesTest.enterPayPassword(dialog, PAY_PASSWORD);
		until(dialog::isFinishing);
		assertEquals("发红包成功", toast());
		TestSupport.assertNotInUrls(PAY_PASSWORD);
		shadowOf(info).receiveResult(pay, shadowOf(dialog).getResultCode(), null);
		Activity details = Robolectric.buildActivity(UserDetailedInfo.class, next(info)).setup().get();
		assertEquals(owner.mobile, text(details, R.id.userDetailedInfo_tvPhone));
		assertEquals(View.VISIBLE, details.findViewById(R.id.userDetailedInfo_lltQQ).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.userDetailedInfo_lltEmail).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.userDetailedInfo_lltBirthday).getVisibility());

		// After paying once, "more" opens the details directly, with no payment dialog.
		click(info, R.id.userInfo_tvMore);
		assertEquals(UserDetailedInfo.class.getName(), next(info).getComponent().getClassName());
		assertEquals(17.0, friend.get(R.string.get_my_money).getJSONObject("body").getDouble("redCoin"), 0.001);
		// The newest message for the owner is the payment, saved with messageType 1.
		JSONObject envelope = owner.get(R.string.get_message, 1).getJSONArray("body").getJSONObject(0);
		assertEquals(1, envelope.getInt("messageType"));
	}

	/**
	 * Builds a new MainActivity on every call, so each Me tab loads its state afresh.
	 */
	private static Activity meTab(Phone me) {
		TestSupport.signIn(me.name, PASSWORD);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.main_lltTab)).getChildAt(2).performClick();
		return main;
	}

	/** The screen the activity opens next, once its worker has answered. */
	private static Intent next(Activity activity) {
		// The one-element array lets the lambda keep the intent it took. getNextStartedActivity
		// removes the intent from the queue, so each poll both checks for it and takes it.
		Intent[] next = {null};
		until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
