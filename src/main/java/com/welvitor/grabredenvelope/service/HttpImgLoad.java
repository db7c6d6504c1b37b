/*
 * Uploads one image as multipart form data. Each entry point reads the whole source into memory,
 * then post builds a body with one integer form field and one file part and sends it with the
 * current user's cookie. A 200 reply yields its body text; any other status or any exception
 * yields null.
 */
package com.welvitor.grabredenvelope.service;

import com.welvitor.grabredenvelope.common.Common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 类说明：图片上传（multipart/form-data），返回服务器响应文本，失败返回null
 */
public class HttpImgLoad {

	/**
	 * Marks part edges in the body and is repeated in the Content-Type header; this exact text
	 * must not occur inside the uploaded bytes.
	 */
	private static final String BOUNDARY = "----GrabRedEnvelopeBoundary";

	// type：1 头像，2 动态图片
	public static String uploadFile(InputStream is, String url, int type) {
		try {
			// Stream uploads have no file name of their own, so photo.jpg is always sent as the
			// file name.
			return post(url, "type", type, "photo.jpg", read(is));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String uploadFile(File file, String url, int type) {
		try {
			return post(url, "type", type, file.getName(), read(new FileInputStream(file)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// imgId：0 新增一张，否则替换该图片
	public static String uploadMy8File(File file, String url, int imgId, String picPath) {
		try {
			// The bytes come from file, but the file name sent is taken from picPath.
			return post(url, "imgId", imgId, new File(picPath).getName(), read(new FileInputStream(file)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] read(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		return out.toByteArray();
	}

	private static String post(String url, String field, int value, String fileName, byte[] data) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Body layout: boundary, the field part with value as decimal text, boundary, the file
		// part headers, then the raw bytes and a closing boundary ending in "--". For example,
		// type 1 sends a part named type containing 1.
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field + "\"\r\n\r\n" + value
				+ "\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
		HttpConnectionParams.setSoTimeout(httpParams, 20000);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		httpPost.setHeader("Cookie", Common.USER.getCookie());
		httpPost.setEntity(new ByteArrayEntity(body.toByteArray()));
		HttpResponse response = client.execute(httpPost);
		if (response.getStatusLine().getStatusCode() != 200) {
			return null;
		}
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
