/*
 * Exercises JoyRob, the red-envelope pool screen. It covers the ViewPager of time-slot tabs, the
 * buttons on the current slot's fragment (grab, give, winners, rules) and the ad route from
 * MainActivity into the pool. running finds the current slot's fragment once both the adapter and
 * its view exist, and press clicks a view inside it. nextStarted only peeks at the next started
 * activity, so until can poll it and a later getNextStartedActivity still takes the intent.
 * runningPool asks the server for the pools and picks the one whose time window contains the
 * current second. Sign-up, wallet and pay-password steps come from WalletTest.
 */
package com.welvitor.grabredenvelope;

import static com.welvitor.grabredenvelope.TestSupport.click;
import static com.welvitor.grabredenvelope.TestSupport.toast;
import static com.welvitor.grabredenvelope.TestSupport.until;
import static com.welvitor.grabredenvelope.TestSupport.call;
import static com.welvitor.grabredenvelope.WalletTest.signUp;
import static com.welvitor.grabredenvelope.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.welvitor.grabredenvelope.activity.AdPage;
import com.welvitor.grabredenvelope.activity.AwardDescription;
import com.welvitor.grabredenvelope.activity.JoyRob;
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.activity.RobResult;
import com.welvitor.grabredenvelope.activity.SendRedEnvelopeToPool;
import com.welvitor.grabredenvelope.activity.WinningRecord;
import com.welvitor.grabredenvelope.bean.GrapInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The red-envelope pool: its time slots, grabbing, giving, winners, rules, and the ad that leads to it. */
@RunWith(RobolectricTestRunner.class)
public class PoolTest {

	/**
	 * The titles are joined with "|" only so that one string can be searched for both labels and
	 * printed if the assertion fails.
	 */
	@Test
	public void poolTimeSlotsAsTabs() throws Exception {
		signUp();
		ActivityController<JoyRob> controller = Robolectric.buildActivity(JoyRob.class).setup();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.joyRob_viewPager);
		until(() -> pager.getAdapter() != null);
		String titles = "";
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			titles += pager.getAdapter().getPageTitle(i) + "|";
		}
		assertTrue(titles, titles.contains("已结束") && titles.contains("即将开始"));
		assertTrue(pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString().endsWith("正在抢"));

		// The phone turns: the pages come back with their pools.
		running(controller.get());
		controller.recreate();
		ViewPager turned = (ViewPager) controller.get().findViewById(R.id.joyRob_viewPager);
		until(() -> TestSupport.screenText(turned).contains("剩余红钻"));
	}

	@Test
	public void grabFromPool() throws Exception {
		signUp();
		Activity joyRob = Robolectric.buildActivity(JoyRob.class).setup().get();
		// The grab is answered asynchronously. Polling with a peek leaves RobResult's intent
		// queued for the next line to take.
		press(running(joyRob), R.id.joyRobFragement_btnRob);
		until(() -> RobResult.class.getName().equals(nextStarted(joyRob)));
		Intent result = shadowOf(joyRob).getNextStartedActivity();
		GrapInfo grab = (GrapInfo) result.getSerializableExtra("GrapInfo");
		Activity robResult = Robolectric.buildActivity(RobResult.class, result).setup().get();
		assertEquals("恭喜您获得", text(robResult, R.id.robResult_tvInfo));
		assertTrue(grab.getcoin() > 0);
		// The user is freshly signed up, so the wallet's redCoin is expected to equal this single
		// grab's coin.
		assertEquals(grab.getcoin(), WalletTest.money().getDouble("redCoin"), 0.001);
	}

	/**
	 * Any uncaught exception on any thread is collected while the screen is torn down in the
	 * middle of a grab. The default handler is restored in finally so that later tests keep the
	 * normal one.
	 */
	@Test
	public void leaveDuringTheGrabWait() throws Exception {
		signUp();
		ActivityController<JoyRob> controller = Robolectric.buildActivity(JoyRob.class).setup();
		Fragment page = running(controller.get());
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			long pressed = System.currentTimeMillis();
			press(page, R.id.joyRobFragement_btnRob);
			// JoyRob is destroyed 2 s after the press, and the test keeps running until 13 s after
			// the press. Any work the grab scheduled for that time then runs against the destroyed
			// screen.
			until(() -> System.currentTimeMillis() - pressed > 2000);
			controller.pause().stop().destroy();
			until(() -> System.currentTimeMillis() - pressed > 13000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(system);
		}
		assertEquals(List.of(), crashes);
	}

	@Test
	public void memberGivesToPool() throws Exception {
		String name = signUp();
		WalletTest.setPayPassword();
		WalletTest.recharge(200);
		TestSupport.post(R.string.get_as_vip, new JSONObject().put("payPassword", WalletTest.PAY_PASSWORD), 1);
		// Signing in again reloads Common.USER after the VIP call.
		TestSupport.signIn(name, WalletTest.PASSWORD);
		Activity joyRob = Robolectric.buildActivity(JoyRob.class).setup().get();
		press(running(joyRob), R.id.joyRobFragement_btnSendRed);
		Activity send = Robolectric.buildActivity(SendRedEnvelopeToPool.class, shadowOf(joyRob).getNextStartedActivity()).setup().get();
		click(send, R.id.sendRedEnvelopeToPool_llt500);
		assertEquals("VIP会员才能选择该项", toast());
		// The pool's balance is read from the server before giving, so the check below is relative
		// to it.
		double before = runningPool().getDouble("restCoin");
		click(send, R.id.sendRedEnvelopeToPool_llt100);
		click(send, R.id.sendRedEnvelopeToPool_rltRedCoinsPay);
		click(send, R.id.sendRedEnvelopeToPool_btnSubmit);
		// The pay password is typed into the dialog that the submit opens. The check that follows
		// asserts that it never appeared in a request URL.
		WalletTest.enterPayPassword(send);
		until(send::isFinishing);
		assertEquals("发到红包池成功", toast());
		TestSupport.assertNotInUrls(WalletTest.PAY_PASSWORD);
		// Giving the 100 option raises the running pool's restCoin by exactly 100.
		assertEquals(before + 100, runningPool().getDouble("restCoin"), 0.001);
	}

	@Test
	public void winnersList() throws Exception {
		String name = signUp();
		// The grab goes straight to the server for the running pool, so the winners list must show
		// this user and the exact coin won.
		double coin = call(R.string.get_grab_red_envelope, runningPool().getInt("id")).getJSONObject("body").getDouble("coin");
		Activity joyRob = Robolectric.buildActivity(JoyRob.class).setup().get();
		press(running(joyRob), R.id.joyRobFragement_btnSee);
		Activity winners = Robolectric.buildActivity(WinningRecord.class, shadowOf(joyRob).getNextStartedActivity()).setup().get();
		ListView list = (ListView) winners.findViewById(R.id.winningRecord_lv);
		// first returns null until a GrapInfo item is in the adapter, so the wait covers the list
		// loading.
		until(() -> list.getAdapter() != null && first(list) != null);
		assertEquals(name, first(list).gettitle());
		assertEquals(coin, first(list).getcoin(), 0.001);
	}

	@Test
	public void rulesOpenFromPool() throws Exception {
		signUp();
		Activity joyRob = Robolectric.buildActivity(JoyRob.class).setup().get();
		press(running(joyRob), R.id.joyRobFragement_btnExolain);
		Intent rules = shadowOf(joyRob).getNextStartedActivity();
		assertEquals(AwardDescription.class.getName(), rules.getComponent().getClassName());
		Activity award = Robolectric.buildActivity(AwardDescription.class, rules).setup().get();
		assertTrue(TestSupport.screenText(award.getWindow().getDecorView()).length() > 0);
	}

	@Test
	public void adPageAtStartLeadsToPool() throws Exception {
		signUp();
		// The "Jump2Ad" extra makes MainActivity start AdPage, and the test waits for that start.
		Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Jump2Ad", true)).setup().get();
		until(() -> AdPage.class.getName().equals(nextStarted(main)));
		Intent ad = shadowOf(main).getNextStartedActivity();
		assertTrue(ad.getStringExtra("URL").startsWith("/upload/"));
		Activity adPage = Robolectric.buildActivity(AdPage.class, ad).setup().get();
		click(adPage, R.id.adPage_btnToRob);
		assertEquals(JoyRob.class.getName(), shadowOf(adPage).getNextStartedActivity().getComponent().getClassName());
		// The rob button opens JoyRob and finishes AdPage.
		assertTrue(adPage.isFinishing());
	}

	/** The pool page running now, once JoyRob has shown its tabs. */
	private static Fragment running(Activity joyRob) {
		// The adapter is set only once the slots have loaded, so getItem is called only after it
		// exists.
		ViewPager pager = (ViewPager) joyRob.findViewById(R.id.joyRob_viewPager);
		until(() -> pager.getAdapter() != null);
		Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		// The fragment's view is created later, and press needs it.
		until(() -> page.getView() != null);
		return page;
	}

	/**
	 * Assumes the page already has a view, which running guarantees.
	 */
	private static void press(Fragment page, int id) {
		page.getView().findViewById(id).performClick();
	}

	/** The class of the next activity started, leaving it to be taken. */
	private static String nextStarted(Activity activity) {
		// Returns null when nothing has been started yet.
		Intent next = shadowOf(activity).peekNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Pool times are compared in seconds, and both ends of the window count as running. An
	 * AssertionError is thrown when no window contains now, for example between slots.
	 */
	private static JSONObject runningPool() throws Exception {
		JSONArray pools = call(R.string.get_public_red_envelope_list).getJSONArray("body");
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < pools.length(); i++) {
			if (pools.getJSONObject(i).getLong("betinTime") <= now && now <= pools.getJSONObject(i).getLong("endTime")) {
				return pools.getJSONObject(i);
			}
		}
		throw new AssertionError("no pool running");
	}

	/**
	 * Scans the adapter in order and skips any item that is not a GrapInfo. Returns null when none
	 * is found.
	 */
	private static GrapInfo first(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof GrapInfo) {
				return (GrapInfo) list.getAdapter().getItem(i);
			}
		}
		return null;
	}
}
