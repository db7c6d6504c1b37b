/*
 * Exercises the wallet screens against the server. Each test signs up a new user and sets the pay
 * password and tops up red diamonds through the same requests the screens make. It then drives one
 * screen and checks both what it shows and the balances the server reports. Screens that open
 * other screens are chained by hand: a started intent is built into the next activity, and that
 * activity's result is fed back with receiveResult so the caller continues. PASSWORD and
 * PAY_PASSWORD stay fixed for the whole class, while mobile is replaced on each signUp.
 */
package com.welvitor.grabredenvelope;

import static com.welvitor.grabredenvelope.TestSupport.call;
import static com.welvitor.grabredenvelope.TestSupport.click;
import static com.welvitor.grabredenvelope.TestSupport.toast;
import static com.welvitor.grabredenvelope.TestSupport.text;
import static com.welvitor.grabredenvelope.TestSupport.type;
import static com.welvitor.grabredenvelope.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.beecloud.BCPay;

import com.welvitor.grabredenvelope.activity.DialogIsTrue;
import com.welvitor.grabredenvelope.activity.Exchange;
import com.welvitor.grabredenvelope.activity.InputPayPassword;
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.activity.MemberCenter;
import com.welvitor.grabredenvelope.activity.NotVIP;
import com.welvitor.grabredenvelope.activity.PayAsVIP;
import com.welvitor.grabredenvelope.activity.Recharge;
import com.welvitor.grabredenvelope.activity.ScreenTransactionRecord;
import com.welvitor.grabredenvelope.activity.SettingPayPassword;
import com.welvitor.grabredenvelope.activity.ToCash;
import com.welvitor.grabredenvelope.activity.ToCash2;
import com.welvitor.grabredenvelope.activity.ToCash3;
import com.welvitor.grabredenvelope.activity.TransactionRecord;
import com.welvitor.grabredenvelope.bean.TradeLog;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.fragement.FragmentPage3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The wallet: balances, pay password, recharge, exchange, cash-out, records and membership. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * Made once when the class loads, so every user created in this class shares the login
	 * password.
	 */
	static final String PASSWORD = TestSupport.unique("pw");
	/**
	 * The last six digits of a clock-made phone number, so 13901234567 gives 234567.
	 */
	static final String PAY_PASSWORD = TestSupport.uniquePhone().substring(5);
	/**
	 * Set by signUp. Code requests and loggedCode both use it, so it must be the number the latest
	 * code was sent to.
	 */
	static String mobile;

	/**
	 * After a 120 diamond recharge, the third tab must show 120 diamonds and zero points. Its VIP
	 * row must open MemberCenter with the same figures. The trailing spaces are part of the shown
	 * text.
	 */
	@Test
	public void walletShownOnMeTabAndMemberCenter() throws Exception {
		signUp();
		setPayPassword();
		recharge(120);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.main_lltTab)).getChildAt(2).performClick();
		until(() -> text(main, R.id.fp3_tvRedCoinNum).equals("120.0 红钻"));
		assertEquals("0.0 积分", text(main, R.id.fp3_tvGoldCoinNum));
		assertEquals(View.VISIBLE, main.findViewById(R.id.fp3_rltVIP).getVisibility());

		main.findViewById(R.id.fp3_rltVIP).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MemberCenter.class.getName(), next.getComponent().getClassName());
		Activity center = Robolectric.buildActivity(MemberCenter.class, next).setup().get();
		until(() -> text(center, R.id.memberCenter_tvRedCoin).equals("120.0 "));
		assertEquals("0.0 ", text(center, R.id.memberCenter_tvVirtualCoin));
	}

	/**
	 * Sets the pay password through the UI: phone, login password, SMS code and new pay password.
	 * A later exchange that uses it proves it was stored, and neither password may appear in a
	 * request URL.
	 */
	@Test
	public void setPayPasswordWithSmsCode() throws Exception {
		signUp();
		Activity setting = Robolectric.buildActivity(SettingPayPassword.class).setup().get();
		type(setting, R.id.settingPayPassword_etPhone, mobile);
		type(setting, R.id.settingPayPassword_etPassword, PASSWORD);
		click(setting, R.id.settingPayPassword_btnCode);
		// The code is logged only once sending succeeded, so this wait must come before
		// loggedCode.
		until(() -> "验证码发送成功".equals(toast()));
		type(setting, R.id.settingPayPassword_etCode, TestSupport.loggedCode(mobile));
		type(setting, R.id.settingPayPassword_etPayPassword, PAY_PASSWORD);
		click(setting, R.id.settingPayPassword_btnSubmit);
		until(setting::isFinishing);
		assertEquals("设置支付密码成功", toast());

		recharge(100);
		assertNotNull(exchange(100));
		TestSupport.assertNotInUrls(PASSWORD);
		TestSupport.assertNotInUrls(PAY_PASSWORD);
	}

	/**
	 * A recharge whose payment is not confirmed must leave red diamonds at 0. Once BCPay is set to
	 * report success, the same tap credits 100.
	 */
	@Test
	public void rechargeUnpaidFailsThenPaidCredits() throws Exception {
		signUp();
		Activity recharge = Robolectric.buildActivity(Recharge.class).setup().get();
		until(() -> text(recharge, R.id.recharge_tvMyRedCoin).equals("0.0 "));
		// 10000000000 is rejected at once with a toast before any request is made, so the
		// assertion needs no wait.
		type(recharge, R.id.recharge_etMoney, "10000000000");
		click(recharge, R.id.recharge_btnPay);
		assertEquals("充值数量至少是10哟", toast());
		type(recharge, R.id.recharge_etMoney, "100");
		click(recharge, R.id.recharge_rltAliPay);
		click(recharge, R.id.recharge_btnPay);
		until(() -> "系统正在升级中".equals(toast()));
		assertEquals(0.0, money().getDouble("redCoin"), 0);

		// The test result is cleared in finally, so later tests again see unconfirmed payments
		// even if the wait times out.
		BCPay.setTestResult("SUCCESS");
		try {
			click(recharge, R.id.recharge_btnPay);
			until(() -> text(recharge, R.id.recharge_tvMyRedCoin).equals("100.0 "));
		} finally {
			BCPay.setTestResult(null);
		}
		assertEquals(100.0, money().getDouble("redCoin"), 0);
	}

	/**
	 * Covers two cases. With a lapsed session, Exchange cannot load the wallet and a submit is
	 * refused straight away. With the real cookie, 100 of the 200 diamonds become 1000 coins at 1
	 * to 10, leaving 100.
	 */
	@Test
	public void exchangeRedCoinsForVirtualCoins() throws Exception {
		signUp();
		setPayPassword();
		recharge(200);
		// The session lapsed on the server: the wallet cannot be fetched, and a tap on submit is answered.
		String cookie = Common.USER.getCookie();
		Common.USER.setCookie("JSESSIONID=lapsed");
		Activity unloaded = Robolectric.buildActivity(Exchange.class).setup().get();
		until(() -> "请先登录".equals(toast()));
		type(unloaded, R.id.exchange_etMoney, "100");
		click(unloaded, R.id.exchange_btnSubmit);
		assertEquals("获取失败", toast());
		Common.USER.setCookie(cookie);

		Activity exchange = Robolectric.buildActivity(Exchange.class).setup().get();
		// The rate loads from the server. At 1 to 10.0, exchanging 100 diamonds gives 1000.0 B&R
		// coins, which the balances below confirm.
		until(() -> text(exchange, R.id.exchange_tvRate).contains("1红钻=10.0B&R币"));
		type(exchange, R.id.exchange_etMoney, "10000000000");
		click(exchange, R.id.exchange_btnSubmit);
		// The oversized amount is refused synchronously with the amount-rule toast, so no request
		// is made.
		assertEquals("红钻数必须大于等于100并且是10的倍数", toast());
		type(exchange, R.id.exchange_etMoney, "100");
		click(exchange, R.id.exchange_btnSubmit);
		enterPayPassword(exchange);
		until(exchange::isFinishing);
		assertEquals("兑换成功", toast());
		assertEquals(212, shadowOf(exchange).getResultCode());
		assertEquals(100.0, money().getDouble("redCoin"), 0);
		assertEquals(1000.0, money().getDouble("virtualCoin"), 0);
	}

	/**
	 * Cashes out all 1000 coins. Recharge opens ToCash, and ToCash's result makes Recharge open
	 * ToCash2. ToCash2 refuses an oversized amount, accepts 1000 and opens ToCash3, which shows
	 * the account and asks for the pay password.
	 */
	@Test
	public void cashOutVirtualCoins() throws Exception {
		signUp();
		setPayPassword();
		recharge(100);
		exchange(100);
		Activity recharge = Robolectric.buildActivity(Recharge.class).setup().get();
		until(() -> text(recharge, R.id.recharge_tvMyVirtualCoin).equals("1000.0 "));

		click(recharge, R.id.recharge_btnCash);
		Intent toCashIntent = shadowOf(recharge).getNextStartedActivity();
		Activity toCash = Robolectric.buildActivity(ToCash.class, toCashIntent).setup().get();
		click(toCash, R.id.toCash_rltAliPay);
		click(toCash, R.id.toCash_btnSubmit);
		// Recharge starts ToCash2 only after receiving ToCash's result, so this must come before
		// the next getNextStartedActivity.
		shadowOf(recharge).receiveResult(toCashIntent, shadowOf(toCash).getResultCode(), shadowOf(toCash).getResultIntent());

		Intent toCash2Intent = shadowOf(recharge).getNextStartedActivity();
		assertEquals(ToCash2.class.getName(), toCash2Intent.getComponent().getClassName());
		Activity toCash2 = Robolectric.buildActivity(ToCash2.class, toCash2Intent).setup().get();
		type(toCash2, R.id.toCash2_etRealName, "张三");
		type(toCash2, R.id.toCash2_etUserName, "zhangsan@pay.example");
		type(toCash2, R.id.toCash2_etNum, "10000000000");
		click(toCash2, R.id.toCash2_btnPay);
		assertEquals("导出数量至少为1000", toast());
		type(toCash2, R.id.toCash2_etNum, "1000");
		click(toCash2, R.id.toCash2_btnPay);
		Intent toCash3Intent = shadowOf(toCash2).getNextStartedActivity();
		Activity toCash3 = Robolectric.buildActivity(ToCash3.class, toCash3Intent).setup().get();
		assertEquals("支付宝账号：zhangsan@pay.example", text(toCash3, R.id.toCash3_tvUserName));
		click(toCash3, R.id.toCash3_btnPay);
		enterPayPassword(toCash3);
		until(toCash3::isFinishing);
		assertEquals("导出成功", toast());

		// Results travel back in the reverse order of opening. Only after both are delivered does
		// Recharge show the emptied coin balance.
		shadowOf(toCash2).receiveResult(toCash3Intent, shadowOf(toCash3).getResultCode(), null);
		shadowOf(recharge).receiveResult(toCash2Intent, shadowOf(toCash2).getResultCode(), null);
		until(() -> text(recharge, R.id.recharge_tvMyVirtualCoin).equals("0.0 "));
	}

	/**
	 * The recharge plus the exchange leave three entries. Choosing pay on the filter screen and
	 * returning its result must leave only the recharge.
	 */
	@Test
	public void tradeRecordsFilteredByKind() throws Exception {
		signUp();
		setPayPassword();
		recharge(100);
		exchange(100);
		Activity records = Robolectric.buildActivity(TransactionRecord.class).setup().get();
		until(() -> trades(records).size() == 3);
		assertTrue(trades(records).contains("红钻兑换B&R币"));

		click(records, R.id.titleBarTwoBtn_btnRight);
		Intent screenIntent = shadowOf(records).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(ScreenTransactionRecord.class, screenIntent).setup().get();
		click(screen, R.id.screenTransactionRecord_tvPay);
		shadowOf(records).receiveResult(screenIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		until(() -> trades(records).size() == 1);
		assertEquals("充值", trades(records).get(0));
	}

	/**
	 * 1100 diamonds pay for the ordinary tier and then the VIP tier, ending at 0. MemberCenter
	 * starts NotVIP as soon as it is set up for this new user.
	 */
	@Test
	public void becomeMemberThenVip() throws Exception {
		signUp();
		setPayPassword();
		recharge(1100);
		ActivityController<MemberCenter> controller = Robolectric.buildActivity(MemberCenter.class).setup();
		MemberCenter center = controller.get();
		Intent notVip = shadowOf(center).getNextStartedActivity();
		Activity prompt = Robolectric.buildActivity(NotVIP.class, notVip).setup().get();
		click(prompt, R.id.notVIP_btnSubmit);
		shadowOf(center).receiveResult(notVip, shadowOf(prompt).getResultCode(), null);
		// signUp set the static wallet to null, so a non-null value here can only come from this
		// test's run.
		until(() -> FragmentPage3.wallet != null);
		upgrade(center, R.id.payAsVIP_btnOrdinary);
		// The group id must be 2 after the ordinary tier and 3 after VIP; the server's user info
		// confirms the latter.
		assertEquals(2, Common.USER.getGroupid());
		// Pausing and resuming MemberCenter is what must make its title show the new tier.
		controller.pause().resume();
		assertEquals("普通会员", text(center, R.id.titleBar_tvTitle));

		click(center, R.id.memberCenter_btnMember);
		upgrade(center, R.id.payAsVIP_btnVIP);
		controller.pause().resume();
		assertEquals("VIP会员", text(center, R.id.titleBar_tvTitle));
		assertEquals(3, call(R.string.get_user_info).getJSONObject("body").getInt("groupid"));
		assertEquals(0.0, money().getDouble("redCoin"), 0);
	}

	/** PayAsVIP from the caller: picks the tier, confirms, enters the pay password, and hands the result back. */
	private static void upgrade(Activity caller, int tier) throws Exception {
		// The caller must have just started PayAsVIP. Each next screen is read only after the
		// result that leads to it has been delivered: the confirm result comes before the pay
		// password, and PayAsVIP's own result goes back last.
		Intent payIntent = shadowOf(caller).getNextStartedActivity();
		Activity pay = Robolectric.buildActivity(PayAsVIP.class, payIntent).setup().get();
		click(pay, tier);
		click(pay, R.id.payAsVIP_btnSubmit);
		Intent confirmIntent = shadowOf(pay).getNextStartedActivity();
		Activity confirm = Robolectric.buildActivity(DialogIsTrue.class, confirmIntent).setup().get();
		click(confirm, R.id.dialogIsTrue_btnSubmit);
		shadowOf(pay).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), null);
		enterPayPassword(pay);
		until(pay::isFinishing);
		assertEquals("升级成功", toast());
		shadowOf(caller).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
	}

	/** InputPayPassword as the caller opened it: the pay password typed and confirmed, its result handed back. */
	static void enterPayPassword(Activity caller) {
		// Fails unless the caller's latest started activity is InputPayPassword, so callers run
		// this right after the tap that opens it.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(InputPayPassword.class.getName(), intent.getComponent().getClassName());
		Activity input = Robolectric.buildActivity(InputPayPassword.class, intent).setup().get();
		type(input, R.id.inputPayPassword_etPayPassword, PAY_PASSWORD);
		click(input, R.id.inputPayPassword_btnSubmit);
		shadowOf(caller).receiveResult(intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
	}

	/** A new user, signed in, with a mobile number of its own for SMS codes. */
	static String signUp() throws Exception {
		// A new phone number per user keeps loggedCode from finding a code logged for an earlier
		// test's number.
		mobile = TestSupport.uniquePhone();
		String name = TestSupport.newUser("wallet", PASSWORD);
		TestSupport.signIn(name, PASSWORD);
		// FragmentPage3.wallet is static and outlives a test; clearing it lets becomeMemberThenVip
		// wait for a value of its own.
		FragmentPage3.wallet = null;
		return name;
	}

	/** The pay password set with an SMS code, through the calls SettingPayPassword makes. */
	static void setPayPassword() throws Exception {
		// The code request must come first. loggedCode reads the code logged for mobile, and that
		// code then goes into the URL of the setting call.
		TestSupport.post(R.string.get_code_add_password, new JSONObject().put("password", PASSWORD), mobile);
		TestSupport.post(R.string.get_setting_pay_password, new JSONObject().put("payPassword", PAY_PASSWORD), TestSupport.loggedCode(mobile));
	}

	/** Red diamonds exchanged for B&R coins, through the call Exchange makes. */
	static JSONObject exchange(int redCoin) throws Exception {
		// The amount and an empty string fill the URL's two arguments. The pay password travels in
		// the body, where assertNotInUrls does not look.
		return TestSupport.post(R.string.get_red_change_randb, new JSONObject().put("payPassword", PAY_PASSWORD), redCoin, "");
	}

	/** A recharge order that the payment service reports paid, through the calls Recharge makes. */
	static void recharge(int redCoin) throws Exception {
		// Submits an order for the amount and takes its id from the answer body, then asks whether
		// that order is paid. The wallet tests rely on this second call to credit the diamonds.
		long order = call(R.string.get_submit_order, redCoin, 2).getJSONObject("body").getLong("id");
		call(R.string.get_is_pay_success, order);
	}

	static JSONObject money() throws Exception {
		return call(R.string.get_my_money).getJSONObject("body");
	}

	private static List<String> trades(Activity records) {
		List<String> contents = new ArrayList<>();
		ListView list = (ListView) records.findViewById(R.id.transactionRecord_lv);
		// A null adapter yields an empty list, so until keeps polling. Only TradeLog items are
		// counted, by their content text.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof TradeLog) {
				contents.add(((TradeLog) list.getAdapter().getItem(i)).getcontent());
			}
		}
		return contents;
	}
}
