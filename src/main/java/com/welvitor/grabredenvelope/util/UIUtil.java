/*
 * Small UI helpers: a short toast, a CustomProgressDialog with its message already set, text color
 * taken from a color resource, and opening ImagePagerActivity on a list of image URLs at a given
 * position.
 */
package com.welvitor.grabredenvelope.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitor.grabredenvelope.activity.ImagePagerActivity;
import com.welvitor.grabredenvelope.widget.CustomProgressDialog;

import java.util.ArrayList;

/**
 * 类说明：界面工具
 */
public class UIUtil {

	public static void toastShow(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static Dialog createLoadingDialog(Context context, String msg) {
		return CustomProgressDialog.createDialog(context).setMessage(msg);
	}

	public static void setTextColorinSrc(TextView tv, int colorRes, Context context) {
		// colorRes is a resource id that is resolved through the context's resources, not a color
		// value.
		tv.setTextColor(context.getResources().getColor(colorRes));
	}

	// 打开图片浏览，urls为相对地址
	public static void imageBrower(Context context, int position, ArrayList<String> urls) {
		// The URL list and the start index travel under ImagePagerActivity's own extra keys. No
		// FLAG_ACTIVITY_NEW_TASK is set, so context is expected to be an Activity.
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
		intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
		context.startActivity(intent);
	}
}
