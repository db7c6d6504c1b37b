/*
 * Counts down on a button: each tick disables it and shows the whole seconds left, and onFinish
 * restores the finish text and enables it again. The finish text defaults to the resend-code
 * prompt.
 */
package com.welvitor.grabredenvelope.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 类说明：按钮倒计时
 */
public class TimeCount extends CountDownTimer {

	private Button btn;
	private String finishText;

	public TimeCount(long millisInFuture, long countDownInterval, Button btn) {
		this(millisInFuture, countDownInterval, btn, "重新获取验证码");
	}

	public TimeCount(long millisInFuture, long countDownInterval, Button btn, String finishText) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
		this.finishText = finishText;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setEnabled(false);
		// Integer division truncates, so 59 400 ms left shows "59秒".
		btn.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		btn.setText(finishText);
		btn.setEnabled(true);
	}
}
