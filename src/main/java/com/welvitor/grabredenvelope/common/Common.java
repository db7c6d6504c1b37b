/*
 * Static app-wide state and helpers: the logged-in user and info background, a private preferences
 * file for user settings, time formatting, version and screen queries, image loading from the
 * image server, and crash logging. Crash logging works in two steps that share the infos map:
 * collectDeviceInfo fills it, and saveCrashInfo2File writes its entries followed by the stack
 * trace. If collectDeviceInfo has not run, the log holds only the stack trace.
 */
package com.welvitor.grabredenvelope.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.UserData;
import com.welvitor.grabredenvelope.util.FileUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：公共数据与方法
 */
public class Common {

	/** 当前登录用户 */
	public static UserData USER = new UserData();
	/** 个人资料背景图地址 */
	public static String INFO_BG = "";

	private static final String PREFERENCES_NAME = "user_info";
	/**
	 * Filled by collectDeviceInfo and read by saveCrashInfo2File. As a HashMap it writes entries
	 * in no fixed order, and calling collectDeviceInfo again overwrites the same keys.
	 */
	private static Map<String, String> infos = new HashMap<String, String>();

	public static void saveUserInfo(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void saveUserInfo(Context context, String key, int value) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public static String getUserInfoString(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	// 距上次时间是否已超过minutes分钟
	public static boolean isTimeOver(String lastMillis, String minutes) {
		// Both arguments are decimal strings; e.g. lastMillis ten minutes ago with minutes "5"
		// gives 600000 > 300000, so true. An elapsed time exactly equal to the limit is not over,
		// and a null or non-numeric argument throws NumberFormatException.
		return System.currentTimeMillis() - Long.parseLong(lastMillis) > Long.parseLong(minutes) * 60 * 1000;
	}

	public static String getTimeString() {
		return getFormatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
	}

	public static String getFormatTime(long millis, String pattern) {
		// A new formatter is made per call, so nothing is shared across threads; it uses the
		// device's default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	public static String getLocalVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static void setTextColorinSrc(TextView tv, int colorRes, Context context) {
		UIUtil.setTextColorinSrc(tv, colorRes, context);
	}

	public static void setImageView(ImageView iv, String url) {
		setImageView(iv, url, R.drawable.photo_default);
	}

	// url为图片服务器上的相对地址
	public static void setImageView(ImageView iv, String url, int defRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defRes)
				.showImageForEmptyUri(defRes).showImageOnFail(defRes).cacheInMemory(true).cacheOnDisk(true).build();
		// The url is appended to ReqBakColation.IMG_BASE_URL. defRes is shown while loading, for
		// an empty uri and on failure, and results are cached in memory and on disk.
		ImageLoader.getInstance().displayImage(ReqBakColation.IMG_BASE_URL + url, iv, options);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// 收集设备参数信息，供错误日志使用
	public static void collectDeviceInfo(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			infos.put("versionName", pi.versionName);
			infos.put("versionCode", pi.versionCode + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (Field field : Build.class.getDeclaredFields()) {
			try {
				field.setAccessible(true);
				// get(null) reads the static field values, each stored under its field name; a
				// field that fails to read is skipped after its trace is printed.
				infos.put(field.getName(), String.valueOf(field.get(null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 保存错误信息到文件，返回文件名
	public static String saveCrashInfo2File(Throwable ex) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : infos.entrySet()) {
			sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
		}
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		sb.append(writer.toString());
		// The log text is built first, but without mounted external storage nothing is written and
		// null is returned.
		if (!isExistSDCard()) {
			return null;
		}
		// Names are precise to the second, so two crashes in the same second share a name and the
		// later write replaces the first file.
		String fileName = "crash-" + getFormatTime(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".log";
		try {
			File dir = new File(FileUtil.getSDPath() + "/GrabRedEnvelope/crash/");
			dir.mkdirs();
			FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
			fos.write(sb.toString().getBytes("UTF-8"));
			fos.close();
			return fileName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
