/*
 * General prompt dialog activity, reused for prompts such as opening membership or confirming a
 * deletion. The caller passes the message in the "Text" extra and starts it for a result. Submit
 * returns 211 before finishing. Cancel finishes without setting a result, so the caller sees the
 * default cancelled code.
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
 * 提示弹框页面（如开通会员、删除确认），确定后返回211
 */
public class NotVIP extends Activity
{
	private TextView tvText;
	private Button btnCancel, btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.not_vip);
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
		tvText = (TextView) findViewById(R.id.notVIP_tvText);
		// If the "Text" extra is absent, the prompt shows no text.
		tvText.setText(getIntent().getStringExtra("Text"));
		btnCancel = (Button) findViewById(R.id.notVIP_btnCancel);
		btnSubmit = (Button) findViewById(R.id.notVIP_btnSubmit);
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
			case R.id.notVIP_btnCancel:
				finish();
				break;
			case R.id.notVIP_btnSubmit:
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
