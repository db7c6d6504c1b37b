/*
 * Runnable that fetches one resource from the server on a background thread and reports the
 * outcome to the caller's Handler. run delegates to getInfoBg, which performs a blocking GET
 * through ReqBakColation and then sends exactly one message: MSG_THREAD1_SUCCESS carrying the JSON
 * "body" string, or MSG_THREAD1_FAILURE.
 */
package com.welvitor.grabredenvelope.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.util.ApiUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInfoBgThread implements Runnable {

	private Handler handler;
	private Context context;

	private ReqBakColation reqBakColation = new ReqBakColation();

	public GetInfoBgThread(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		getInfoBg(handler, context);
	}

	/**
	 * readContentFromGet returns null on every error, and it has already posted its own toast in
	 * that case, so here a null only becomes the failure message.
	 */
	private void getInfoBg(Handler handler, Context context) {
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(context, R.string.get_eight_img_bg), context);

		if (null != response && !"".equalsIgnoreCase(response)) {
			try {
				// A second check on "success" in the reply; a JSON reply whose errorCode is 0 can
				// still report false here.
				boolean success = new JSONObject(response).getBoolean("success");
				if (success) {
					Message m = handler.obtainMessage(PersistenceKey.MSG_THREAD1_SUCCESS, new JSONObject(response).getString("body"));
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage(PersistenceKey.MSG_THREAD1_FAILURE);
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				// A reply without "success" or "body" lands here, and the Handler still receives
				// the failure message so the caller is never left waiting.
				e.printStackTrace();
				Message m = handler.obtainMessage(PersistenceKey.MSG_THREAD1_FAILURE);
				handler.sendMessage(m);
			}
		} else {
			Message m = handler.obtainMessage(PersistenceKey.MSG_THREAD1_FAILURE);
			handler.sendMessage(m);
		}
	}

}
