package com.welvitor.grabredenvelope.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：URL格式化方法
 */
public class ApiUtil {

	/**
	 * Fills args into the format string res, e.g. "%1$s/a" with "x" gives "x/a".
	 */
	public static String formatUrl(Context context, int res, Object... args) {
		return context.getString(res, args);
	}

	/**
	 * A JSON body of name, value pairs, e.g. ("password", "x") gives {"password":"x"}: passwords go in
	 * a POST body, not in the URL, where logs and proxies would keep them.
	 */
	public static String formatBody(Object... pairs) {
		JSONObject body = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				body.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body.toString();
	}
}
