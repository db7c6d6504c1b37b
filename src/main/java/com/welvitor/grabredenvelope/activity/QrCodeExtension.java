/*
 * Promotion page showing the current user's avatar, nickname, account and a QR code of their
 * invite code. Share sends the invite code as plain text through the system chooser. The avatar
 * and invite code come from the shared Common.USER, which login fills, while the nickname and
 * account come from UserUtil.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.util.UserUtil;

/**
 * 推广二维码
 */
public class QrCodeExtension extends Activity {

	private LinearLayout btnBack;
	private TextView tvTitle;
	private ImageView ivPhoto;
	private TextView tvNickName;
	private TextView tvUserName;
	private ImageView ivQRCode;
	private Button btnShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code_extension);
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
		tvTitle.setText("推广二维码");
	}

	private void initView() {
		ivPhoto = (ImageView) findViewById(R.id.qrCodeExtension_ivPhoto);
		Common.setImageView(ivPhoto, Common.USER.getavtor());
		tvNickName = (TextView) findViewById(R.id.qrCodeExtension_tvNickName);
		// A nickname stored as the literal string "null" is replaced by the default label 脉钻会员.
		tvNickName.setText(UserUtil.getNickName(this).equals("null") ? "脉钻会员" : UserUtil.getNickName(this));
		tvUserName = (TextView) findViewById(R.id.qrCodeExtension_tvUserkName);
		tvUserName.setText("账号：" + UserUtil.getUserName(this));
		ivQRCode = (ImageView) findViewById(R.id.qrCodeExtension_ivQRCode);
		// Draws a 400×400 code. If encoding fails, createQRCode returns null and the ImageView is
		// left empty.
		ivQRCode.setImageBitmap(createQRCode(Common.USER.getinviteCode(), 400));
		btnShare = (Button) findViewById(R.id.qrCodeExtension_btnShare);
		btnShare.setOnClickListener(viewClick);
	}

	private Bitmap createQRCode(String content, int size) {
		try {
			// Asks the writer for a size×size matrix; each set bit becomes a black pixel.
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
			// For size 400 this is 160,000 ints, one ARGB colour per pixel, in row-major order.
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// The index y*size+x walks the rows from top to bottom: at size 400, x=3 and
					// y=2 land at index 803.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			// ARGB_8888 matches the packed int colours from Color.BLACK and Color.WHITE.
			return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.qrCodeExtension_btnShare:
				// ACTION_SEND with text/plain lets any app that accepts shared text receive the
				// invite code.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "我的邀请码：" + Common.USER.getinviteCode());
				// Wrapping the intent in a chooser shows the app picker every time, titled 分享邀请码.
				startActivity(Intent.createChooser(intent, "分享邀请码"));
				break;
			default:
				break;
			}
		}
	};
}
