/*
 * Renders a Drawable into an ARGB_8888 bitmap of the drawable's own size, compresses that bitmap
 * to quality-100 JPEG in memory and returns the bytes as an InputStream; callers share the single
 * instance from getInstance.
 */
package com.welvitor.grabredenvelope.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 类说明：图片工具
 */
public class ImgUtil {

	private static ImgUtil instance = new ImgUtil();

	public static ImgUtil getInstance() {
		return instance;
	}

	public InputStream Drawable2InputStream(Drawable drawable) {
		// A drawable with no intrinsic size reports -1, which Bitmap.createBitmap rejects, so the
		// drawable must have one. The JPEG output also drops any transparency.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return new ByteArrayInputStream(out.toByteArray());
	}
}
