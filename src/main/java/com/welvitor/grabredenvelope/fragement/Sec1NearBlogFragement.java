/*
 * Shows a pull-to-refresh, pageable list of nearby posts (moods) that loads after a one-shot
 * location fix. onCreateView inflates the view for this instance once and starts location. The
 * location listener stores the fix in MainActivity's static fields and calls requestNearBlog,
 * which hands a worker runnable to TaskUtil. The worker fetches the current page for those
 * coordinates, parses the JSON into Mood objects and posts a coded message to the handler. The
 * handler appends to listMood, updates the views and stops the refresh indicators and dialog.
 * onRefresh resets page to 1 and clears the list; onLoadMore increments page.
 */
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
import com.welvitor.grabredenvelope.adapter.NearBlogListAdapter;
import com.welvitor.grabredenvelope.bean.Comment;
import com.welvitor.grabredenvelope.bean.Likes;
import com.welvitor.grabredenvelope.bean.Mood;
import com.welvitor.grabredenvelope.bean.Photo;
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
 * Registers itself with the list view in initView, so pulls on the list call onRefresh and
 * onLoadMore.
 */
public class Sec1NearBlogFragement extends Fragment implements RefreshListView.IRefreshListViewListener{

	private View view;
	private RefreshListView listView;

	private TextView tvNoData;

	private NearBlogListAdapter adapter;

	/**
	 * Backing list shared with the adapter: the handler appends to it and onRefresh clears it.
	 */
	private List<Mood> listMood=new ArrayList<Mood>();

	private Handler mHandler;

	/**
	 * The page number starts at 1. It is reset in initData and onRefresh, incremented in
	 * onLoadMore, and read by the worker when it runs.
	 */
	private int page;
	private int totalPage;
	private Dialog progressDialog = null;

	private ReqBakColation reqBakColation = new ReqBakColation();

	public AMapLocationClientOption mLocationOption = null;
	public AMapLocationClient mLocationClient = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// On a later onCreateView for the same instance, the cached view is detached from its old
		// parent because a view can have only one parent, and the container attaches it again.
		// Nothing is reloaded.
		if (view != null) {// if already created 
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.sec_1_near_people_fragment, null);
			initData();
			initView(view);
			// listMood is still empty here, so this shows the no-data text until the first
			// response arrives.
			createList();
			// Location starts last because its callback calls requestNearBlog, which needs
			// progressDialog and the list view.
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
		// This Handler is created during onCreateView on the main thread, so the delayed refresh
		// and load-more runnables run there too, on the same thread as the message handler.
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

		// Created once and reused: requestNearBlog shows it and every handler message dismisses
		// it.
		progressDialog = UIUtil.createLoadingDialog(getActivity(), "正在加载...");
	}

	private void createList() {
		// On page 1 a new adapter is built over listMood and the refresh time is stamped. Later
		// pages only notify the existing adapter, because the handler has already appended the
		// rows to that same list.
		if(listMood!=null && listMood.size()>0){
			tvNoData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (page > 1) {
				adapter.notifyDataSetChanged();
			} else {
	            adapter = new NearBlogListAdapter(getActivity(), listMood);
	            listView.setAdapter(adapter);
				onLoad();
			}
		}else{
			// Reached on first creation and when page 1 returns an empty body. The no-data text is
			// clickable to retry.
			noData();
		}
	}
	
	/**
	 * Sets up a one-shot, high-accuracy fix with address data. The listener stops and destroys the
	 * client after each callback.
	 */
	private void initLocation() {
		// 初始化定位
		mLocationClient = new AMapLocationClient(getActivity());
		// 设置定位回调监听
		mLocationClient.setLocationListener(mLocationListener);

		//初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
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
			// A null callback is ignored, so it causes neither a request nor a retry.
			if (amapLocation != null) {
				// Only error code 0 counts as a successful fix.
				if (amapLocation.getErrorCode() == 0) {
					//定位成功，保存位置信息
					MainActivity.myLatitude = amapLocation.getLatitude();
					MainActivity.myLongitude = amapLocation.getLongitude();
					MainActivity.myCityCode = amapLocation.getCityCode();

					// The request is sent before the client is released; requestNearBlog reads
					// only the static fields set just above.
					requestNearBlog();
					mLocationClient.stopLocation();
					mLocationClient.onDestroy();
				} else {
					//定位失败，重新定位
					mLocationClient.stopLocation();
					mLocationClient.onDestroy();
					// A new client is built because the old one has been destroyed. Failed fixes
					// keep retrying until one succeeds or onDestroy releases the current client.
					initLocation();
				}
			}
		}
	};


	/**
	 * @Title: requestNearBlog
	 * @Description: To request to get nearby blogs
	 */
	public void requestNearBlog() {
		// Callers may have just cleared the list; the list view must hear of it before its next
		// layout.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// The dialog is shown on the main thread before the worker is submitted; each handler
		// message dismisses it.
		progressDialog.show();
		// The fetch runs inside the submitted runnable, and its result comes back only as handler
		// messages.
		TaskUtil.submit(new getNearBlogThread());
		// A latitude of exactly 0 counts as no fix. The request is still sent with the stored
		// coordinates; only a toast follows.
		if(MainActivity.myLatitude==0){
			UIUtil.toastShow(getActivity(), "定位失败");
		}
	}

	/**
	 * @Title: getNearBlog
	 * @Description: To get nearby blogs
	 */
	private void getNearBlog(int page) {
		// Called from getNearBlogThread. Parsed moods go to the handler, which appends them to
		// listMood, and the UI is updated only through handler messages.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(getActivity(), R.string.get_near_blog,page,MainActivity.myLatitude,MainActivity.myLongitude),getActivity());
		// A null or empty body sends code 121. The handler has no branch for that code, so only
		// the indicators and dialog are stopped.
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject back = new JSONObject(response);
				JSONArray jsonArray = back.getJSONArray("body");
				// an empty page after the first one means the end of the list
				if(jsonArray.length()!=0 || page-1<=0){
					List<Mood> moods = new ArrayList<Mood>();
					for (int i = 0; i < jsonArray.length(); i++) {
						Mood mood=new Mood();
						mood.setid(jsonArray.getJSONObject(i).getInt("id"));
						mood.setuserId(jsonArray.getJSONObject(i).getInt("userId"));
						mood.setnickName(jsonArray.getJSONObject(i).getString("nickName"));
						mood.setcontent(jsonArray.getJSONObject(i).getString("content"));
						// The JSON double is narrowed to float for the Mood.
						mood.setDistance((float) jsonArray.getJSONObject(i).getDouble("distance"));
						mood.setadd_time(jsonArray.getJSONObject(i).getLong("add_time"));
						mood.setavator(jsonArray.getJSONObject(i).getString("avator"));

						JSONArray jsonArrayPhotos =jsonArray.getJSONObject(i).getJSONArray("photos");
						List<Photo> photos=new ArrayList<Photo>();
						for (int j = 0; j < jsonArrayPhotos.length(); j++) {
							Photo photo=new Photo();
							photo.setid(jsonArrayPhotos.getJSONObject(j).getInt("id"));
							photo.setuserId(jsonArrayPhotos.getJSONObject(j).getInt("userId"));
							photo.setmoodId(jsonArrayPhotos.getJSONObject(j).getInt("moodId"));
							photo.seturl(jsonArrayPhotos.getJSONObject(j).getString("url"));
							photos.add(photo);
						}
						mood.setPhotos(photos);

						JSONArray jsonArrayLikes =jsonArray.getJSONObject(i).getJSONArray("likes");
						List<Likes> likes=new ArrayList<Likes>();
						for (int k = 0; k < jsonArrayLikes.length(); k++) {
							Likes like=new Likes();
							like.setid(jsonArrayLikes.getJSONObject(k).getInt("id"));
							like.setuserId(jsonArrayLikes.getJSONObject(k).getInt("userId"));
							like.setmoodId(jsonArrayLikes.getJSONObject(k).getInt("moodId"));
							like.setadd_time(jsonArrayLikes.getJSONObject(k).getLong("add_time"));
							like.setnickName(jsonArrayLikes.getJSONObject(k).getString("nickName"));
							likes.add(like);
						}
						mood.setLikes(likes);

						JSONArray jsonArrayComments =jsonArray.getJSONObject(i).getJSONArray("comments");
						List<Comment> comments=new ArrayList<Comment>();
						Comment comment=new Comment();
						for (int l = 0; l < jsonArrayComments.length(); l++) {
							comment=new Comment();
							comment.setid(jsonArrayComments.getJSONObject(l).getInt("id"));
							comment.setuserId(jsonArrayComments.getJSONObject(l).getInt("userId"));
							comment.setmoodId(jsonArrayComments.getJSONObject(l).getInt("moodId"));
							comment.setadd_time(jsonArrayComments.getJSONObject(l).getLong("add_time"));
							// A JSON null replyUserId is stored as 0, because getInt on a null
							// value would throw JSONException.
							if (jsonArrayComments.getJSONObject(l).isNull("replyUserId")){
								comment.setreplyUserId(0);
							}else{
								comment.setreplyUserId(jsonArrayComments.getJSONObject(l).getInt("replyUserId"));
							}
							comment.setreplayNickName(jsonArrayComments.getJSONObject(l).getString("replayNickName"));
							comment.setcontent(jsonArrayComments.getJSONObject(l).getString("content"));
							comments.add(comment);
						}
						mood.setComments(comments);

						moods.add(mood);

					}
					// The worker builds its own list and sends it as msg.obj, so listMood is never
					// touched off the main thread.
					Message m = handler.obtainMessage(110, moods);
					handler.sendMessage(m);
				}else{
					Message m = handler.obtainMessage(122);
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				// Moods parsed before the failing entry are dropped. Only the error view and toast
				// follow.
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
		// Stamps the list's last-refresh label. It is called only when page 1 builds a new
		// adapter.
		listView.setRefreshTime(Common.getTimeString());
	}

	@Override
	public void onRefresh() {
		// After a one-second delay the reset runs on the main thread, so clearing listMood cannot
		// interleave with the handler's addAll.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				listMood.clear();
				// Load-more is enabled again because an earlier last-page message (code 122) may
				// have turned it off.
				listView.setPullLoadEnable(true);
				requestNearBlog();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After a code 122 on some page, load-more stays disabled until onRefresh resets
				// page to 1.
				page++;
				requestNearBlog();
			}
		}, 1000);
	}

	/**
	 * @ClassName: getNearBlogThread
	 * @Description: Thread to request get near blogs http get from server
	 */
	class getNearBlogThread implements Runnable {
		public void run() {
			// The page field is read when this runs on the worker, not when the runnable is
			// submitted.
			getNearBlog(page);
		}
	}

	/******************************************************************/
	/*****************************Handler******************************/
	/******************************************************************/

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Code 110 carries data, 120 means a parse failure and 122 means the last page. Any
			// other code, such as 121, falls through to the shared cleanup below.
			if (110 == msg.what) {
				// The worker hands its moods over, so the list behind the adapter changes only here.
				listMood.addAll((List<Mood>) msg.obj);
				createList();
			}else if(120 == msg.what){
				dataLoadErr();
				UIUtil.toastShow(getActivity(), "解析失败");
			}else if(122 ==msg.what){
				listView.setPullLoadEnable(false);
				UIUtil.toastShow(getActivity(), "已是最后一页");
			}
			// This runs for every message, so the pull indicators and the dialog always end,
			// whatever the outcome.
			listView.stopRefresh();
			listView.stopLoadMore();
			progressDialog.dismiss();
		};
	};

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.sec1NearPeople_tvNoData:
					// Tapping the no-data or error text repeats the request for the current page
					// and stored coordinates without clearing listMood.
					requestNearBlog();
					break;
			}
		}
	};


}
