package com.welvitor.grabredenvelope.fragement;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.adapter.NearPeopleListAdapter;
import com.welvitor.grabredenvelope.bean.UsersShortInfo;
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

/**
 * Lists nearby users page by page. The first request waits for a one-shot AMap location fix, and
 * it otherwise follows the same paging and message scheme as Sec1NearBlogFragement.
 */
public class Sec1NearPeopleFragement extends Fragment implements RefreshListView.IRefreshListViewListener{

	private View view;
	private RefreshListView listView;

	private TextView tvNoData;

	private NearPeopleListAdapter adapter;

	private List<UsersShortInfo> listUsersShortInfo=new ArrayList<UsersShortInfo>();

	private Handler mHandler;

	private int page;
	private int totalPage;
	private Dialog progressDialog = null;

	private ReqBakColation reqBakColation = new ReqBakColation();

	public AMapLocationClientOption mLocationOption = null;
	public AMapLocationClient mLocationClient = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The view is reused across onCreateView calls and must be detached from its old parent
		// before being returned. Setup runs only once.
		if (view != null) {// if already created 
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			// This uses the same layout and view ids as Sec1NearBlogFragement.
			view = inflater.inflate(R.layout.sec_1_near_people_fragment, null);
			initData();
			initView(view);
			createList();
			initLocation();
		}
		return view;
	}
	

	/**
	 * @Title: initData
	 * @Description: To initial the data
	 */
	private void initData() {
		page = 1;
		mHandler = new Handler();
	}

	/**
	 * @Title: initView
	 * @Description: To initial the view
	 */
	private void initView(View view) {
		listView = (RefreshListView) view.findViewById(R.id.sec1NearPeople_lv);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setRefreshListViewListener(this);
		
		tvNoData = (TextView) view.findViewById(R.id.sec1NearPeople_tvNoData);
		tvNoData.setOnClickListener(viewClick);

		progressDialog = UIUtil.createLoadingDialog(getActivity(), "正在加载...");
	}

	private void createList() {
		if(listUsersShortInfo!=null && listUsersShortInfo.size()>0){
			tvNoData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (page > 1) {
				adapter.notifyDataSetChanged();
			} else if(getActivity()!=null){
				adapter = new NearPeopleListAdapter(getActivity(), listUsersShortInfo);
				listView.setAdapter(adapter);
				onLoad();
			}else{
				dataLoadErr();
			}
		}else{
			noData();
		}
	}
	
	private void initLocation() {
		// 初始化定位
		mLocationClient = new AMapLocationClient(getActivity());
		// 设置定位回调监听
		mLocationClient.setLocationListener(mLocationListener);
		
		//初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		//设置定位模式为Hight_Accuracy，高精度模式。
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置返回地址信息
		mLocationOption.setNeedAddress(true);
		//设置只定位一次
		mLocationOption.setOnceLocation(true);
		//设置强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		//设置不允许模拟位置
		mLocationOption.setMockEnable(false);
		//设置定位间隔,单位毫秒
		mLocationOption.setInterval(2000);
		//给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		//启动定位
		mLocationClient.startLocation();
	}

	/**
	 * A screen left before its fix, or while a failed fix is being retried, takes its client
	 * along, so no late fix reaches it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
	}

	//声明定位回调监听器
	public AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				// Error code 0 is AMap's success code. The fix is stored in MainActivity before
				// the request is made, and the client is then stopped and destroyed because only
				// one fix is needed.
				if (amapLocation.getErrorCode() == 0) {
					//定位成功，保存位置信息
					MainActivity.myLatitude = amapLocation.getLatitude();
					MainActivity.myLongitude = amapLocation.getLongitude();
					MainActivity.myCityCode = amapLocation.getCityCode();
					
					requestNearPeople();
					mLocationClient.stopLocation();
					mLocationClient.onDestroy();
				} else {
					//定位失败，重新定位
					mLocationClient.stopLocation();
					mLocationClient.onDestroy();
					// A failed fix discards this client and starts a fresh attempt each time.
					initLocation();
				}
			}
		}
	};

	 
	/**
	 * @Title: requestNearPeople
	 * @Description: To request to get nearby people info
	 */
	public void requestNearPeople() {
		// Unlike the blog list, there is no latitude check here. The URL below carries only the
		// page number.
		// Callers may have just cleared the list; the list view must hear of it before its next
		// layout.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		progressDialog.show();
		TaskUtil.submit(new getNearPeopleThread());
	}

	/**
	 * @Title: getNearPeople
	 * @Description: To get nearby people info
	 */
	private void getNearPeople(int page) {
		// submitXY runs before every page fetch, ahead of the GET.
		reqBakColation.submitXY(getActivity());
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(getActivity(), R.string.get_near_people,page),getActivity());
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject back = new JSONObject(response);
				JSONArray jsonArray = back.getJSONArray("body");
				// an empty page after the first one means the end of the list
				if(jsonArray.length()!=0 || page-1<=0){
					// On page 1 an empty body still sends 110, which leads createList to the
					// no-data view.
					List<UsersShortInfo> users = new ArrayList<UsersShortInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {
						UsersShortInfo usersShortInfo=new UsersShortInfo();
						usersShortInfo.setId(jsonArray.getJSONObject(i).getInt("id"));
						usersShortInfo.setAvator(jsonArray.getJSONObject(i).getString("avator"));
						usersShortInfo.setNickName(jsonArray.getJSONObject(i).getString("nickName"));
						usersShortInfo.setPersonalWords(jsonArray.getJSONObject(i).getString("personalWords"));
						usersShortInfo.setSex(jsonArray.getJSONObject(i).getInt("sex"));
						// The JSON key is "friend", not "isFriend".
						usersShortInfo.setIsFriend(jsonArray.getJSONObject(i).getBoolean("friend"));
						users.add(usersShortInfo);
					}
					Message m = handler.obtainMessage(110, users);
					handler.sendMessage(m);
				}else{
					Message m = handler.obtainMessage(122);
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler.obtainMessage(120);
				handler.sendMessage(m);
			}
		} else {
			Message m = handler.obtainMessage(121);
			handler.sendMessage(m);
		}
	}


	/**
	 * @Title: noData
	 * @Description: this mode will be showed when there is no data
	 */
	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		listView.setVisibility(View.GONE);
	}

	/**
	 * @Title: dataLoadErr
	 * @Description: this mode will be showed when load data is error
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
		// After a 1 s delay, the page and list are reset so page 1 gets a new adapter. Load-more
		// is re-enabled after a previous 122 disabled it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				listUsersShortInfo.clear();
				listView.setPullLoadEnable(true);
				requestNearPeople();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// getNearPeopleThread reads page at run time, so this incremented value is the one
				// fetched.
				page++;
				requestNearPeople();
			}
		}, 1000);
	}

	/**
	 * @ClassName: getNearPeopleThread
	 * @Description: Thread to request get near people http get from server
	 */
	class getNearPeopleThread implements Runnable {
		public void run() {
			getNearPeople(page);
		}
	}

	/******************************************************************/
	/*****************************Handler******************************/
	/******************************************************************/

	Handler handler = new Handler() {
		// Codes: 110 parsed, 120 bad JSON, 121 empty response, 122 last page. Every code, 121
		// included, stops the list animations and closes the dialog.
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				// The worker hands its users over, so the list behind the adapter changes only here.
				listUsersShortInfo.addAll((List<UsersShortInfo>) msg.obj);
				createList();
			}else if(120 == msg.what){
				dataLoadErr();
				UIUtil.toastShow(getActivity(), "解析失败");
			}else if(122 ==msg.what){
				listView.setPullLoadEnable(false);
				UIUtil.toastShow(getActivity(), "已是最后一页");
			}
			listView.stopRefresh();
			listView.stopLoadMore();
			progressDialog.dismiss();
		};
	};

	/**
	 * Tapping the no-data or error text retries the current page.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sec1NearPeople_tvNoData:
				requestNearPeople();
				break;
			}
		}
	};


}
