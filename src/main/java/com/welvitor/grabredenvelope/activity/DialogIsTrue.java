/*
 * Confirmation dialog activity: the caller passes the message in the "Content" extra and starts it
 * for a result. Cancel only finishes, so the caller gets the default cancelled code (0). Submit
 * sets 211 before finishing, so the caller checks resultCode == 211 in onActivityResult.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;

/**
 * 确认提示弹框页面，确定后返回211
 */
public class DialogIsTrue extends Activity
{
	private TextView tvContent;
	private Button btnCancel, btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_is_true);
		initView();
	}

	/**
	 * 启用bugtags
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		Bugtags.onDispatchTouchEvent(this, event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Bugtags.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Bugtags.onResume(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{
		tvContent = (TextView) findViewById(R.id.dialogIsTrue_tvContent);
		// If the "Content" extra is absent, getStringExtra returns null and the text view shows
		// nothing.
		tvContent.setText(getIntent().getStringExtra("Content"));
		btnCancel = (Button) findViewById(R.id.dialogIsTrue_btnCancel);
		btnSubmit = (Button) findViewById(R.id.dialogIsTrue_btnSubmit);
		btnCancel.setOnClickListener(viewClick);
		btnSubmit.setOnClickListener(viewClick);
	}

	/**
	 * 控件事件监听器
	 */
	View.OnClickListener viewClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {
			case R.id.dialogIsTrue_btnCancel:
				finish();
				break;
			case R.id.dialogIsTrue_btnSubmit:
				// 确定，返回211
				setResult(211);
				finish();
				break;
			default:
				break;
			}
		}
	};
}
