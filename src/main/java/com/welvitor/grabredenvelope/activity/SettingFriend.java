/*
 * Shows the settings page for one friend, whose FriendInfo arrives in the launching Intent, and
 * offers three actions: edit the remark, add the friend to the blacklist, or delete the friend.
 * Blacklisting and deleting follow the same path. A click shows a loading dialog on the UI thread
 * and submits a Runnable to TaskUtil, which performs a GET request. The outcome is posted as a
 * message code to a Handler, which toasts and finishes on success and always dismisses the dialog.
 * friendInfo is set once in initData and is read by the click listener and by both background
 * requests.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.FriendInfo;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友设置
 * 
 */

public class SettingFriend extends Activity {
	/** 下面是一些辅助变量 */
	private Dialog progressDialog = null;
	/**
	 * Shared by the blacklist and delete requests, both of which run on TaskUtil workers.
	 */
	private ReqBakColation reqBakColation=new ReqBakColation();
	/**下面是各种控件*/
	private LinearLayout btnBack;//返回键
	private TextView tvTitle;//TitleBar的提示语
	private RelativeLayout rltRemark;//备注名
	private Button btnPullBlack;//拉入黑名单
	private Button btnDelFriend;//删除好友
	/**下面是获取到的一些数据**/
	private FriendInfo friendInfo;
	
	/** 初始化调用区*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_friend);
		// initData runs first so that a missing friend is caught before any view is wired.
		// finish() does not stop onCreate, so the title bar and views are still bound afterwards.
		initData();
		initTitleBar();
		initView();
	}
	
	/**
	 * Every touch goes to Bugtags first, then to normal dispatch, whose return value is passed
	 * back unchanged.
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
	}
	private void initData(){
		/**获取好友信息*/
		friendInfo=(FriendInfo)getIntent().getSerializableExtra("FriendInfo");
		// With no friend, the activity only shows a toast and finishes. friendInfo is dereferenced
		// only from click handlers and the requests they start.
		if(friendInfo==null){
			UIUtil.toastShow(SettingFriend.this, "用户信息获取失败");
			finish();
		}
	}
	
	/** TitleBar初始化 */
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		// A single listener, viewClick, serves every clickable view and tells them apart by view
		// id.
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("好友设置");
	}
	private void initView(){
		rltRemark=(RelativeLayout)findViewById(R.id.settingFriend_rltRemark);
		rltRemark.setOnClickListener(viewClick);
		btnPullBlack=(Button)findViewById(R.id.settingFriend_btnPullBlack);
		btnPullBlack.setOnClickListener(viewClick);
		btnDelFriend=(Button)findViewById(R.id.settingFriend_btnDelFriend);
		btnDelFriend.setOnClickListener(viewClick);
		/** 对话框 */
		progressDialog = UIUtil.createLoadingDialog(SettingFriend.this, "正在加载...");
	}
	
	/** 功能区*/
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				SettingFriend.this.finish();
				break;
			case R.id.settingFriend_rltRemark:
				Intent intent=new Intent(SettingFriend.this,SettingRemark.class);
				// The same FriendInfo object is forwarded under the same "FriendInfo" key this
				// activity reads it from.
				intent.putExtra("FriendInfo", friendInfo);
				startActivity(intent);
				break;
			case R.id.settingFriend_btnPullBlack:
				requestAddBlack();
				break;
			case R.id.settingFriend_btnDelFriend:
				requestDelFriend();
				break;
			}
		}
	};
	/**
	 * Created during construction on the main thread, so handleMessage runs there. Code 110 means
	 * the server reported success. Code 120 covers network errors, unparseable replies and
	 * success=false, and shows nothing.
	 */
	Handler blackHandler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {// 设置黑名单成功
				UIUtil.toastShow(SettingFriend.this, "设置黑名单成功");
				SettingFriend.this.finish();
			} else if (120 == msg.what) {
				
			}
			// The dialog is dismissed for every code, including after finish() on success.
			progressDialog.dismiss();
		}
	};
	public void requestAddBlack() {
		// Creating a fresh dialog per request means the handler dismisses exactly the dialog that
		// this request showed.
		progressDialog = UIUtil.createLoadingDialog(SettingFriend.this, "正在提交...");
		progressDialog.show();
		TaskUtil.submit(new getAddBlackThread());
	}
	class getAddBlackThread implements Runnable {
		@Override
		public void run() {
			getAddBlack();
		}
	}
	private void getAddBlack() {
		// The URL comes from the get_add_black resource filled with the friend's id. A null or
		// empty reply counts as a network error.
		String result=reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_add_black,friendInfo.getid()),this);
		if(result!=null&&!result.equalsIgnoreCase("")){
			try {
				JSONObject jsonObject=new JSONObject(result);
				// success为false时按失败处理
				Message m = blackHandler.obtainMessage(jsonObject.getBoolean("success") ? 110 : 120);
				blackHandler.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
				blackHandler.sendEmptyMessage(120);
			}
		}else{//网络错误
			Message m = blackHandler.obtainMessage(120);
			blackHandler.sendMessage(m);
		}
	}
	Handler delFriendHandler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Same code scheme as blackHandler. Only a successful deletion sets a result before
			// finishing.
			if (110 == msg.what) {// 删除好友成功
				UIUtil.toastShow(SettingFriend.this, "删除好友成功");
				// Result code 213 reaches the caller only on a successful delete. Backing out or
				// failing leaves the default result.
				SettingFriend.this.setResult(213);
				SettingFriend.this.finish();
			} else if (120 == msg.what) {
				
			}
			progressDialog.dismiss();
		}
	};
	public void requestDelFriend() {
		progressDialog = UIUtil.createLoadingDialog(SettingFriend.this, "正在删除...");
		progressDialog.show();
		TaskUtil.submit(new getDelFriendThread());
	}
	class getDelFriendThread implements Runnable {
		@Override
		public void run() {
			getDelFriend();
		}
	}
	private void getDelFriend() {
		// Same flow as getAddBlack, but with the get_del_friend resource, and it reports to
		// delFriendHandler.
		String result=reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_del_friend,friendInfo.getid()),this);
		if(result!=null&&!result.equalsIgnoreCase("")){
			try {
				JSONObject jsonObject=new JSONObject(result);
				// success为false时按失败处理
				Message m = delFriendHandler.obtainMessage(jsonObject.getBoolean("success") ? 110 : 120);
				delFriendHandler.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
				delFriendHandler.sendEmptyMessage(120);
			}
		}else{//网络错误
			Message m = delFriendHandler.obtainMessage(120);
			delFriendHandler.sendMessage(m);
		}
	}
}
