// Stand-in for the Baidu push SDK: binding and tags, answered by broadcasts to the app's push receiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {

	private static final String USER_ID = UUID.randomUUID().toString();
	private static final String CHANNEL_ID = UUID.randomUUID().toString();
	private static int requestCount;

	public static void startWork(Context context, int loginType, String apiKey) {
		// No push server is contacted: the bind answer is broadcast back at once, failing with
		// code 1 only for a null or empty key, with random ids fixed per process.
		Intent intent = intent(context, PushMessageReceiver.METHOD_BIND);
		intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, apiKey == null || apiKey.equals("") ? 1 : 0);
		intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey);
		intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, USER_ID);
		intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, CHANNEL_ID);
		context.sendBroadcast(intent);
	}

	public static void setTags(Context context, List<String> tags) {
		context.sendBroadcast(intent(context, PushMessageReceiver.METHOD_SET_TAGS)
				.putStringArrayListExtra(PushMessageReceiver.EXTRA_TAGS, new ArrayList<String>(tags)));
	}

	public static void delTags(Context context, List<String> tags) {
		context.sendBroadcast(intent(context, PushMessageReceiver.METHOD_DEL_TAGS)
				.putStringArrayListExtra(PushMessageReceiver.EXTRA_TAGS, new ArrayList<String>(tags)));
	}

	/** For tests: delivers a pass-through message as the push server would. */
	public static void deliverMessage(Context context, String message, String customContent) {
		context.sendBroadcast(intent(context, PushMessageReceiver.METHOD_MESSAGE)
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message)
				.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent));
	}

	private static Intent intent(Context context, String method) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
		intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(++requestCount));
		return intent;
	}
}
