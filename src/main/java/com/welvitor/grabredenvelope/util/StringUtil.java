/*
 * Static string helpers: stripping whitespace, parsing an int, checking email and mobile-number
 * formats, URL-encoding user text as UTF-8, and turning a millisecond timestamp into a relative
 * time label.
 */
package com.welvitor.grabredenvelope.util;

import com.welvitor.grabredenvelope.common.Common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 类说明：字符串工具
 */
public class StringUtil {

	public static String trimSpace(String str) {
		// \s removes every whitespace character, inner ones included, so " 1 2 " becomes "12"; str
		// must not be null.
		return str.replaceAll("\\s", "");
	}

	// 输入的整数（去掉空白），不是整数（如""、"1.5"或超出int）时为-1
	public static int toInt(String str) {
		try {
			return Integer.parseInt(trimSpace(str));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static boolean isPhoneNum(String str) {
		return str.matches("^1\\d{10}$");
	}

	// 用户输入的文字放进URL前编码，编码失败时为空
	public static String urlEncode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean containsAny(String str, String search) {
		return str.contains(search);
	}

	// 毫秒时间转为“几分钟前”等友好时间
	public static String friendlyTime(String millis) {
		// millis must hold a decimal long, otherwise parseLong throws NumberFormatException to the
		// caller.
		long time = Long.parseLong(millis);
		// diff is in whole seconds. A time 5400 s old is under 86400, so it gives 5400/3600 =
		// "1小时前". A future time gives a negative diff and so "刚刚".
		long diff = (System.currentTimeMillis() - time) / 1000;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		} else if (diff < 86400 * 30) {
			return diff / 86400 + "天前";
		}
		// From 30 days (2 592 000 s) on, the absolute date is shown instead of a relative one.
		return Common.getFormatTime(time, "yyyy-MM-dd");
	}
}
