/*
 * Checks the launcher entry. The package manager's launch intent must name HelloPage, and
 * HelloPage built from that very intent must show both expected labels among its visible texts.
 */
package com.welvitor.grabredenvelope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.welvitor.grabredenvelope.activity.HelloPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: its launcher activity, as a phone's home screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void appStartsOnHelloPage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the activity the manifest marks as the launcher. A
		// null result would fail at getComponent on the next line.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(HelloPage.class.getName(), launch.getComponent().getClassName());

		Activity hello = Robolectric.buildActivity(HelloPage.class, launch).setup().get();
		// screenText walks the whole decor view, so button labels are included. The printed text
		// lists every visible text in layout order, which helps when an assertion fails.
		String screen = TestSupport.screenText(hello.getWindow().getDecorView());
		System.out.println("HelloPage shows:\n" + screen);
		assertTrue(screen.contains("登录"));
		assertTrue(screen.contains("注册"));
	}
}
