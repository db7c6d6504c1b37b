/*
 * Lets the user tick friends from the cached MainActivity.listMyFriend and returns their ids to
 * the caller. onCreate reads the "PermissionType" extra and binds views; then getData clears every
 * selection flag and either shows the cached list or fetches page 1 on a TaskUtil worker. Fetched
 * friends reach the UI thread through handler, which appends them to the static list and shows
 * them. Confirming gathers the selected ids and sets result 211 when the type is 2, otherwise 212.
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
import android.widget.ListView;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.adapter.SelectFriendListAdapter;
import com.welvitor.grabredenvelope.bean.FriendInfo;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFriend extends Activity
{
	// 定义头部和控件变量
	private LinearLayout btnBack;
	private Button btnRight;
	private TextView tvTitle;
	private ListView listView;
	private SelectFriendListAdapter adapter;
	private Dialog progressDialog = null;
	private TextView tvNoData;
	// 定义获取数据变量
	private ReqBakColation reqBakColation = new ReqBakColation();
	// 定义选择的好友
	private List<Integer> userIds = new ArrayList<Integer>();
	// 定义接收变量
	private int permissionType;

	/**
	 * 页面创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_friend);
		initData();
		initTitleBar();
		initView();
		// getData runs last because it needs listView, tvNoData and progressDialog from initView.
		getData();
	}
	
	/**
	 * 启用bugtags
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Bugtags.onDispatchTouchEvent(this, event);
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * 启用bugtags
	 */
	protected void onPause() {
		super.onPause();
		Bugtags.onPause(this);
	}

	/**
	 * 启用bugtags
	 */
	protected void onResume() {
		super.onResume();
		Bugtags.onResume(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		permissionType = getIntent().getIntExtra("PermissionType", 0);
		if (permissionType == 0) {
			// finish only schedules closing, so onCreate still runs the steps after initData even
			// when the type is 0.
			finish();
		}
	}
	
	/**
	 * 创建头部点击事件，初始化头部
	 */
	private void initTitleBar() {
		// 赋值
		btnBack = (LinearLayout) findViewById(R.id.titleBarTwoBtn_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBarTwoBtn_tvTitle);
		tvTitle.setText("选择联系人");
		btnRight = (Button) findViewById(R.id.titleBarTwoBtn_btnRight);
		btnRight.setText("确定");
		btnRight.setOnClickListener(viewClick);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		// 赋值
		listView = (ListView) findViewById(R.id.selectFriend_lv);
		// 暂无数据
		tvNoData = (TextView) findViewById(R.id.selectFriend_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		// 加载对话框
		progressDialog = UIUtil.createLoadingDialog(this, "正在加载...");
	}
	
	/**
	 * 获取数据和显示列表
	 */
	private void getData() {
		// 每次打开页面都从未选择开始
		selectAsFalse();
		// 判断有没有好友数据
		if (MainActivity.listMyFriend != null && MainActivity.listMyFriend.size() > 0) {
			// 初始化列表
			createList();
		} else {
			// 请求好友数据并显示列表
			requestMyFriend();
		}
	}
	
	/**
	 * 创建列表
	 */
	private void createList() {
		// 判断有没有好友数据
		if (MainActivity.listMyFriend != null && MainActivity.listMyFriend.size() > 0) {
			// 隐藏无数据提示
			tvNoData.setVisibility(View.GONE);
			// 显示列表
			listView.setVisibility(View.VISIBLE);
			// 创建适配器
			adapter = new SelectFriendListAdapter(SelectFriend.this, MainActivity.listMyFriend);
			// 设置适配器
			listView.setAdapter(adapter);
		} else {
			noData();
		}
	}
	
	/**
	 * 把所有选择状态设置为false
	 */
	private void selectAsFalse() {
		// Selection flags live on the shared FriendInfo objects of the static list, so ticks from
		// an earlier opening would carry over without this reset.
		for (int i = 0; i < MainActivity.listMyFriend.size(); i++) {
			MainActivity.listMyFriend.get(i).setIsSelect(false);
		}
	}
	
	/**
	 * 获取选中用户id值
	 */
	private void getuserIds() {
		// Walks the static list in order and collects each ticked friend's id; if nothing is
		// ticked, the result is an empty list.
		for (int i = 0; i < MainActivity.listMyFriend.size(); i++) {
			if (MainActivity.listMyFriend.get(i).getIsSelect()) {
				userIds.add(MainActivity.listMyFriend.get(i).getid());
			}
		}
	}
	
	/**
	 * 请求我的好友数据
	 */
	public void requestMyFriend() {
		// 显示等待滚动条
		progressDialog.show();
		// 加入线程池
		TaskUtil.submit(new getMyFriendThread());
	}
	
	/**
	 * 线程，获取好友数据
	 *
	 */
	class getMyFriendThread implements Runnable {

		/**
		 * Always asks for page 1 with level 0, so only that one page is loaded.
		 */
		public void run() {
			// 线程要处理的操作
			getMyFriend(1, 0);
		}
	}
	
	/**
	 * 获取我的好友
	 * @param page 页码
	 * @param level 好友级别
	 */
	private void getMyFriend(int page, int level) {
		String resultsTemp = reqBakColation.readContentFromGet(
				ApiUtil.formatUrl(this, R.string.get_my_friend, page, level), this);
		// 判断获取数据是否成功
		if (resultsTemp == null || resultsTemp.equalsIgnoreCase("")) {
			// 解析出错，发送消息
			Message m = handler.obtainMessage(120);
			// 发送消息到handler中
			handler.sendMessage(m);
			// An empty or null response sends 120, which shows the load error and the
			// parse-failure toast.
			return;
		}
		try {
			// 把json传递给对象
			JSONObject jsonObj = new JSONObject(resultsTemp);
			// 取出body
			JSONArray jsonArray = jsonObj.getJSONArray("body");
			List<FriendInfo> friends = new ArrayList<FriendInfo>();
			// 循环添加对象中
			for (int i = 0; i < jsonArray.length(); i++) {
				FriendInfo friendInfo = new FriendInfo();
				// Friends are keyed by "userId" here. Each element needs all four keys, or the
				// JSONException drops the whole page as 120.
				friendInfo.setid(jsonArray.getJSONObject(i).getInt("userId"));
				friendInfo.setnickName(jsonArray.getJSONObject(i).getString("nickName"));
				friendInfo.setpersonal_words(jsonArray.getJSONObject(i).getString("personal_words"));
				friendInfo.setavator(jsonArray.getJSONObject(i).getString("avator"));
				// The handler appends the friends to the static MainActivity.listMyFriend. This
				// fills the cache that getData checks on later openings.
				friends.add(friendInfo);
			}
			// 解析成功，发送消息
			Message m = handler.obtainMessage(110, friends);
			// 发送信息到handler中
			handler.sendMessage(m);
		} 
		// 捕获异常
		catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(120);
		}
	}
	
	/**
	 * 显示无数据提示
	 */
	private void noData() {
		// 显示无数据提示
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		// 隐藏列表
		listView.setVisibility(View.GONE);
	}

	/**
	 * 显示数据加载错误提示
	 */
	private void dataLoadErr() {
		// 显示无数据提示
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		// 隐藏列表
		listView.setVisibility(View.GONE);
	}

	/**
	 * 控件事件监听器
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.titleBarTwoBtn_btnBack:
				finish();
				break;
			// 确定
			case R.id.titleBarTwoBtn_btnRight:
				getuserIds();
				Intent intent = new Intent();
				// The ArrayList goes into the intent as a Serializable under "UserIds", even when
				// it is empty.
				intent.putExtra("UserIds", (Serializable) userIds);
				// A permissionType of 2 returns 211; any other type returns 212.
				if (permissionType == 2) {
					setResult(211, intent);
				} else {
					setResult(212, intent);
				}
				finish();
				break;
			// 点击重新加载好友数据
			case R.id.selectFriend_tvNoData:
				// Tapping the no-data or error text retries the fetch, and its results are
				// appended to the static list.
				requestMyFriend();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 线程操作结束更新UI操作
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// 判断信息是成功还是失败
			if (110 == msg.what) {
				// The cast holds because each 110 carries the List built in getMyFriend; an empty
				// body leaves the list empty, so createList shows the no-data text.
				MainActivity.listMyFriend.addAll((List<FriendInfo>) msg.obj);
				createList();
			} else if (120 == msg.what) {
				dataLoadErr();
				UIUtil.toastShow(SelectFriend.this, "解析失败");
			}
			// 关闭等待滚动条
			progressDialog.dismiss();
		}
	};
}
