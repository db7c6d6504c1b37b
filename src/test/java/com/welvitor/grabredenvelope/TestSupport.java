/*
 * Holds helpers shared by the Robolectric tests: typing and tapping on views, reading text and
 * toasts, and polling with until. until advances the main looper while real time lets the app's
 * background threads reach the server. Accounts are made through the app's own request class.
 * signIn resets the app's statics with fresh, saves a login and lets HelloPage log in. Codes and
 * request lines are read back from stub-server.log in the working directory, so a code can only be
 * read after the request that produced it has been answered.
 */
package com.welvitor.grabredenvelope;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import com.welvitor.grabredenvelope.activity.HelloPage;
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.bean.UserData;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.PersistenceKey;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What a user does on a screen, and waiting for the app's worker threads and the stand-in server. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Lets the main looper run and time pass until the condition holds. */
	public static void until(BooleanSupplier condition) {
		// The 30 second limit is wall-clock time. Each turn runs 100 ms of main-looper time, so
		// posted and delayed UI work fires, then sleeps 20 ms so worker threads can progress. A
		// condition that is already true returns without idling.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A phone just started: nobody logged in. The app's statics outlive a test in Robolectric. */
	public static void fresh() {
		// A new UserData drops the previous user's fields, its cookie among them. The friend list
		// and msgType are static in MainActivity too and would otherwise carry into the next test.
		Common.USER = new UserData();
		MainActivity.listMyFriend.clear();
		MainActivity.msgType = "0";
	}

	/** Registers a new user on the stand-in server through the app's own request code; returns its name. */
	public static String newUser(String prefix, String password) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String name = unique(prefix);
		String body = new JSONObject().put("userName", name).put("password", password).toString();
		// Goes through the same request class and URL builder as the app. A null answer is treated
		// as a failed registration.
		String response = new ReqBakColation().readContentFromPost(ApiUtil.formatUrl(context, R.string.post_register), body, context);
		if (response == null)
			throw new AssertionError("could not register " + name);
		return name;
	}

	/** Logs in as the app does at start with a saved login (HelloPage's auto-login). */
	public static void signIn(String name, String password) {
		// fresh comes first so no earlier user is in memory; HelloPage can then only log in from
		// the two values saved next.
		fresh();
		Context context = RuntimeEnvironment.getApplication();
		Common.saveUserInfo(context, PersistenceKey.USER_NAME, name);
		Common.saveUserInfo(context, PersistenceKey.PASS_WORD, password);
		Activity hello = Robolectric.buildActivity(HelloPage.class).setup().get();
		// HelloPage finishes once it has moved on, and the intent it started shows where to.
		// Anything other than MainActivity, or no intent at all, fails the test.
		until(() -> hello.isFinishing());
		Intent main = shadowOf(hello).getNextStartedActivity();
		if (main == null || !main.getComponent().getClassName().equals(MainActivity.class.getName()))
			throw new AssertionError("not logged in as " + name);
	}

	public static String unique(String prefix) {
		// Takes nanoTime mod 100000000 in base 36, giving one to six characters. For example
		// 12345678 becomes "7clzi", so unique("pw") gives "pw7clzi".
		return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
	}

	public static String uniquePhone() {
		// Builds an 11-digit number: 139, then the microsecond clock mod 100000000 padded to eight
		// digits. For example 1234567 gives 13901234567.
		return "139" + String.format("%08d", System.nanoTime() / 1000 % 100000000L);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		// performClick runs the view's click listener directly, with no touch events.
		activity.findViewById(id).performClick();
	}

	/** A server call as the logged-in app makes it. */
	public static JSONObject call(int url, Object... args) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String response = new ReqBakColation().readContentFromGet(ApiUtil.formatUrl(context, url, args), context);
		// The URL is put in the failure message so a refused call names its endpoint; the answer
		// must parse as a JSON object.
		assertNotNull("refused: " + ApiUtil.formatUrl(context, url, args), response);
		return new JSONObject(response);
	}

	/** A POST through the app's request code, as the logged-in app makes it. */
	public static JSONObject post(int url, JSONObject body, Object... args) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String response = new ReqBakColation().readContentFromPost(ApiUtil.formatUrl(context, url, args), body.toString(), context);
		assertNotNull("refused: " + ApiUtil.formatUrl(context, url, args), response);
		return new JSONObject(response);
	}

	/** Fails when a request URL that the stand-in server logged holds the text (a password). */
	public static void assertNotInUrls(String text) throws Exception {
		// Only lines that start with GET or POST are checked; other log lines may hold the text
		// without failing.
		for (String line : Files.readAllLines(Path.of("stub-server.log"), StandardCharsets.UTF_8))
			if ((line.startsWith("GET ") || line.startsWith("POST ")) && line.contains(text))
				throw new AssertionError("sent in a URL: " + line);
	}

	/** What a text view on the screen shows; empty when the screen has no such view. */
	public static String text(Activity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		// A missing view gives an empty string instead of a NullPointerException, so until can
		// poll before the view exists.
		return view == null ? "" : view.getText().toString();
	}

	public static String toast() {
		// ShadowToast keeps the latest toast until reset, so a toast from an earlier step still
		// counts unless ShadowToast.reset is called.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The last code the stand-in server logged for an address (a phone number or an e-mail). */
	public static String loggedCode(String address) throws Exception {
		List<String> lines = Files.readAllLines(Path.of("stub-server.log"), StandardCharsets.UTF_8);
		// Searches from the newest line back, so the last code logged for the address wins. The
		// regex keeps the final run of digits after a non-digit, so "to 13901234567 code 4821"
		// gives "4821". A matching line that does not end in digits is returned whole.
		for (int i = lines.size() - 1; i >= 0; i--) {
			String line = lines.get(i);
			if (line.contains(address) && line.contains("code"))
				return line.replaceAll(".*\\D(\\d+)\\s*$", "$1");
		}
		throw new AssertionError("no code logged for " + address);
	}

	/** The texts a screen shows, in order. */
	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		// A view that is invisible or gone hides its whole subtree, so nothing below it is
		// collected.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		// Buttons are TextViews, so their labels are collected too. Empty texts are skipped, and
		// each kept text ends with a newline.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(screenText(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}

	/** A content provider of the phone's that the app only reads. */
	public abstract static class ReadOnlyProvider extends ContentProvider {

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
