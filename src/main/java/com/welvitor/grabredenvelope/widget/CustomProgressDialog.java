/*
 * Loading dialog with the loading_dialog style and layout. It is built only through createDialog,
 * its message is set by setMessage, and its animation starts in onStart each time it is shown.
 */
package com.welvitor.grabredenvelope.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;

/**
 * 类说明：加载中对话框
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.loading_dialog);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	/**
	 * This works before show because the content view is set in the constructor. It returns this
	 * so creating the dialog and setting its message fit in one expression.
	 */
	public CustomProgressDialog setMessage(String msg) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(msg);
		return this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every show, so a dialog shown again restarts its animation.
		findViewById(R.id.loadingImageView).startAnimation(
				AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation));
	}
}
