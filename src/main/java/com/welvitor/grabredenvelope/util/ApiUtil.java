package com.welvitor.grabredenvelope.util;

import android.content.Context;

/**
 * 类说明：URL格式化方法
 */
public class ApiUtil {

	/**
	 * Fills st into the format string res, e.g. "%1$s/a" with "x" gives "x/a".
	 */
	public static String formatUrl(Context context, int res, Object... st) {
		StringBuffer sb = new StringBuffer();
		sb.append(context.getString(res, st));
		return sb.toString();
	}
}
