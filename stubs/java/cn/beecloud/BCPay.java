// Stand-in for the BeeCloud payment SDK: WeChat and Alipay payments. No payment channel exists here,
// so every payment fails unless a test has set the outcome with setTestResult.
package cn.beecloud;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Map;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

public class BCPay {

	private static final String WECHAT_PACKAGE = "com.tencent.mm";
	private static BCPay instance;
	private static Context context;
	private static String wechatAppId;
	private static String testResult;

	public static BCPay getInstance(Context ctx) {
		context = ctx.getApplicationContext();
		if (instance == null) {
			instance = new BCPay();
		}
		return instance;
	}

	public static void setTestResult(String result) {
		testResult = result;
	}

	public static String initWechatPay(Context ctx, String appId) {
		context = ctx.getApplicationContext();
		wechatAppId = appId;
		return null;
	}

	public static boolean isWXAppInstalledAndSupported() {
		try {
			context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isWXPaySupported() {
		return wechatAppId != null && isWXAppInstalledAndSupported();
	}

	public void reqWXPaymentAsync(String billTitle, Integer totalFee, String billNum,
			Map<String, String> optional, BCCallback callback) {
		// The title, fee and optional map are ignored here, while the SDK sends them with the
		// bill; only the bill number comes back in the result.
		pay(billNum, callback);
	}

	public void reqAliPaymentAsync(String billTitle, Integer totalFee, String billNum,
			Map<String, String> optional, BCCallback callback) {
		pay(billNum, callback);
	}

	private void pay(final String billNum, final BCCallback callback) {
		final String result = BeeCloud.appId == null || testResult == null ? "FAIL" : testResult;
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.done(new BCPayResult(result, billNum));
			}
		}).start();
	}
}
