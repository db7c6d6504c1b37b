// Stand-in for the BeeCloud payment SDK: the merchant account the payments are made for.
package cn.beecloud;

public class BeeCloud {

	static String appId;

	/**
	 * Empty here; the SDK switches to its sandbox mode.
	 */
	public static void setSandbox(boolean isSandbox) {
	}

	public static void setAppIdAndSecret(String id, String secret) {
		appId = id;
	}
}
