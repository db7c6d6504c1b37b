/*
 * A message alert settings screen with three on/off switches, one each for alerts, sound and
 * vibration, plus a link to the function alert screen. Each switch is a boolean field and an image
 * that are flipped together in the click listener. Nothing in this class saves the flags, so they
 * start false whenever the activity is created.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;

public class MessageAlert extends Activity {

	private LinearLayout btnBack;
	private TextView tvTitle;
	private ImageView ivMessageAlert, ivVoice, ivShock;
	private RelativeLayout rltFunctionAlert;

	/**
	 * Each flag mirrors the image of its switch, so whichever image the layout starts with, the
	 * first tap sets the open image and the flag to true.
	 */
	private boolean messageAlertIsOpen = false;
	private boolean voiceIsOpen = false;
	private boolean shockIsOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_alert);

		initTitleBar();

		initView();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Bugtags.onDispatchTouchEvent(this, ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Bugtags.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Bugtags.onResume(this);
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("消息提醒");
	}

	/**
	 * The same listener handles the three switch images, the function row and the back button,
	 * using the view id to tell them apart.
	 */
	private void initView() {
		ivMessageAlert = (ImageView) findViewById(R.id.messageAlert_ivMessageAlert);
		ivMessageAlert.setOnClickListener(viewClick);
		ivVoice = (ImageView) findViewById(R.id.messageAlert_ivVoice);
		ivVoice.setOnClickListener(viewClick);
		ivShock = (ImageView) findViewById(R.id.messageAlert_ivShock);
		ivShock.setOnClickListener(viewClick);
		rltFunctionAlert = (RelativeLayout) findViewById(R.id.messageAlert_rltFunctionAlert);
		rltFunctionAlert.setOnClickListener(viewClick);
	}

	/**************************************************
	 * 点击事件
	 **************************************************/
	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				MessageAlert.this.finish();
				break;
			case R.id.messageAlert_ivMessageAlert:
				// The flag is flipped first and the image is then chosen from the new state. A
				// second tap always returns the switch to the close image.
				if (messageAlertIsOpen) {
					messageAlertIsOpen = false;
					ivMessageAlert.setImageResource(R.drawable.button_close);
				} else {
					messageAlertIsOpen = true;
					ivMessageAlert.setImageResource(R.drawable.button_open);
				}
				break;
			case R.id.messageAlert_ivVoice:
				if (voiceIsOpen) {
					voiceIsOpen = false;
					ivVoice.setImageResource(R.drawable.button_close);
				} else {
					voiceIsOpen = true;
					ivVoice.setImageResource(R.drawable.button_open);
				}
				break;
			case R.id.messageAlert_ivShock:
				if (shockIsOpen) {
					shockIsOpen = false;
					ivShock.setImageResource(R.drawable.button_close);
				} else {
					shockIsOpen = true;
					ivShock.setImageResource(R.drawable.button_open);
				}
				break;
			// Started without a request code, so nothing comes back to this screen from
			// FunctionAlert.
			case R.id.messageAlert_rltFunctionAlert:
				Intent intent = new Intent(MessageAlert.this, FunctionAlert.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
