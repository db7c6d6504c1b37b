/*
 * Dialog activity that collects a payment password. Cancel finishes without a result. Submit shows
 * a toast for an empty or whitespace-only entry; otherwise it returns result code 219 with the
 * typed text in the "PayPassword" extra.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

/**
 * 输入支付密码弹框页面，确定后返回219和"PayPassword"
 */
public class InputPayPassword extends Activity
{
	private EditText etPayPassword;
	private Button btnCancel, btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_pay_password);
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
		etPayPassword = (EditText) findViewById(R.id.inputPayPassword_etPayPassword);
		btnCancel = (Button) findViewById(R.id.inputPayPassword_btnCancel);
		btnSubmit = (Button) findViewById(R.id.inputPayPassword_btnSubmit);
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
			case R.id.inputPayPassword_btnCancel:
				finish();
				break;
			case R.id.inputPayPassword_btnSubmit:
				// The untrimmed text is what gets returned; trimming is used only for the
				// emptiness check, so "  12 " is passed on exactly as typed.
				String payPassword = etPayPassword.getText().toString();
				// An entry made only of spaces counts as empty, and the dialog stays open.
				if (StringUtil.trimSpace(payPassword).equals("")) {
					UIUtil.toastShow(InputPayPassword.this, "请输入支付密码");
				} else {
					Intent intent = new Intent();
					intent.putExtra("PayPassword", payPassword);
					// The result intent is set before finish so the caller receives it in
					// onActivityResult.
					setResult(219, intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
}
