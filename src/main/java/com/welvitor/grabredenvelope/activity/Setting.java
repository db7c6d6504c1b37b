/*
 * A settings screen that opens the account-security and message-alert screens, logs the user out,
 * and shows and clears the size of the app's folder on external storage. Size and deletion both
 * run on TaskUtil background tasks and report back through handlers on the main thread. After a
 * deletion finishes, the size is computed again so the label matches what is left on disk.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.util.FileUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.util.UserUtil;

import java.io.File;
import java.text.DecimalFormat;

public class Setting extends Activity {

	private LinearLayout btnBack;
	private RelativeLayout rltAccountSecurity, rltMessageAlert, rltClean,
			rltLogout;
	private TextView tvTitle;
	private TextView tvSize;

	/**
	 * Written only by the size task: it first holds the value returned by FileUtil.getFolderSize,
	 * which is then replaced by that value in megabytes.
	 */
	private double size;

	private Dialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initTitleBar();
		initView();
		// The size label fills in asynchronously once the background task posts its result.
		getSize();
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

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("设置");
	}

	private void initView() {
		rltAccountSecurity = (RelativeLayout) findViewById(R.id.setting_rltAccountSecurity);
		rltAccountSecurity.setOnClickListener(viewClick);
		rltMessageAlert = (RelativeLayout) findViewById(R.id.setting_rltMessageAlert);
		rltMessageAlert.setOnClickListener(viewClick);
		rltClean = (RelativeLayout) findViewById(R.id.setting_rltClean);
		rltClean.setOnClickListener(viewClick);
		rltLogout = (RelativeLayout) findViewById(R.id.setting_rltLogout);
		rltLogout.setOnClickListener(viewClick);
		tvSize = (TextView) findViewById(R.id.setting_tvSize);

		progressDialog = UIUtil.createLoadingDialog(this, "正在清空缓存...");
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.setting_rltAccountSecurity:
				intent = new Intent(Setting.this, AccountAndSecurity.class);
				startActivity(intent);
				break;
			case R.id.setting_rltMessageAlert:
				intent = new Intent(Setting.this, MessageAlert.class);
				startActivity(intent);
				break;
			case R.id.setting_rltClean:
				delCache();
				break;
			case R.id.setting_rltLogout:
				UserUtil.logout(Setting.this);
				// Logout runs first and the screen closes right after, so the user does not come
				// back to Settings.
				finish();
				break;
			default:
				break;
			}
		}
	};

	Handler sizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				tvSize.setText(msg.obj + "M");
			}
		}
	};

	class getSizeThread implements Runnable {
		public void run() {
			// If the folder is missing or is not a directory, no message is posted and tvSize
			// keeps its layout text.
			File file = new File("/mnt/sdcard/GrabRedEnvelope/");
			if (file.exists() && file.isDirectory()) {
				try {
					size = FileUtil.getFolderSize(file);
					// A negative size is not shown. For example, 5242880 divided by 1024 twice
					// becomes 5.0, is formatted as "5.00", and is displayed as "5.00M".
					if (size >= 0) {
						size = size / 1024 / 1024;// 转换为MB
						DecimalFormat df = new DecimalFormat("0.00");
						String strSize = df.format(size);
						Message m = sizeHandler.obtainMessage(110, strSize);
						sizeHandler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void getSize() {
		TaskUtil.submit(new getSizeThread());
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				UIUtil.toastShow(Setting.this, "清空完成");
			} else if (120 == msg.what) {
				UIUtil.toastShow(Setting.this, "清空失败");
			}
			// The size is recomputed after success or failure, and the dialog is dismissed either
			// way.
			getSize();
			progressDialog.dismiss();
		}
	};

	class delCacheThread implements Runnable {
		public void run() {
			Message m;
			// The boolean returned by delAllFile decides between 110 (done) and 120 (failed).
			if (FileUtil.delAllFile("/mnt/sdcard/GrabRedEnvelope/")) {
				m = handler.obtainMessage(110);
				handler.sendMessage(m);
			} else {
				m = handler.obtainMessage(120);
				handler.sendMessage(m);
			}
		}
	}

	private void delCache() {
		// The dialog is shown on the main thread before the task starts, and handler closes it
		// when the deletion result arrives.
		progressDialog.show();
		TaskUtil.submit(new delCacheThread());
	}
}
