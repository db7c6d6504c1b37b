/*
 * Shows the account and security menu: a title bar with a back button, three rows that each open
 * another screen, and a label rating the account's security. One shared listener, viewClick,
 * routes every click by view id. The rating is worked out again on each resume from the email held
 * in Common.USER, so an email bound on a later screen shows up on return.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.util.StringUtil;

public class AccountAndSecurity extends Activity {
	private TextView tvTitle, tvLevel;
	private LinearLayout btnBack;
	private RelativeLayout rltModifyPassword, rltBindEmail, rltPayPasswordSetting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_and_security);
		initTitleBar();
		initView();
	}
	
	/**
	 * Passes each touch to Bugtags before normal dispatch; the return value stays that of the
	 * default handling.
	 */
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
		// The level is high when StringUtil.isEmail accepts the email in Common.USER and low
		// otherwise. It is set here rather than in onCreate so that BindEmail's update of
		// Common.USER shows after coming back.
		if (StringUtil.isEmail(Common.USER.getemail())) {
			tvLevel.setText("安全等级：高");
		} else {
			tvLevel.setText("安全等级：低");
		}
	}
		
	private void initTitleBar() {
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("账号与安全");
	}
	
	/**
	 * Must run after setContentView, since findViewById finds nothing before the layout is set;
	 * tvLevel has to be found here before onResume writes to it.
	 */
	private void initView() {
		rltModifyPassword = (RelativeLayout)findViewById(R.id.accountAndSecurity_rltModifyPassword);
		rltModifyPassword.setOnClickListener(viewClick);
		rltBindEmail = (RelativeLayout)findViewById(R.id.accountAndSecurity_rltBindEmail);
		rltBindEmail.setOnClickListener(viewClick);
		rltPayPasswordSetting = (RelativeLayout)findViewById(R.id.accountAndSecurity_rltPayPasswordSetting);
		rltPayPasswordSetting.setOnClickListener(viewClick);
		tvLevel = (TextView)findViewById(R.id.accountAndSecurity_tvLevel);
	}

	/**
	 * Each row starts its screen without asking for a result; only the back button closes this
	 * one.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it;
			switch(v.getId()) {
			case R.id.titleBar_btnBack:
				AccountAndSecurity.this.finish();
				break;
			case R.id.accountAndSecurity_rltModifyPassword:
				it = new Intent(AccountAndSecurity.this, ModifyPassword.class);
				AccountAndSecurity.this.startActivity(it);
				break;
			case R.id.accountAndSecurity_rltBindEmail:
				it = new Intent(AccountAndSecurity.this, BindEmail.class);
				AccountAndSecurity.this.startActivity(it);
				break;
			case R.id.accountAndSecurity_rltPayPasswordSetting:
				it = new Intent(AccountAndSecurity.this, SettingPayPassword.class);
				AccountAndSecurity.this.startActivity(it);
				break;
				
			default:break;
			}
		}
	};

}
