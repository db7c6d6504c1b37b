/*
 * Shows the user's winning records as a paged list with pull-to-refresh and load-more. Each
 * request shows a loading dialog and submits a task through TaskUtil. The task fetches the page
 * held in the page field, parses its JSON body into GrapInfo items and posts the outcome to
 * handler as one of three message codes. handler appends rows and builds or updates the adapter,
 * or deals with the error and last-page cases. Refresh and load-more each change page after a
 * one-second delay, then request again.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.adapter.WinningRecordListAdapter;
import com.welvitor.grabredenvelope.bean.GrapInfo;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinningRecord extends Activity implements RefreshListView.IRefreshListViewListener{
	private LinearLayout btnBack;
	private TextView tvTitle,tvNoData;
	private RefreshListView listView;
	private WinningRecordListAdapter adapter;
	
	/**
	 * Grows page by page: load-more appends to it, and only a refresh clears it. The adapter is
	 * built on this same list, so it must be notified after every change.
	 */
	private List<GrapInfo> list = new ArrayList<GrapInfo>();//本界面含有的所有符合制定的条件的条目，用于展示
	/**
	 * The 1-based page to request. The task reads it when it runs, not when it is submitted.
	 */
	private int page;
	private int totalPage;
	private Dialog progressDialog = null;
	/**
	 * Used only to delay refresh and load-more by one second; load results go to handler instead.
	 */
	private Handler mHandler;
	
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	//UI控制消息常量
	private final static int loadData = 110;
	/**
	 * loadData carries a List<GrapInfo> in obj and the other two codes carry nothing. dataLoadErr
	 * covers both an empty response and a JSON error.
	 */
	private final static int dataLoadErr = 120;
	private final static int nomoreData = 122;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winning_record);
		initData();
		initTitleBar();
		initView();
		requestGrabHistory();
	}

	//bugtags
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
	
	/**
	 * 初始化标题及左上角的返回按钮
	 */
	private void initTitleBar(){
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("中奖纪录");
	}
	/**
	 * 按键事件监听
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.titleBar_btnBack:
				WinningRecord.this.finish();
				break;
			default:break;	
			}
		}
	};
	
	/**
	 * Created while the Activity is constructed, so it handles messages on the main thread and may
	 * touch views even though the fetch runs in a TaskUtil task.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// 数据获取成功后填装分类列表
			if(loadData == msg.what){
				// Rows are appended, not replaced: a refresh has already cleared the list before
				// page 1 arrives, and later pages extend it.
				list.addAll((List<GrapInfo>) msg.obj);
				createList();//填充数据
			}else if(dataLoadErr == msg.what){//数据加载失败
				// A failed later page keeps the rows already shown and gives its page back.
				if(page>1){
					page = page - 1;
				}else{
					dataLoadErr();
				}
				UIUtil.toastShow(WinningRecord.this, "解析失败");
			}else if(nomoreData == msg.what){
				// Load-more stays off until onRefresh turns it back on.
				listView.setPullLoadEnable(false);//加载更多不可见
				UIUtil.toastShow(WinningRecord.this, "已是最后一页");
			}
			// Every outcome stops both pull indicators and closes the dialog, so none stays
			// spinning after an error or on the last page. A screen already left keeps its dialog
			// untouched, as its window may be gone.
			listView.stopRefresh();
			listView.stopLoadMore();
			if(!isFinishing()){
				progressDialog.dismiss();
			}
		};
	};
	private void initView(){
		listView = (RefreshListView) findViewById(R.id.winningRecord_lv);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setRefreshListViewListener(this);

		tvNoData = (TextView) findViewById(R.id.winningRecord_tvNoData); 
		tvNoData.setOnClickListener(viewClick);
		progressDialog = UIUtil.createLoadingDialog(this, "正在加载...");
	}
	
	private void createList(){
		// An empty first page arrives here with list still empty and shows the no-data text in
		// place of the list.
		if(list != null && list.size() >0){//数据加载完成
			tvNoData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Later pages only notify the existing adapter. Page 1, on first load or after a
			// refresh, builds a new adapter over list and stamps the refresh time through onLoad.
			if(page>1){
				adapter.notifyDataSetChanged();
			}else{
				adapter = new WinningRecordListAdapter(WinningRecord.this,list);
				listView.setAdapter(adapter);
				onLoad();
			}
		}else{//无数据
			noData();
		}
	}

	private void initData(){
		page = 1;
		mHandler = new Handler();
	}
	/**************************数据操作**************************/
	/**
	 * 获取中奖记录列表
	 */
	public void requestGrabHistory(){
		// onRefresh may have just cleared list; the list view must hear of it before its next
		// layout.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		progressDialog.show();
		TaskUtil.submit(new getGrabHistoryThread());
	}
	private void getGrabHistory(int page){
		// 获取数据
		String url = ApiUtil.formatUrl(this,R.string.get_grab_history_list, page);
		String data = reqBakColation.readContentFromGet(url,this);
		// 解析数据
		if (data == null || data.equalsIgnoreCase("")){
			Message m = handler.obtainMessage(dataLoadErr);
			handler.sendMessage(m);
		} else {//有数据
			try {
				JSONObject jb = new JSONObject(data);// json解析
				JSONArray ja = jb.getJSONArray("body");
				// Example: page 1 with an empty body still sends loadData with no items, which
				// createList shows as no data. Page 3 with an empty body sends nomoreData instead.
				if (ja.length() != 0 || (page - 1) <= 0) {// 有数据或为第一页
					List<GrapInfo> grapInfos = new ArrayList<GrapInfo>();
					for (int i = 0; i < ja.length(); i++) {
						GrapInfo grapInfo = new GrapInfo();
						// A missing key or a wrong type throws JSONException, which drops the
						// whole page and sends dataLoadErr.
						grapInfo.setid(ja.getJSONObject(i).getInt("id"));
						grapInfo.setpoolRedEvenlopeId(ja.getJSONObject(i).getInt("envelopeId"));
						grapInfo.setcoin((float) ja.getJSONObject(i).getDouble("coin"));
						grapInfo.setgrapTime(ja.getJSONObject(i).getInt("grapTime"));
						grapInfo.settitle(ja.getJSONObject(i).getString("title"));//标题
						grapInfos.add(grapInfo);
					}
					Message m = handler.obtainMessage(loadData, grapInfos);
					handler.sendMessage(m);
				} else {// 已经是最后一页
						Message m = handler.obtainMessage(nomoreData);
						handler.sendMessage(m);
				}
			} catch (JSONException e) { // 解析错误异常处理
				e.printStackTrace();
				Message m = handler.obtainMessage(dataLoadErr);
				handler.sendMessage(m);
			}
		}
	}
	
	private void noData(){
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		listView.setVisibility(View.GONE);
	}
	
	private void dataLoadErr(){
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		listView.setVisibility(View.GONE);
	}
	
	private void onLoad(){
		listView.setRefreshTime(Common.getTimeString());
	}
	
	@Override
	public void onRefresh() {
		// After the one-second delay, page is reset to 1, the list is emptied and load-more is
		// turned back on in case the last page had turned it off.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				list.clear();
				listView.setPullLoadEnable(true);
				requestGrabHistory();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with page 2 shown, this asks for page 3. If that request fails, handler
				// steps page back to 2, so the next load-more asks for page 3 again.
				page = page + 1;
				requestGrabHistory();
			}
		}, 1000);
	}
	/**
	 * requestGrabHistory submits this task; it fetches whichever page the field holds at the
	 * moment it runs.
	 */
	class getGrabHistoryThread implements Runnable{
		@Override
		public void run() {
			getGrabHistory(page);
		}
	}
}
