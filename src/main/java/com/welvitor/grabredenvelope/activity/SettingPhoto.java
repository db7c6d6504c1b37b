/*
 * Picture action sheet: the title and whether to offer delete come from the intent extras. Each
 * option tap records its PersistenceKey result code and closes the screen. Cancel closes without
 * calling setResult, so the caller sees the default canceled result.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.common.PersistenceKey;

/**
 * 设置图片：删除 97，拍照 98，本地图片 99
 */
public class SettingPhoto extends Activity {

	private TextView tvTitle;
	private TextView tvDel;
	private TextView tvTakePhoto;
	private TextView tvLocate;
	private Button btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_photo);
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

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.settingPhoto_tvTitle);
		tvTitle.setText(getIntent().getStringExtra("Title"));
		tvDel = (TextView) findViewById(R.id.settingPhoto_tvDel);
		tvDel.setOnClickListener(viewClick);
		// The delete row is made visible only when the Del extra is true; otherwise it keeps the
		// visibility set in the layout.
		if (getIntent().getBooleanExtra("Del", false)) {
			tvDel.setVisibility(View.VISIBLE);
		}
		tvTakePhoto = (TextView) findViewById(R.id.settingPhoto_tvTakePhoto);
		tvTakePhoto.setOnClickListener(viewClick);
		tvLocate = (TextView) findViewById(R.id.settingPhoto_tvLocate);
		tvLocate.setOnClickListener(viewClick);
		btnCancel = (Button) findViewById(R.id.settingPhoto_btnCancel);
		btnCancel.setOnClickListener(viewClick);
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cancel button falls into default, so no result code is set for it.
			switch (v.getId()) {
			case R.id.settingPhoto_tvDel:
				setResult(PersistenceKey.RESULT_CODE_DEL_PHOTO);
				break;
			case R.id.settingPhoto_tvTakePhoto:
				setResult(PersistenceKey.RESULT_CODE_TAKE_PHOTO);
				break;
			case R.id.settingPhoto_tvLocate:
				setResult(PersistenceKey.RESULT_CODE_SELECT_IMG);
				break;
			default:
				break;
			}
			// finish runs for every click after the switch, so each option closes the screen right
			// after setting its result.
			finish();
		}
	};
}
