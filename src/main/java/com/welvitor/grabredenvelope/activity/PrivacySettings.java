/*
 * Shows four mutually exclusive privacy modes as single-choice rows and keeps the chosen one in
 * check (0 to 3). On create it loads the current mode from the server in a background task, stores
 * it in check and redraws the rows through handler. Tapping a different row redraws the icons,
 * sets check and sends the new value to the server, with saveHandler reporting the outcome.
 * Leaving by the title back button or the back key returns result 211 with check under State. The
 * SetMoney row opens SettingPrivatyMoney instead.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySettings extends Activity {
	private LinearLayout btnBack;			//返回按钮
	private TextView tvTitle;				//标题栏文本
	private RelativeLayout rltDefault;		//默认布局
	private ImageView ivSelectDefault;
	private RelativeLayout rltNotNear;
	private ImageView ivNotNear;
	private RelativeLayout rltFriendSee;
	private ImageView ivFriendSee;
	private RelativeLayout rltSpecialFriend;
	private ImageView ivSpecialFriend;
	private RelativeLayout rltSetMoney;		//私密设置
	
	private Dialog progressDialog=null;
	private ReqBakColation reqBakColation=new ReqBakColation();
	/**
	 * Index of the selected row: 0 default, 1 the rltNotNear row, 2 rltFriendSee, 3
	 * rltSpecialFriend. The same number is sent to and read from the server.
	 */
	private int check=0;					//设置状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_settings);
		initTitleBar();
		initView();
		// The loading dialog is created in initView, so this request must come after it.
		requestMyPrivateSetting();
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
		btnBack=(LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle=(TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("隐私设置");
	}
	
	private void initView() {
		rltDefault=(RelativeLayout)findViewById(R.id.privacySettings_rltDefault);
		rltDefault.setOnClickListener(viewClick);
		ivSelectDefault=(ImageView)findViewById(R.id.privacySettings_ivSelectDefault);
		rltNotNear=(RelativeLayout)findViewById(R.id.privacySettings_rltNotNear);
		rltNotNear.setOnClickListener(viewClick);
		ivNotNear=(ImageView)findViewById(R.id.privacySettings_ivSelectNotNear);
		rltFriendSee=(RelativeLayout)findViewById(R.id.privacySettings_rltFriendSee);
		rltFriendSee.setOnClickListener(viewClick);
		ivFriendSee=(ImageView)findViewById(R.id.privacySettings_ivSelectFriendSee);
		rltSpecialFriend=(RelativeLayout)findViewById(R.id.privacySettings_rltSpecialFriend);
		rltSpecialFriend.setOnClickListener(viewClick);
		ivSpecialFriend=(ImageView)findViewById(R.id.privacySettings_ivSelectSpecialFriend);
		rltSetMoney=(RelativeLayout)findViewById(R.id.privacySettings_rltSetMoney);
		rltSetMoney.setOnClickListener(viewClick);
		
		// Shared by the load and save requests; each of the two handlers dismisses it.
		progressDialog=UIUtil.createLoadingDialog(this, "正在加载...");
	}
	
	
	View.OnClickListener viewClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.titleBar_btnBack:
					Intent intent=new Intent();
					// check is returned as set locally, whatever the server replied to the last
					// save.
					intent.putExtra("State", check);
					setResult(211, intent);
					finish();
					break;
				case R.id.privacySettings_rltDefault:
					// Tapping the row that is already selected does nothing and sends no request.
					// Otherwise the icons and check are updated first, because the request reads
					// check when it builds its URL.
					if(check!=0) {
						ivSelectDefault.setImageResource(R.drawable.check_single_down);
						ivNotNear.setImageResource(R.drawable.check_single_up);
						ivFriendSee.setImageResource(R.drawable.check_single_up);
						ivSpecialFriend.setImageResource(R.drawable.check_single_up);
						check=0;
						requestSetMyPrivate();
					}
					break;
				case R.id.privacySettings_rltNotNear:
					// Same pattern as the default row, for index 1; the remaining rows use 2 and
					// 3.
					if(check!=1) {
						ivSelectDefault.setImageResource(R.drawable.check_single_up);
						ivNotNear.setImageResource(R.drawable.check_single_down);
						ivFriendSee.setImageResource(R.drawable.check_single_up);
						ivSpecialFriend.setImageResource(R.drawable.check_single_up);
						check=1;
						requestSetMyPrivate();
					}
					break;
				case R.id.privacySettings_rltFriendSee:
					if(check!=2) {
						ivSelectDefault.setImageResource(R.drawable.check_single_up);
						ivNotNear.setImageResource(R.drawable.check_single_up);
						ivFriendSee.setImageResource(R.drawable.check_single_down);
						ivSpecialFriend.setImageResource(R.drawable.check_single_up);
						check=2;
						requestSetMyPrivate();
					}
					break;
				case R.id.privacySettings_rltSpecialFriend:
					if(check!=3) {
						ivSelectDefault.setImageResource(R.drawable.check_single_up);
						ivNotNear.setImageResource(R.drawable.check_single_up);
						ivFriendSee.setImageResource(R.drawable.check_single_up);
						ivSpecialFriend.setImageResource(R.drawable.check_single_down);
						check=3;
						requestSetMyPrivate();
					}
					break;
				case R.id.privacySettings_rltSetMoney:			//私密设置
					// Opened without asking for a result, so returning from it leaves check
					// unchanged.
					Intent intent1=new Intent(PrivacySettings.this,SettingPrivatyMoney.class);
					startActivity(intent1);
					break;
			}
		}
	};
	
	Handler handler=new Handler() {					//获取设置
		// Every message redraws from check. After a failure (120), check still holds its earlier
		// value, 0 if nothing was ever loaded, so the rows show that.
		public void handleMessage(Message msg) {
			if(120==msg.what) {
				UIUtil.toastShow(PrivacySettings.this, "获取设置失败");
			}
			setViewValue();
			progressDialog.dismiss();
		}
	};
	
	Handler saveHandler=new Handler() {				//设置
		// Only reports the outcome. The icons were already switched in the click handler and stay
		// on the new row even after 120.
		public void handleMessage(Message msg) {
			if(110==msg.what) {
				UIUtil.toastShow(PrivacySettings.this, "设置成功");
			}else if(120==msg.what) {
				UIUtil.toastShow(PrivacySettings.this, "设置失败");
			}
			progressDialog.dismiss();
		}
	};
	
	/**
	 * Maps check to exactly one down icon among the four rows. A value outside 0 to 3 leaves the
	 * icons as they are; for example, a server body of 5 changes nothing.
	 */
	private void setViewValue() {
		switch (check) {
			case 0:
				ivSelectDefault.setImageResource(R.drawable.check_single_down);
				ivNotNear.setImageResource(R.drawable.check_single_up);
				ivFriendSee.setImageResource(R.drawable.check_single_up);
				ivSpecialFriend.setImageResource(R.drawable.check_single_up);
				break;
			case 1:
				ivSelectDefault.setImageResource(R.drawable.check_single_up);
				ivNotNear.setImageResource(R.drawable.check_single_down);
				ivFriendSee.setImageResource(R.drawable.check_single_up);
				ivSpecialFriend.setImageResource(R.drawable.check_single_up);
				break;
			case 2:
				ivSelectDefault.setImageResource(R.drawable.check_single_up);
				ivNotNear.setImageResource(R.drawable.check_single_up);
				ivFriendSee.setImageResource(R.drawable.check_single_down);
				ivSpecialFriend.setImageResource(R.drawable.check_single_up);
				break;
			case 3:
				ivSelectDefault.setImageResource(R.drawable.check_single_up);
				ivNotNear.setImageResource(R.drawable.check_single_up);
				ivFriendSee.setImageResource(R.drawable.check_single_up);
				ivSpecialFriend.setImageResource(R.drawable.check_single_down);
				break;
		}
	}
	
	class getMyPrivateSettingThread implements Runnable {		//获取隐私设置
		@Override
		public void run() {
			getMyPrivateSetting();
		}
	}
	
	public void requestMyPrivateSetting() {
		progressDialog.show();
		// The setting is read on a TaskUtil task while the dialog is visible.
		TaskUtil.submit(new getMyPrivateSettingThread());
	}
	
	private void getMyPrivateSetting() {
		// Runs off the main thread. body must be an int: a reply whose body is 2 sets check to 2,
		// and handler then ticks the FriendSee row. A missing or non-int body, unparseable JSON or
		// an empty reply posts 120.
		String response=reqBakColation.readContentFromGet(ApiUtil.formatUrl(PrivacySettings.this, R.string.get_my_private_setting), PrivacySettings.this);
		if(null!=response&&!response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObject=new JSONObject(response);
				check=jsonObject.getInt("body");
				Message m=Message.obtain(handler, 110);
				handler.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(Message.obtain(handler, 120));
			}
		}else {
			Message m=Message.obtain(handler, 120);
			handler.sendMessage(m);
		}
	}
	
	class getSetMyPrivateThread implements Runnable {		//设置隐私设置
		@Override
		public void run() {
			getSetMyPrivate();
		}
	}
	
	/**
	 * Called from the click handler after check has changed; the new value is read when the task
	 * builds the URL.
	 */
	public void requestSetMyPrivate() {
		progressDialog.show();
		TaskUtil.submit(new getSetMyPrivateThread());
	}
	
	private void getSetMyPrivate() {
		// check is passed as the URL argument, so the server receives the index of the row just
		// chosen.
		String response=reqBakColation.readContentFromGet(ApiUtil.formatUrl(PrivacySettings.this, R.string.get_set_my_private,check), PrivacySettings.this);
		if(null!=response&&!response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObject=new JSONObject(response);
				// success true posts 110 to saveHandler; false, a parse error or an empty reply
				// posts 120.
				boolean state=jsonObject.getBoolean("success");
				if(state) {
					Message m=Message.obtain(saveHandler, 110);
					saveHandler.sendMessage(m);
				}else {
					Message m=Message.obtain(saveHandler, 120);
					saveHandler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				saveHandler.sendMessage(Message.obtain(saveHandler, 120));
			}
		}else {
			Message m=Message.obtain(saveHandler, 120);
			saveHandler.sendMessage(m);
		}
	}
	
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event) {  //KeyEvent.KEYCODE_BACK按下back
		// Only the first back key event is handled, and repeats from a held key fall through. It
		// returns the same 211 result and State extra as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
			Intent intent=new Intent();
			intent.putExtra("State", check);
			setResult(211, intent);
			finish();
			return true;  
	    }
		return super.onKeyDown(keyCode, event);  
    }  
}
