/*
 * Wraps GET and POST calls to the REST server: each action path is appended to BASE_URL and sent
 * through HttpClientToServer, and a JSON reply is accepted only when its errorCode is 0. Before
 * any non-login action, a re-login POST runs if credentials are stored without a logged-in state,
 * or if the stored login time has expired. Every failure, whether a non-zero errorCode or an
 * exception, returns null and posts a message to the static handlerMessage, which shows a toast
 * chosen by arg1.
 */
package com.welvitor.grabredenvelope.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.service.HttpClientToServer;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.util.UserUtil;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqBakColation {

	private HttpClientToServer httpClientToServer = new HttpClientToServer();

	/**
	 * Every action string, including the login one, is appended directly to this prefix, so each
	 * action must start with its own path separator.
	 */
	public static final String BASE_URL = "http://app-server.example:80/redenvelopeapp/rest";

	public static final String IMG_BASE_URL = "http://app-server.example";

	/**
	 * Static fields shared by all instances; the handler reads sMessage when the message is
	 * processed, not when it is sent.
	 */
	private static Message message;
	private static String sMessage = null;

	/**
	 * The no-argument Handler binds to the Looper of whichever thread first initialises this
	 * class. The toasts therefore run on that thread, not on the thread that made the request.
	 */
	public static Handler handlerMessage = new Handler() {

		public void handleMessage(Message msg) {
			// Dispatches on arg1, since what is always 1. Code 100 carries a Map with the
			// exception and the Context; every other code carries the Context itself as obj.
			switch (msg.arg1) {
			case 100:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				Exception e = (Exception) map.get("e");
				Context context = (Context) map.get("context");
				Common.collectDeviceInfo(context);
				Common.saveCrashInfo2File(e);
				UIUtil.toastShow(context, "未知错误:" + e.getMessage());
				break;
			case 101:
				UIUtil.toastShow((Context) msg.obj, sMessage);
				break;
			case 102:
				UIUtil.toastShow((Context) msg.obj, "处理请求时发生错误，请联系我们！");
				break;
			case 103:
				UIUtil.toastShow((Context) msg.obj, "处理请求时发生错误，请联系我们！");
				break;
			case 104:
				UIUtil.toastShow((Context) msg.obj, "服务器返回的数据解析错误");
				break;
			case 105:
				UIUtil.toastShow((Context) msg.obj, "网络异常");
				break;
			case 106:
				UIUtil.toastShow((Context) msg.obj, "请检查网络连接是否正常");
				break;
			case 107:
				UIUtil.toastShow((Context) msg.obj, "错误的响应状态，请与我们联系");
				break;
			case 108:
				UIUtil.toastShow((Context) msg.obj, "连接不上服务器，请稍后再试");
				break;
			case 109:
				UIUtil.toastShow((Context) msg.obj, sMessage);
				break;
			}
		}

	};

	/**
	 * Returns the raw JSON text only when errorCode is 0. In every other case it returns null
	 * after queueing a toast, so callers only need a null check.
	 */
	public String readContentFromGet(String action, Context context) {

		String response = null;
		String result = null;
		try {

			if (isLoginAction(action) || isSendCodeAction(action)) {
				result = httpClientToServer.loginFunctionGet(BASE_URL + action, context);
			} else {
				// A re-login runs when a user name and password are stored but the user is not
				// logged in, or when the stored LOGIN_TIME is over the "20" limit; a missing time
				// defaults to "0".
				if ((!UserUtil.isLoginSuccess(context) && !UserUtil.getUserName(context).equals("") && !UserUtil.getPassword(context).equals(""))
						|| Common.isTimeOver(Common.getUserInfoString(context, PersistenceKey.LOGIN_TIME, "0"), "20")) {

					// reLogin posts a login action, which takes the login branch of
					// readContentFromPost, so this does not recurse.
					reLogin(context);
				}
				result = httpClientToServer.functionGet(BASE_URL + action, context);
			}

			if (result != null) {
				System.out.print("JSON:" + result + "\n");
				JSONObject obj = new JSONObject(result);
				int status = obj.getInt("errorCode");
				// 操作成功
				if (status == 0) {
					// Each successful call refreshes LOGIN_TIME, so the expiry check counts from
					// the last successful request, not from the last login.
					Common.saveUserInfo(context, PersistenceKey.LOGIN_TIME, System.currentTimeMillis() + "");
					response = result;

				} else if (1 == status || 206 == status) {
					// 显示服务器返回的消息
					sMessage = obj.getString("message");
					message = handlerMessage.obtainMessage(1, 109, 1, context);
					handlerMessage.sendMessage(message);

				} else if (101 == status || 102 == status || 1000 < status) {
					sMessage = obj.getString("message");
					message = handlerMessage.obtainMessage(1, 101, 1, context);
					handlerMessage.sendMessage(message);

				} else if (3 == status) {

					message = handlerMessage.obtainMessage(1, 102, 1, context);
					handlerMessage.sendMessage(message);

				} else if (4 == status) {

					message = handlerMessage.obtainMessage(1, 103, 1, context);
					handlerMessage.sendMessage(message);

				} else {

					// 其他状态处理
					message = handlerMessage.obtainMessage(1, 107, 1, context);
					handlerMessage.sendMessage(message);
				}
			}
		} catch (JSONException e) {
			message = handlerMessage.obtainMessage(1, 104, 1, context);
			handlerMessage.sendMessage(message);

		} catch (ClientProtocolException e) {
			message = handlerMessage.obtainMessage(1, 105, 1, context);
			handlerMessage.sendMessage(message);

		} catch (UnknownHostException e) {
			message = handlerMessage.obtainMessage(1, 108, 1, context);
			handlerMessage.sendMessage(message);

		} catch (IOException e) {
			message = handlerMessage.obtainMessage(1, 106, 1, context);
			handlerMessage.sendMessage(message);

		} catch (Exception e) {
			sMessage = e.getMessage();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("e", e);
			map.put("context", context);
			message = handlerMessage.obtainMessage(1, 100, 1, map);
			handlerMessage.sendMessage(message);

		}
		return response;
	}

	/**
	 * Same flow as readContentFromGet, but the parameters string is sent as the request body.
	 */
	public String readContentFromPost(String action, String parameters, Context context) {

		String response = null;
		String result = null;
		try {

			if (isLoginAction(action) || isSendCodeAction(action)) {
				result = httpClientToServer.loginFunctionPost(BASE_URL + action, parameters, context);
			} else {
				if ((!UserUtil.isLoginSuccess(context) && !UserUtil.getUserName(context).equals("") && !UserUtil.getPassword(context).equals(""))
						|| Common.isTimeOver(Common.getUserInfoString(context, PersistenceKey.LOGIN_TIME, "0"), "20")) {

					reLogin(context);

				}
				result = httpClientToServer.functionPost(BASE_URL + action, parameters, context);
			}

			if (result != null) {
				System.out.print("JSON:" + result + "\n");
				JSONObject obj = new JSONObject(result);
				int status = obj.getInt("errorCode");
				// 操作成功
				if (status == 0) {
					Common.saveUserInfo(context, PersistenceKey.LOGIN_TIME, System.currentTimeMillis() + "");
					response = result;
				} else if (1 == status) {
					// 显示服务器返回的消息
					sMessage = obj.getString("message");
					message = handlerMessage.obtainMessage(1, 109, 1, context);
					handlerMessage.sendMessage(message);

				} else if (101 == status || 102 == status || 1000 < status) {
					sMessage = obj.getString("message");
					message = handlerMessage.obtainMessage(1, 101, 1, context);
					handlerMessage.sendMessage(message);

				} else if (3 == status) {

					message = handlerMessage.obtainMessage(1, 102, 1, context);
					handlerMessage.sendMessage(message);

				} else if (4 == status) {

					message = handlerMessage.obtainMessage(1, 103, 1, context);
					handlerMessage.sendMessage(message);

				} else {

					// 其他状态处理
					message = handlerMessage.obtainMessage(1, 107, 1, context);
					handlerMessage.sendMessage(message);

				}
			}
		} catch (JSONException e) {
			message = handlerMessage.obtainMessage(1, 104, 1, context);
			handlerMessage.sendMessage(message);

		} catch (ClientProtocolException e) {
			message = handlerMessage.obtainMessage(1, 105, 1, context);
			handlerMessage.sendMessage(message);

		} catch (UnknownHostException e) {
			message = handlerMessage.obtainMessage(1, 108, 1, context);
			handlerMessage.sendMessage(message);

		} catch (IOException e) {
			message = handlerMessage.obtainMessage(1, 106, 1, context);
			handlerMessage.sendMessage(message);

		} catch (Exception e) {
			sMessage = e.getMessage();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("e", e);
			map.put("context", context);
			message = handlerMessage.obtainMessage(1, 100, 1, map);
			handlerMessage.sendMessage(message);
		}
		return response;
	}

	/**
	 * Plain substring match, so any action that contains "login" anywhere skips the re-login
	 * check.
	 */
	private boolean isLoginAction(String action) {
		return -1 != action.indexOf("login");
	}

	private boolean isSendCodeAction(String action) {
		return -1 != action.indexOf("getmobilecode") || -1 != action.indexOf("getemailcode");
	}

	/**
	 * Posts the stored password to the login action built from the stored user name, and returns
	 * true only for a non-empty accepted reply; the callers above ignore this result.
	 */
	private boolean reLogin(Context context) {

		String response = readContentFromPost(ApiUtil.formatUrl(context, R.string.get_login, UserUtil.getUserName(context)), ApiUtil.formatBody("password", UserUtil.getPassword(context)), context);

		if (null != response && !"".equalsIgnoreCase(response)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sends the latitude and longitude held in MainActivity's static fields, and returns true only
	 * when the server answered with errorCode 0.
	 */
	public boolean submitXY(Context context){
		
		String response = readContentFromGet(ApiUtil.formatUrl(context, R.string.get_submit_xy, MainActivity.myLatitude, MainActivity.myLongitude), context);

		if (null != response && !"".equalsIgnoreCase(response)) {
			return true;
		} else {
			return false;
		}
	}
}
