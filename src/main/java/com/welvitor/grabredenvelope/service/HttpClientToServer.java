/*
 * Sends HTTP GET and POST requests with a 20-second connect and read timeout and returns the reply
 * body as one string, or null when the status is anything other than 200. Each call builds a new
 * client, and every method except loginFunctionPost sends the cookie held in Common.USER as a
 * Cookie header. After a 200 reply, the two login methods copy the JSESSIONID cookie from that
 * client's cookie store into Common.USER, so later requests carry that session. Replies with any
 * other status are posted to handlerMessage, which shows a toast with the status code.
 */
package com.welvitor.grabredenvelope.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.util.UIUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 类说明：客户端向服务器发出GET,POST请求
 */
public class HttpClientToServer {

	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs
	 * this object. Construction throws if that thread has no Looper. The toast then runs on that
	 * thread even when the request ran elsewhere.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handlerMessage = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// The request methods post arg1 = 101 with the HTTP status in what and the Context in
			// obj. For example, a 500 reply shows the message ending in "500"; other arg1 values
			// are ignored.
			switch (msg.arg1) {
			case 101:
				UIUtil.toastShow((Context) msg.obj, "服务器处理请求时发生错误，请与我们联系。错误码："
						+ msg.what);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * A new client per call means no connection or cookie store is shared between requests, so the
	 * session travels only through Common.USER.
	 */
	public DefaultHttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
		HttpConnectionParams.setSoTimeout(httpParams, 20000);
		return new DefaultHttpClient(httpParams);
	}

	// GET方式请求服务器
	public String functionGet(String url, Context context) throws Exception {
		System.out.print("request:" + url + "\n");
		StringBuilder builder = new StringBuilder();
		DefaultHttpClient client = getHttpClient();
		HttpGet getMethod = new HttpGet(url);
		// The header carries the stored value as is, for example "JSESSIONID=abc" as built by
		// getCookie.
		getMethod.setHeader("Cookie", Common.USER.getCookie());
		HttpResponse httpResponse = client.execute(getMethod);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			String s = "";
			BufferedReader br = new BufferedReader(new InputStreamReader(
					httpResponse.getEntity().getContent()));
			// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
			while ((s = br.readLine()) != null) {
				builder.append(s);
			}
			br.close();
		} else {
			// The order of arguments is what = status, arg1 = 101, arg2 = 1, obj = context,
			// matching the switch in handleMessage.
			android.os.Message m = handlerMessage.obtainMessage(statusCode, 101, 1, context);
			handlerMessage.sendMessage(m);
			return null;
		}
		return builder.toString();
	}

	// Post方式请求服务器（JSON形式）
	public String functionPost(String url, String str, Context context)
			throws ClientProtocolException, IOException {
		System.out.print("request:" + url + "\n");
		System.out.print("parameters:" + str + "\n");
		DefaultHttpClient client = getHttpClient();
		HttpPost httpPost = new HttpPost(url);

		// With a null body the request goes out without an entity, but it still carries the JSON
		// content type and the cookie.
		if (str != null) {
			httpPost.setEntity(new StringEntity(str, "utf-8"));
		}
		httpPost.setHeader("Content-Type",
				"application/json; charset=utf-8");
		httpPost.setHeader("Cookie", Common.USER.getCookie());
		String s = "";
		HttpResponse ht = client.execute(httpPost);
		int statusCode = ht.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			HttpEntity het = ht.getEntity();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					het.getContent()));
			String line;
			while ((line = reader.readLine()) != null) {
				s += line;
			}
			reader.close();
		} else {
			android.os.Message m = handlerMessage.obtainMessage(statusCode, 101, 1, context);
			handlerMessage.sendMessage(m);
			return null;
		}
		return s;
	}

	// 登陆Post方式请求服务器
	public String loginFunctionPost(String url, String str, Context context)
			throws ClientProtocolException, IOException {
		System.out.print("request:" + url + "\n");
		DefaultHttpClient client = getHttpClient();
		HttpPost httpPost = new HttpPost(url);
		// No Cookie header is set and no charset is passed, unlike functionPost, so the library's
		// default encoding applies to str.
		StringEntity entity = new StringEntity(str);
		httpPost.setEntity(entity);
		String s = "";
		HttpResponse ht = client.execute(httpPost);
		int statusCode = ht.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			HttpEntity het = ht.getEntity();
			// The store already holds the cookies set by this reply's headers, because execute has
			// processed them before the body is read.
			getCookie(client.getCookieStore().getCookies(), true);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					het.getContent()));
			String line;
			while ((line = reader.readLine()) != null) {
				s += line;
			}
			reader.close();
		} else {
			android.os.Message m = handlerMessage.obtainMessage(statusCode, 101, 1, context);
			handlerMessage.sendMessage(m);
			return null;
		}
		return s;
	}

	// 登陆GET方式请求服务器
	public String loginFunctionGet(String url, Context context) throws Exception {
		System.out.print("request:" + url + "\n");
		StringBuilder builder = new StringBuilder();
		DefaultHttpClient client = getHttpClient();
		HttpGet getMethod = new HttpGet(url);
		getMethod.setHeader("Cookie", Common.USER.getCookie());
		HttpResponse httpResponse = client.execute(getMethod);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			getCookie(client.getCookieStore().getCookies(), true);
			String s = "";
			BufferedReader br = new BufferedReader(new InputStreamReader(
					httpResponse.getEntity().getContent()));
			while ((s = br.readLine()) != null) {
				builder.append(s);
			}
			br.close();
		} else {
			android.os.Message m = handlerMessage.obtainMessage(statusCode, 101, 1, context);
			handlerMessage.sendMessage(m);
			return null;
		}
		return builder.toString();
	}

	// 获取Cookie
	private void getCookie(List<Cookie> cookies, boolean isLogin) {
		// An empty store leaves the cookie saved earlier in Common.USER in place.
		if (cookies.isEmpty()) {
			return;
		} else {
			if (isLogin) {
				for (int i = 0; i < cookies.size(); i++) {
					Cookie cookie = cookies.get(i);
					String cookname = cookie.getName().trim();
					String cookvalue = cookie.getValue().trim();
					// Only JSESSIONID is kept, with name and value trimmed, so " JSESSIONID " with
					// "abc" becomes "JSESSIONID=abc". If it appears twice, the last one wins.
					if (cookname.equals("JSESSIONID")) {
						Common.USER.setCookie(cookname + "=" + cookvalue);
					}
				}
			}
		}
	}
}
