// Stand-in for the Baidu push SDK: its constants.
package com.baidu.android.pushservice;

public class PushConstants {

	public static final int LOGIN_TYPE_API_KEY = 0;
}
