/*
 * Signs in a fresh user, opens MainActivity and clicks each of its three tab children in turn.
 * Each switch replaces the page, so the test waits until the chosen page's views exist and checks
 * that the previous page's views are gone.
 */
package com.welvitor.grabredenvelope;

import static com.welvitor.grabredenvelope.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitor.grabredenvelope.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MainActivity's three tabs, each showing its own screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@Test
	public void eachTabShowsItsScreen() throws Exception {
		String name = TestSupport.newUser("tabs", "secret5");
		TestSupport.signIn(name, "secret5");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_lltTab);
		// The tab bar must hold exactly three children, because the test clicks indexes 0, 1 and
		// 2.
		assertEquals(3, tabs.getChildCount());

		assertNotNull(main.findViewById(R.id.fp1_vPager));
		assertNotNull(main.findViewById(R.id.fp1_btnMyFriend));

		tabs.getChildAt(1).performClick();
		// The page switch is not done by the time performClick returns, so the test polls until
		// the new page's list exists.
		until(() -> main.findViewById(R.id.fp2_lv) != null);
		// Null rather than hidden: the first page's views are removed from the hierarchy, not just
		// made invisible.
		assertNull(main.findViewById(R.id.fp1_vPager));
		assertNotNull(main.findViewById(R.id.fp2_btnAddFriend));

		tabs.getChildAt(2).performClick();
		until(() -> main.findViewById(R.id.fp3_tvUserName) != null);
		// The third page shows the signed-in account name after the "账号：" prefix.
		assertEquals("账号：" + name, ((TextView) main.findViewById(R.id.fp3_tvUserName)).getText().toString());
		assertNull(main.findViewById(R.id.fp2_lv));

		tabs.getChildAt(0).performClick();
		// Going back to the first tab brings its pager back.
		until(() -> main.findViewById(R.id.fp1_vPager) != null);
	}
}
