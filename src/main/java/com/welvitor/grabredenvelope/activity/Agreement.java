/*
 * Shows the registration agreement screen: onCreate inflates the layout, makes the title-bar back
 * area finish the activity, sets the title and renders a fixed HTML string in a WebView. The
 * remaining overrides pass touch events and pause/resume to Bugtags alongside the normal
 * superclass handling.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;

/**
 * 注册协议
 */
public class Agreement extends Activity {

	/**
	 * The markup is embedded in the class, so the page renders without any network request.
	 */
	private static final String AGREEMENT_HTML = "<html><body><h3>用户注册协议</h3>"
			+ "<p>1. 用户应使用真实信息注册，并妥善保管账号和密码。</p>"
			+ "<p>2. 用户不得利用本应用发布违法信息或从事违法活动。</p>"
			+ "<p>3. 红包、红钻和积分仅限在本应用内按规则使用。</p>"
			+ "<p>4. 我们依法保护用户个人信息，未经同意不向第三方提供。</p>"
			+ "</body></html>";

	private LinearLayout btnBack;
	private TextView tvTitle;
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);

		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("注册协议");

		wv = (WebView) findViewById(R.id.agreement_wv);
		// Passes a null base URL and a null history URL, and marks the data as HTML decoded as
		// UTF-8, which the Chinese text needs.
		wv.loadDataWithBaseURL(null, AGREEMENT_HTML, "text/html", "utf-8", null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Bugtags.onDispatchTouchEvent(this, event);
		return super.dispatchTouchEvent(event);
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
}
