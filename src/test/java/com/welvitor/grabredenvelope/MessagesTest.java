/*
 * Tests the messages tab of MainActivity against a real backend. Each test creates fresh users
 * through Phone, which calls the server's API directly over HTTP with its own cookie. The helpers
 * befriend, fund and sendEnvelope set up friendships, balances and envelopes. messagesTab then
 * signs one user in on the app and opens tab 1, and rows, row and noData read the list through its
 * adapter. Child screens such as InputPayPassword and the NotVIP prompt are built by hand from the
 * intent the caller started, and their results are handed back with receiveResult. The visibility
 * of MainActivity.doc is the badge that marks unhandled messages.
 */
package com.welvitor.grabredenvelope;

import static com.welvitor.grabredenvelope.TestSupport.click;
import static com.welvitor.grabredenvelope.TestSupport.screenText;
import static com.welvitor.grabredenvelope.TestSupport.toast;
import static com.welvitor.grabredenvelope.TestSupport.type;
import static com.welvitor.grabredenvelope.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.welvitor.grabredenvelope.activity.GetRedResout;
import com.welvitor.grabredenvelope.activity.InputPayPassword;
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.activity.NotVIP;
import com.welvitor.grabredenvelope.activity.SendRedEnvelope;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.fragement.FragmentPage2;
import com.welvitor.grabredenvelope.fragement.FragmentPage3;
import com.welvitor.grabredenvelope.util.ApiUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The messages tab, red envelopes between friends and the push that refreshes the tab. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	static final String PASSWORD = "abc123";
	/**
	 * Taken from the tail of a unique phone number, starting at index 5, so each run has its own
	 * pay password. sendRedEnvelopeToFriend later checks that it never shows up in a URL.
	 */
	static final String PAY_PASSWORD = TestSupport.uniquePhone().substring(5);

	@Test
	public void messagesPagedWithBadgeForUnhandled() throws Exception {
		Phone sender = new Phone("msgA");
		Phone me = new Phone("msgB");
		befriend(sender, me);
		fund(sender, 30);
		// Twenty-four envelopes of 1 each use up 24 of the 30 funded.
		for (int i = 0; i < 24; i++) {
			sendEnvelope(sender, me, 1, "红包" + i);
		}
		// 24 envelopes and the accepted friend request: three pages of 12
		Activity main = messagesTab(me);
		until(() -> rows(main) == 12);
		assertEquals(View.VISIBLE, MainActivity.doc.getVisibility());
		assertTrue(screenText(row(main, 0)).contains(sender.name + " 给你发了一个红包"));

		// a second pull while page 2 is still loading
		FragmentPage2.fragmentPage2.onLoadMore();
		// Asked again while page 2 is still loading. The wait for exactly 24 rows, not 36, shows
		// the page was added only once.
		FragmentPage2.fragmentPage2.onLoadMore();
		until(() -> rows(main) == 24);
		FragmentPage2.fragmentPage2.onLoadMore();
		// The third page holds only the one remaining message: 24 + 1 = 25.
		until(() -> rows(main) == 25);
		FragmentPage2.fragmentPage2.onLoadMore();
		// Pulling past the last page shows a toast and adds no rows.
		until(() -> "已是最后一页".equals(toast()));
		assertEquals(25, rows(main));
	}

	@Test
	public void friendRequestsAgreedAndRefused() throws Exception {
		Phone asker = new Phone("askA");
		Phone other = new Phone("askC");
		Phone me = new Phone("askB");
		asker.get(R.string.get_add_friend, me.id, "hi");
		// Two separate users send requests, so one row can be agreed and the other refused.
		other.get(R.string.get_add_friend, me.id, "hi");
		Activity main = messagesTab(me);
		until(() -> rows(main) == 2);
		assertEquals(View.VISIBLE, MainActivity.doc.getVisibility());

		row(main, asker.name).findViewById(R.id.itemMessageList_btnAddAgree).performClick();
		until(() -> shows(main, asker.name, "已同意"));
		row(main, other.name).findViewById(R.id.itemMessageList_btnNotAgree).performClick();
		until(() -> shows(main, other.name, "已拒绝"));
		// The badge hides once no request is left unhandled.
		assertEquals(View.GONE, MainActivity.doc.getVisibility());

		// Only the agreed asker ends up in the friend list. The refused user does not.
		JSONArray friends = me.get(R.string.get_my_friend, 1, 0).getJSONArray("body");
		assertEquals(1, friends.length());
		assertEquals(asker.id, friends.getJSONObject(0).getInt("userId"));
	}

	@Test
	public void openFriendsRedEnvelope() throws Exception {
		Phone sender = new Phone("redA");
		Phone me = new Phone("redB");
		befriend(sender, me);
		fund(sender, 20);
		sendEnvelope(sender, me, 8.8, "恭喜发财");
		Activity main = messagesTab(me);
		until(() -> rows(main) == 2);
		row(main, 0).findViewById(R.id.itemMessageList_btnRedGetMoney).performClick();
		// A one-element array lets the lambda store the intent it polls for.
		Intent[] next = {null};
		until(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(GetRedResout.class.getName(), next[0].getComponent().getClassName());
		Activity result = Robolectric.buildActivity(GetRedResout.class, next[0]).setup().get();
		String shown = screenText(result.getWindow().getDecorView());
		// The 8.8 sent is shown with two decimals as "8.80".
		assertTrue(shown, shown.contains(sender.name + " 的红包") && shown.contains("恭喜发财") && shown.contains("8.80 红钻"));

		// The list refreshes after the envelope is opened, and the row then reads as received.
		until(() -> rows(main) > 0 && screenText(row(main, 0)).contains("已领取"));
		assertEquals(View.GONE, MainActivity.doc.getVisibility());
		// Opening the envelope credits its 8.8 to the receiver's red diamond balance.
		assertEquals(8.8, me.get(R.string.get_my_money).getJSONObject("body").getDouble("redCoin"), 0.001);
	}

	@Test
	public void deleteMessageAfterConfirming() throws Exception {
		Phone asker = new Phone("delA");
		Phone me = new Phone("delB");
		asker.get(R.string.get_add_friend, me.id, "hi");
		Activity main = messagesTab(me);
		until(() -> rows(main) == 1);
		row(main, 0).findViewById(R.id.itemMessageList_btnDel).performClick();
		// The delete button opens the NotVIP prompt at once, so the intent is read without
		// polling.
		Intent confirm = shadowOf(main).getNextStartedActivity();
		assertEquals("确定要删除吗", confirm.getStringExtra("Text"));
		Activity prompt = Robolectric.buildActivity(NotVIP.class, confirm).setup().get();
		click(prompt, R.id.notVIP_btnSubmit);
		// The prompt's result code goes back to the messages screen, and only then is the message
		// deleted.
		shadowOf(main).receiveResult(confirm, shadowOf(prompt).getResultCode(), null);
		until(() -> noData(main));
		// The server also holds no messages for the user afterwards, not just the screen.
		assertEquals(0, me.get(R.string.get_message, 1).getJSONArray("body").length());
	}

	@Test
	public void pushMessageRefreshesMessagesTab() throws Exception {
		Phone asker = new Phone("pushA");
		Phone me = new Phone("pushB");
		Activity main = messagesTab(me);
		until(() -> noData(main));
		// Waits for the push service to be tagged with this user's id. Only then is the push below
		// addressed to a registered user.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "set_tags".equals(i.getStringExtra("method")) && i.getStringArrayListExtra("tags").contains("" + me.id)));

		asker.get(R.string.get_add_friend, me.id, "hi");
		// A push with msgTag 2 makes the tab reload, which brings in the request sent just before.
		PushManager.deliverMessage(main, "{\"msgTag\":\"2\"}", "");
		until(() -> rows(main) == 1);
		assertTrue(screenText(row(main, 0)).contains(asker.name));
		assertEquals(View.VISIBLE, MainActivity.doc.getVisibility());
	}

	@Test
	public void sendRedEnvelopeToFriend() throws Exception {
		Phone me = new Phone("sendA");
		Phone friend = new Phone("sendB");
		befriend(me, friend);
		fund(me, 20);
		TestSupport.signIn(me.name, PASSWORD);
		// Cleared so the balance that the screen shows must be the 20 funded above.
		FragmentPage3.wallet = null;
		Activity send = Robolectric.buildActivity(SendRedEnvelope.class, new Intent().putExtra("UserId", friend.id)).setup().get();
		until(() -> screenText(send.getWindow().getDecorView()).contains("还剩20.0红钻"));
		// A lone "." is not an amount, and the screen treats it as none entered.
		type(send, R.id.sendRedEnvelope_etMoney, ".");
		click(send, R.id.sendRedEnvelope_btnSubmit);
		assertEquals("请填写红包数量", toast());
		type(send, R.id.sendRedEnvelope_etMoney, "5");
		type(send, R.id.sendRedEnvelope_etRemarks, "生日快乐");
		// Gold coin payment is chosen, but only red diamonds were funded. After a wrong pay
		// password is rejected, the right one therefore hits "余额不足".
		click(send, R.id.sendRedEnvelope_rltGoldCoinsPay);
		click(send, R.id.sendRedEnvelope_btnSubmit);
		enterPayPassword(send, "000000");
		until(() -> "支付密码错误".equals(toast()));
		click(send, R.id.sendRedEnvelope_btnSubmit);
		enterPayPassword(send, PAY_PASSWORD);
		until(() -> "余额不足".equals(toast()));

		// Red diamond payment succeeds, leaving 20 − 5 = 15, as checked below.
		click(send, R.id.sendRedEnvelope_rltRedCoinsPay);
		click(send, R.id.sendRedEnvelope_btnSubmit);
		enterPayPassword(send, PAY_PASSWORD);
		until(send::isFinishing);
		assertEquals("发红包成功", toast());
		JSONObject message = friend.get(R.string.get_message, 1).getJSONArray("body").getJSONObject(0);
		assertEquals(1, message.getInt("messageType"));
		assertEquals("生日快乐", message.getString("content"));
		assertEquals(15.0, me.get(R.string.get_my_money).getJSONObject("body").getDouble("redCoin"), 0.001);
		// The pay password travels in request bodies only, never in any URL the app requested.
		TestSupport.assertNotInUrls(PAY_PASSWORD);
	}

	/** The messages tab of the user's own phone, logged in at start. */
	static Activity messagesTab(Phone me) {
		// Signing in before the activity is built means MainActivity starts with this user logged
		// in.
		TestSupport.signIn(me.name, PASSWORD);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.main_lltTab)).getChildAt(1).performClick();
		return main;
	}

	/** InputPayPassword as the caller opened it: the password typed and confirmed, its result handed back. */
	static void enterPayPassword(Activity caller, String password) {
		// Consumes the caller's next started intent, so this must run right after the click that
		// opened the password screen.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(InputPayPassword.class.getName(), intent.getComponent().getClassName());
		Activity input = Robolectric.buildActivity(InputPayPassword.class, intent).setup().get();
		type(input, R.id.inputPayPassword_etPayPassword, password);
		click(input, R.id.inputPayPassword_btnSubmit);
		// Both the result code and the result intent go back to the caller, which continues the
		// payment from them.
		shadowOf(caller).receiveResult(intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
	}

	/** A friend request from one user accepted by the other. */
	static void befriend(Phone asker, Phone other) throws Exception {
		asker.get(R.string.get_add_friend, other.id, "hi");
		// The request is the first message on the other user's first page, which holds for newly
		// registered users.
		int request = other.get(R.string.get_message, 1).getJSONArray("body").getJSONObject(0).getInt("id");
		// Answers that request through get_grap_result_list with the value 2.
		other.get(R.string.get_grap_result_list, request, 2);
	}

	/** A pay password set with an SMS code, and red diamonds recharged through a paid order. */
	static void fund(Phone user, int redCoin) throws Exception {
		// Sends an SMS code to the user's mobile, tied to the login password.
		user.post(R.string.get_code_add_password, new JSONObject().put("password", PASSWORD), user.mobile);
		// The code is read back from the log through TestSupport.loggedCode and used to set the
		// pay password.
		user.post(R.string.get_setting_pay_password, new JSONObject().put("payPassword", PAY_PASSWORD), TestSupport.loggedCode(user.mobile));
		// Submits an order for redCoin with type 2, then confirms that order's id as paid, which
		// credits the balance.
		user.get(R.string.get_is_pay_success, user.get(R.string.get_submit_order, redCoin, 2).getJSONObject("body").getLong("id"));
	}

	static void sendEnvelope(Phone from, Phone to, double coin, String wishies) throws Exception {
		from.post(R.string.post_send_to_friend, new JSONObject().put("userId", to.id).put("coin", coin).put("payType", 1)
				.put("wishies", wishies).put("payPassword", PAY_PASSWORD));
	}

	private static Adapter messages(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.fp2_lv);
		// A list with header or footer views wraps its adapter. Unwrapping it makes counts and
		// rows cover messages only.
		return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
	}

	private static int rows(Activity main) {
		View list = main.findViewById(R.id.fp2_lv);
		// Returns 0 while the list is absent because another tab is showing, hidden, or has no
		// adapter yet. until can then poll without failing.
		return list == null || list.getVisibility() != View.VISIBLE || messages(main) == null ? 0 : messages(main).getCount();
	}

	private static boolean noData(Activity main) {
		View empty = main.findViewById(R.id.fp2_tvNoData);
		return empty != null && empty.getVisibility() == View.VISIBLE;
	}

	private static View row(Activity main, int position) {
		// Builds a fresh row from the adapter with no view to reuse, so its text reflects the
		// current data.
		return messages(main).getView(position, null, (ListView) main.findViewById(R.id.fp2_lv));
	}

	private static View row(Activity main, String name) {
		for (int i = 0; i < rows(main); i++) {
			if (screenText(row(main, i)).contains(name))
				return row(main, i);
		}
		// No row names the user yet. shows then returns false, so until keeps polling.
		return null;
	}

	private static boolean shows(Activity main, String name, String text) {
		View row = row(main, name);
		return row != null && screenText(row).contains(text);
	}

	/** A user registered with a mobile number, logged in on another phone, making the calls its screens make. */
	static class Phone {
		/**
		 * Holds one registered user whose requests carry its own session cookie, separate from the
		 * app's login.
		 */
		final String name;
		final String mobile = TestSupport.uniquePhone();
		final int id;
		/**
		 * Empty until the login response sets a cookie. Registration is therefore sent without a
		 * session.
		 */
		private String cookie = "";

		Phone(String prefix) throws Exception {
			name = TestSupport.unique(prefix);
			send(R.string.post_register, new JSONObject().put("userName", name).put("password", PASSWORD).put("mobile", mobile));
			// Logs in with the name as URL argument and keeps the id from the response body. The
			// session cookie is stored by send.
			id = post(R.string.get_login, new JSONObject().put("password", PASSWORD), name).getJSONObject("body").getInt("id");
		}

		JSONObject get(int url, Object... args) throws Exception {
			return send(url, null, args);
		}

		JSONObject post(int url, JSONObject body, Object... args) throws Exception {
			return send(url, body, args);
		}

		private JSONObject send(int url, JSONObject body, Object... args) throws Exception {
			Context context = RuntimeEnvironment.getApplication();
			// The URL is the base address plus the API path from the string resource, formatted
			// with args.
			HttpURLConnection connection = (HttpURLConnection) new URL(ReqBakColation.BASE_URL + ApiUtil.formatUrl(context, url, args)).openConnection();
			connection.setRequestProperty("Cookie", cookie);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				// Only calls with a body write one, as UTF-8 JSON. Calls through get send none.
				connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Reading a header sends the request, so this comes after the body is written. Only
			// the part before the first ";", the name and value, is kept as the cookie.
			if (connection.getHeaderField("Set-Cookie") != null)
				cookie = connection.getHeaderField("Set-Cookie").split(";")[0];
			JSONObject response = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			// Any errorCode other than 0 fails the test, with the server's message as the failure
			// text.
			assertEquals(response.optString("message"), 0, response.getInt("errorCode"));
			return response;
		}
	}
}
