// Stand-in for the Bugtags bug-report SDK: the app's activity hooks, which report nothing here.
package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

public class Bugtags {

	/**
	 * All three hooks are empty here; Bugtags uses them to track activities for its reports.
	 */
	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
	}
}
