/*
 * Shows the user's transaction log as a paged list with pull-to-refresh, pull-to-load-more and a
 * filter picked on ScreenTransactionRecord. The fields page and kind drive every request:
 * requestTransactionRecord shows the loading dialog and runs getTransactionRecord on a background
 * task, which parses the "body" array into TradeLog rows and posts 110, 120 or 122 to handler.
 * handler runs on the main thread: it appends rows to listTradeLog and redraws, or shows the error
 * or last-page state, and it always ends the refresh, the load-more and the dialog. Refresh and
 * filter changes reset page to 1 and clear the list; load-more increments page and appends.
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
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.adapter.TransactionRecordListAdapter;
import com.welvitor.grabredenvelope.bean.TradeLog;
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

public class TransactionRecord extends Activity implements RefreshListView.IRefreshListViewListener {

	private TextView tvTitle;
	private LinearLayout btnBack;
	private Button btnRight;

	private TextView tvNoData;

	private RefreshListView listView;
	/**
	 * 1-based page number sent with each request; kind is the filter, 0 until a filter result sets
	 * it.
	 */
	private int page;
	private int kind;

	private int totalPage; // 总页数

	private Handler mHandler; // 用于处理Listview刷新与加载

	private TransactionRecordListAdapter adapter; // 交易记录列表适配器
	private List<TradeLog> listTradeLog = new ArrayList<TradeLog>();

	/**** 与服务器进行交互的变量 *******/
	private Dialog progressDialog = null; // 加载框
	private ReqBakColation reqBakColation = new ReqBakColation(); // 接口调用操作对象

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.transaction_record);
		initData();
		initTitleBar();
		initView();
		// The first page is requested as soon as the views exist, with page 1 and kind 0 from
		// initData.
		requestTransactionRecord();
	}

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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==212){
			// A 212 result from the filter screen carries the new kind, and the list restarts from
			// page 1 with that filter.
			kind = data.getIntExtra("Kind",0);
			page = 1;
			listTradeLog.clear();
			requestTransactionRecord();
		}
	}

	private void initData() {
		page = 1;
		mHandler = new Handler();
		kind = 0;
	}

	/**
	 * @enhance 显示交易记录列表,首页新建适配器,后续页只刷新
	 */
	private void createList() {
		if (listTradeLog != null && listTradeLog.size()>0) {
			tvNoData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Later pages add to the rows the adapter already shows, so a notify is enough; page 1
			// builds a new adapter and stamps the refresh time.
			if (page > 1) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new TransactionRecordListAdapter(this, listTradeLog);
				listView.setAdapter(adapter);
				onLoad();
			}
		} else {
			// Reached when page 1 comes back empty, since an empty later page becomes message 122
			// before any rows are added.
			noData();
		}
	}

	private void initView() {
		listView = (RefreshListView) findViewById(R.id.transactionRecord_lv);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setRefreshListViewListener(this);
		tvNoData = (TextView) findViewById(R.id.transactionRecord_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		progressDialog = UIUtil.createLoadingDialog(this, "正在加载...");
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBarTwoBtn_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBarTwoBtn_tvTitle);
		tvTitle.setText("交易记录");

		btnRight = (Button) findViewById(R.id.titleBarTwoBtn_btnRight);
		btnRight.setText("筛选");
		btnRight.setOnClickListener(viewClick);
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBarTwoBtn_btnBack:
				finish();
				break;
			case R.id.titleBarTwoBtn_btnRight:
				Intent intent = new Intent(TransactionRecord.this,ScreenTransactionRecord.class);
				startActivityForResult(intent,202);
				break;
			case R.id.transactionRecord_tvNoData:
				// Retries with the current page and kind, so after a failed load-more the same
				// page is requested again.
				requestTransactionRecord();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @enhance 调用交易记录接口
	 */
	public void requestTransactionRecord() {
		// Callers may have just cleared listTradeLog; the list view must hear of it before its next
		// layout.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Skips showing the dialog on an activity that is already closing; the request still runs.
		if (!isFinishing()) {
			progressDialog.show();
		}
		TaskUtil.submit(new getTransactionRecordThread());
	}

	class getTransactionRecordThread implements Runnable {
		@Override
		public void run() {
			// page and kind are read when the task runs, not when it is submitted.
			getTransactionRecord(page,kind);
		}
	}

	private void getTransactionRecord(int page,int kind) {
		String url = ApiUtil.formatUrl(this,R.string.get_transaction_record, page,kind);
		String resultString = reqBakColation.readContentFromGet(url,this);
		if (resultString != null && !resultString.equalsIgnoreCase("")) {
			try {
				JSONObject resultObj = new JSONObject(resultString);
				JSONArray jsonArray = resultObj.getJSONArray("body");
				// An empty array on page 1 is a real empty result and goes through 110; only on
				// later pages does it mean the end of the list. Example: page 3 returns [] and 122
				// is posted.
				if (jsonArray.length() == 0 && page-1>0) {
					Message m = handler.obtainMessage(122);
					handler.sendMessage(m);
					return;
				}
				List<TradeLog> tradeLogs = new ArrayList<TradeLog>();
				for (int i = 0; i < jsonArray.length(); i++) {
					TradeLog tradeLog = new TradeLog();
					tradeLog.setid(jsonArray.getJSONObject(i).getLong("id"));
					tradeLog.settradeType(jsonArray.getJSONObject(i).getInt("tradeType"));
					tradeLog.setaddTime(jsonArray.getJSONObject(i).getLong("addTime"));
					tradeLog.setupdateTime(jsonArray.getJSONObject(i).getLong("updateTime"));
					// coin arrives as a JSON number and is narrowed to float.
					tradeLog.setCoin((float) jsonArray.getJSONObject(i).getDouble("coin"));
					tradeLog.setCoinType(jsonArray.getJSONObject(i).getInt("coinType"));
					tradeLog.setcontent(jsonArray.getJSONObject(i).getString("content"));
					tradeLogs.add(tradeLog);
				}
				// 110 makes the main thread append the rows and call createList.
				Message m = handler.obtainMessage(110, tradeLogs);
				handler.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(120));
			}
		} else {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				listTradeLog.addAll((List<TradeLog>) msg.obj);
				createList();
			} else if (120 == msg.what) {
				dataLoadErr();
				UIUtil.toastShow(TransactionRecord.this, "解析失败");
			} else if (122 == msg.what) {
				// Load-more stays off until onRefresh turns it back on; page keeps the value that
				// came back empty.
				listView.setPullLoadEnable(false);
				UIUtil.toastShow(TransactionRecord.this, "已是最后一页");
			}
			// Runs for every message, so the list's spinners and the dialog close on success,
			// error and last page alike.
			listView.stopRefresh();
			listView.stopLoadMore();
			progressDialog.dismiss();
		}
	};

	/**
	 * @enhance 搜索无数据
	 */
	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		listView.setVisibility(View.GONE);
	}

	/**
	 * @enhance 搜索数据加载出错
	 */
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		listView.setVisibility(View.GONE);
	}

	private void onLoad() {
		listView.setRefreshTime(Common.getTimeString());
	}

	@Override
	public void onRefresh() {
		// Both pull actions wait 1000 ms on the main thread before changing page and requesting.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				// Clearing before the request keeps the new page-1 rows from being added to the
				// old list; requestTransactionRecord then notifies the adapter that the list is
				// empty.
				listTradeLog.clear();
				listView.setPullLoadEnable(true);
				requestTransactionRecord();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				requestTransactionRecord();
			}
		}, 1000);
	}
}
