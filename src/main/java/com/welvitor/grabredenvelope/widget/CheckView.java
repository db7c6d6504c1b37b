/*
 * Draws a captcha: each digit from setCheckNum sits in its own equal-width slot with a random
 * vertical offset, then random lines and points cover the whole view. Offsets and noise are rolled
 * again on every draw, so each redraw looks different while the digits stay the same. setCheckNum
 * does not redraw; invalidateCheckNum does.
 */
package com.welvitor.grabredenvelope.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welvitor.grabredenvelope.util.Config;

import java.util.Random;

/**
 * 类说明：图形验证码，绘制CheckUtil生成的数字及干扰线、干扰点
 */
public class CheckView extends View {

	private int[] checkNum;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Random random = new Random();

	public CheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCheckNum(int[] checkNum) {
		this.checkNum = checkNum;
	}

	public void invalidateCheckNum() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until digits are set. An empty array skips the digit loop and draws
		// only noise.
		if (checkNum == null) {
			return;
		}
		int width = getWidth(), height = getHeight();
		paint.setColor(Config.COLOR);
		paint.setTextSize(Config.TEXT_SIZE);
		paint.setStrokeWidth(3);
		for (int i = 0; i < checkNum.length; i++) {
			// The slot width is width / n. With width 200, 4 digits and text size 40, x = 50·i +
			// (50 − 20)/2 = 50·i + 15.
			float x = width * i / checkNum.length + (width / checkNum.length - Config.TEXT_SIZE / 2) / 2;
			// The baseline sits near the middle and moves up to height/8 either way. For height 80
			// and text size 40: (80+40)/2 = 60, plus a jitter of −10..+10. The +1 keeps nextInt's
			// bound positive when height is below 4.
			float y = (height + Config.TEXT_SIZE) / 2 + random.nextInt(height / 4 + 1) - height / 8;
			canvas.drawText(String.valueOf(checkNum[i]), x, y, paint);
		}
		for (int i = 0; i < Config.LINE_NUM; i++) {
			// Line ends may fall on the far edge itself, because nextInt(width + 1) can return
			// width.
			canvas.drawLine(random.nextInt(width + 1), random.nextInt(height + 1), random.nextInt(width + 1),
					random.nextInt(height + 1), paint);
		}
		for (int i = 0; i < Config.POINT_NUM; i++) {
			canvas.drawPoint(random.nextInt(width + 1), random.nextInt(height + 1), paint);
		}
	}
}
