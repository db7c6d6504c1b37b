/*
 * Handles callbacks from the Baidu push service. A successful bind deletes the tag equal to the
 * user id. When that delete succeeds, onDelTags sets the same tag again, and onSetTags calls
 * setTags again after each failed result. onMessage reads msgTag from the JSON message into
 * MainActivity.msgType. It then refreshes FragmentPage2 if that page exists. Otherwise it shows
 * MainActivity.doc for tags other than "3", or marks FragmentPage3 for refresh for "3". The
 * notification, list-tags and unbind callbacks do nothing.
 */
package com.welvitor.grabredenvelope.service;

import android.content.Context;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.fragement.FragmentPage2;
import com.welvitor.grabredenvelope.fragement.FragmentPage3;
import com.welvitor.grabredenvelope.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。 onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onNotificationArrived在通知到达设备时回调。
 * onUnbind是stopWork接口的返回值回调
 */
public class PushTestReceiver extends PushMessageReceiver {

	// 绑定请求的结果通过onBind返回。
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		if (errorCode == 0) {
			// 绑定成功
			List<String> listTag = new ArrayList<String>();
			// Appending "" turns the user id into a String tag, for example 42 becomes "42".
			listTag.add(UserUtil.getUserId(context) + "");
			PushManager.delTags(context, listTag);
		}
	}

	// 接收透传消息的函数。
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
       try {
		// If the message is not JSON or has no msgTag, the exception is printed. The checks below
		// then use whatever msgType already held.
		JSONObject json=new JSONObject(message);
		MainActivity.msgType = json.getString("msgTag");
	} catch (JSONException e) {
		e.printStackTrace();
	}
		if(FragmentPage2.fragmentPage2==null){
			// A tag of "3" never shows doc; it only sets FragmentPage3.mustRefresh.
			if(MainActivity.doc!=null&&!MainActivity.msgType.equals("3")){
				MainActivity.doc.setVisibility(View.VISIBLE);
			}
			if(MainActivity.msgType.equals("3")){
				FragmentPage3.mustRefresh=true;
			}
		}else{
			FragmentPage2.fragmentPage2.onRefresh();
		}
		
	}

	// 接收通知到达的函数。
	@Override
	public void onNotificationArrived(Context context, String title, String description,
			String customContentString) {
		
	}

	// 接收通知点击的函数。
	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
	
	}

	// setTags() 的回调函数。
	@SuppressWarnings("rawtypes")
	@Override
	public void onSetTags(Context context, int errorCode,
			List sucessTags, List failTags, String requestId) {
		// Any nonzero error retries with the same single tag, and that retry reports back here
		// again.
		if (errorCode != 0) {
			List<String> listTag = new ArrayList<String>();
			listTag.add(UserUtil.getUserId(context) + "");
			PushManager.setTags(context, listTag);
		}
	}

	// delTags() 的回调函数。
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		// Setting the tag only after a successful delete re-registers it once per bind.
		if (errorCode == 0) {
			List<String> listTag = new ArrayList<String>();
			listTag.add(UserUtil.getUserId(context) + "");
			PushManager.setTags(context, listTag);
		}
	}

	// listTags() 的回调函数。
	@Override
	public void onListTags(Context context, int errorCode,
			List<String> tags, String requestId) {
	}

	// PushManager.stopWork() 的回调函数。
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}
}
