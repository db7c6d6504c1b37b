/*
 * Shows a paged list of messages and runs the actions on them (deleting, accepting, claiming a
 * friend's red envelope), along with a wallet refresh. Each action is a background request whose
 * result comes back to the UI as an android.os.Message. A public request method may show the
 * loading dialog and submits a Runnable to TaskUtil. That Runnable calls a private fetch method,
 * which does a GET, parses the JSON and sends a status code to the action's own Handler. The
 * Handler then updates views and static state on MainActivity and FragmentPage3, and closes the
 * dialog. The paged list shares page, listMessage and isLoading with the list handler, and a
 * reload must reset page and the list together.
 */
package com.welvitor.grabredenvelope.fragement;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.activity.GetRedResout;
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.activity.NotVIP;
import com.welvitor.grabredenvelope.activity.SearchFriend;
import com.welvitor.grabredenvelope.adapter.MessageListAdapter;
import com.welvitor.grabredenvelope.bean.FriendRedEnvelope;
import com.welvitor.grabredenvelope.bean.MyMessage;
import com.welvitor.grabredenvelope.bean.Wallet;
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

public class FragmentPage2 extends Fragment implements RefreshListView.IRefreshListViewListener {
	/**
	 * Codes carried in Message.what from the fetch methods to the handlers. REQUEST_DEL and
	 * RESULT_DELETE are the request and result codes for the delete confirmation activity.
	 */
	private static final int REQUEST_SUCCESS = 110;
	private static final int LOAD_DATA_ERROR = 120;
	private static final int JSON_ERROR = 121;
	private static final int END_OF_PAGE = 122;
	private static final int REQUEST_DEL = 201;
	private static final int RESULT_DELETE = 211;
	
	private View view;
	private Button btnAddFriend;
	private RefreshListView listView;
	private MessageListAdapter adapter;
	private List<MyMessage> listMessage = new ArrayList<MyMessage>();
	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	private int page;
	private Handler mHandler;
	private TextView tvNoData;
	
	/**
	 * Holds the message id from showDialog until onActivityResult, because the confirmation round
	 * trip carries back only a result code.
	 */
	private int delId;
	
	// 判断是否可以显示小图标
	private boolean isSetVisible = false;
	/**
	 * Set when requestMessage submits a fetch and cleared by the list handler after the result,
	 * whatever its code.
	 */
	private boolean isLoading = false;
	
	/**
	 * Assigned on first inflation in onCreateView so other classes can reach this instance
	 * statically.
	 */
	public static FragmentPage2 fragmentPage2 = null;
	
	//########################点击事件######################
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.fp2_btnAddFriend:
					Intent intent = new Intent(getActivity(), SearchFriend.class);
					startActivity(intent);
					break;
				case R.id.fp2_tvNoData:
					onRefresh();
					break;
			}
		}
	};
	
	/**
	 * On success, sets MainActivity.msgType to "0" and reloads from page 1. Any other code only
	 * closes the dialog that requestDelMsg opened.
	 */
	Handler delMsgHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(REQUEST_SUCCESS == msg.what){
				MainActivity.msgType = "0";
				onRefresh();
			}
			progressDialog.dismiss();
		};
	};
	
	/**
	 * Runs after getMyMoney has filled FragmentPage3.wallet. It pushes the values into that page's
	 * views and clears its stale flag. requestMyMoney never shows the dialog, so the dismiss here
	 * has no effect when the dialog is not showing.
	 */
	Handler myMoneyHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(REQUEST_SUCCESS == msg.what){
				FragmentPage3.setViewValue();
				FragmentPage3.mustRefresh = false;
			}
			progressDialog.dismiss();
		};
	};
	
	/**
	 * LOAD_DATA_ERROR, sent for an empty response or for "success" being false, shows no toast and
	 * only closes the dialog.
	 */
	Handler agreeHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(REQUEST_SUCCESS == msg.what){
				onRefresh();
			}else if (JSON_ERROR == msg.what) {
				UIUtil.toastShow(getActivity(), "解析失败");
			}
			progressDialog.dismiss();
		};
	}; 
	
	/**
	 * getRedEnvelope fills friendRedEnvelope before it sends REQUEST_SUCCESS, so the result screen
	 * receives the envelope just parsed. mustRefresh marks the wallet as stale, and onResume then
	 * fetches it.
	 */
	Handler redEnvelopeHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(REQUEST_SUCCESS == msg.what){
				FragmentPage3.mustRefresh = true;
				onRefresh();
				Intent intent = new Intent(getActivity(), GetRedResout.class);
				intent.putExtra("FriendRedEnvelope", friendRedEnvelope);
				startActivity(intent);
			}else if (JSON_ERROR == msg.what) {
				UIUtil.toastShow(getActivity(), "解析失败");
			}
			progressDialog.dismiss();
		};
	};
	
	private FriendRedEnvelope friendRedEnvelope;
	
	/**
	 * Created on the thread that builds the fragment, so listMessage and the views are changed
	 * only here, never from the fetch thread. Every code falls through to createList and stops
	 * both the refresh and load-more indicators.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(REQUEST_SUCCESS == msg.what){
				listMessage.addAll((List<MyMessage>) msg.obj);
				// getMessage sets isSetVisible just before sending, so MainActivity.doc is shown
				// only when a message on the latest page had status -1.
				if (MainActivity.doc != null) {
					if (isSetVisible) {
						MainActivity.doc.setVisibility(View.VISIBLE);
					} else {
						MainActivity.doc.setVisibility(View.GONE);
					}
				}
			}else if (LOAD_DATA_ERROR == msg.what) {
				dataLoadErr();
				UIUtil.toastShow(getActivity(), "消息列表解析失败");
			}else if (END_OF_PAGE == msg.what) {
				// Blocks further pull-up loads until a refresh enables them again. page is not
				// rolled back. For example, if pages 1 to 3 are loaded, the load-more for page 4
				// comes back empty and page stays at 4.
				listView.setPullLoadEnable(false);
				UIUtil.toastShow(getActivity(), "已是最后一页");
			}
			
			createList();
			listView.stopRefresh();
			listView.stopLoadMore();
			// A page that failed to load is not counted, so the next load asks for it again.
			if (LOAD_DATA_ERROR == msg.what && page > 1) {
				page = page - 1;
			}
			
			isLoading = false;
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On re-creation the same view is returned, but it must first be detached from its old
		// parent, and the first-load work runs only once.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_page2, null);
			
			// initView must come before requestMessage, because the list handler uses listView,
			// tvNoData and the dialog it sets up.
			initData();
			initView(view);
			page =1;
			listMessage.clear();
			requestMessage();
			
			fragmentPage2 = this;
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A claimed envelope sets mustRefresh, and the wallet is fetched again when this page
		// resumes.
		if(FragmentPage3.mustRefresh){
			requestMyMoney();
		}
		// A msgType of "1" or "2" forces a full reload from page 1. If a fetch is still pending,
		// for example the first one started in onCreateView, isLoading drops this request after
		// the list has already been cleared.
		if(MainActivity.msgType.equals("1")||MainActivity.msgType.equals("2")){
			page =1;
			listMessage.clear();
			listView.setPullLoadEnable(true);
			requestMessage();
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not requestCode. RESULT_DELETE deletes the message
		// saved in delId by showDialog.
		if(resultCode == RESULT_DELETE){
			requestDelMsg(delId);
		}
	}
	
	private void initData() {
		page = 1;
		
		// Used only to delay refresh and load-more by one second each.
		mHandler = new Handler();
	}
	
	private void initView(View view) {
		btnAddFriend = (Button) view.findViewById(R.id.fp2_btnAddFriend);
		btnAddFriend.setOnClickListener(viewClick);
		
		listView = (RefreshListView) view.findViewById(R.id.fp2_lv);
		listView.setPullLoadEnable(true); //是否可以上拉加载
		listView.setPullRefreshEnable(true); //是否可以下拉刷新
		listView.setRefreshListViewListener(this); // 添加事件
		
		tvNoData = (TextView) view.findViewById(R.id.fp2_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		
		// One dialog is shared by the delete, accept and claim requests, and each of their
		// handlers closes it.
		progressDialog = UIUtil.createLoadingDialog(getActivity(), "正在加载...");
	}
	
	private void createList() {
		// The no-data text doubles as a retry button, because viewClick calls onRefresh when it is
		// tapped.
		if (listMessage == null || listMessage.size() <= 0) {
			noData();
		} else {
			tvNoData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// When page > 1, rows were appended to the list the adapter already holds, so
			// notifying is enough. Page 1 builds a new adapter and stamps the refresh time.
			if (page > 1) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new MessageListAdapter(getActivity(), listMessage, FragmentPage2.this);
				listView.setAdapter(adapter);
				onLoad();
			}
		}
	}
	//###################点击删除消息################################
	public void showDialog(int id) {
		// The confirmation screen's answer arrives in onActivityResult through the REQUEST_DEL
		// round trip.
		delId = id;
		
		Intent intent = new Intent(getActivity(), NotVIP.class);
		intent.putExtra("Text", "确定要删除吗");
		startActivityForResult(intent, REQUEST_DEL);
	}
	 
	// ############################删除消息########################
	public void requestDelMsg(int id) {
		progressDialog.show();
		TaskUtil.submit(new getDelMsgThread(id));
	}

	private void getDelMsg(int id) {
		// Success is judged only by a non-empty response, and its content is not parsed.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(getActivity(), R.string.get_del_msg, id), getActivity());
		if ((response != null) && (!response.equalsIgnoreCase(""))) { //判断返回值是否合法
			Message m = delMsgHandler.obtainMessage(REQUEST_SUCCESS);
			delMsgHandler.sendMessage(m);
		}else {
			Message m = delMsgHandler.obtainMessage(LOAD_DATA_ERROR);
			delMsgHandler.sendMessage(m);
		}
	}
	class getDelMsgThread implements Runnable {
		private int id;
		public getDelMsgThread(int id) {
			this.id = id;
		}
		
		public void run() {
			getDelMsg(id);
		}
	}
	
	// ###########################获取wallet#######################
	public void requestMyMoney() {
		TaskUtil.submit(new getMyMoneyThread());
	}

	private void getMyMoney() {
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(getActivity(), R.string.get_my_money), getActivity());
		if ((response != null) && (!response.equalsIgnoreCase(""))) { //判断返回值是否合法
			try {
				// Every field comes from the "body" object. Three values are read as ints and the
				// rest as doubles narrowed to float.
				JSONObject jsonObj = new JSONObject(response).getJSONObject("body");  //读取Json格式
				FragmentPage3.wallet = new Wallet();
				FragmentPage3.wallet.setgoldCoin((float)jsonObj.getDouble("goldCoin"));
				FragmentPage3.wallet.setredCoin((float)jsonObj.getDouble("redCoin"));
				FragmentPage3.wallet.setvirtualCoin((float)jsonObj.getDouble("virtualCoin"));

				FragmentPage3.wallet.setfirstGoldCoin((float)jsonObj.getDouble("firstGoldCoin"));
				FragmentPage3.wallet.setsecondGoldCoin((float)jsonObj.getDouble("secondGoldCoin"));
				FragmentPage3.wallet.setthirdGoldCoin((float)jsonObj.getDouble("thirdGoldCoin"));
				
				FragmentPage3.wallet.setfirstRedCoin((float)jsonObj.getDouble("firstRedCoin"));
				FragmentPage3.wallet.setsecondRedCoin((float)jsonObj.getDouble("secondRedCoin"));
				FragmentPage3.wallet.setthirdRedCoin((float)jsonObj.getDouble("thirdRedCoin"));
				
				FragmentPage3.wallet.setfirstVirtualCoin((float)jsonObj.getDouble("firstVirtualCoin"));
				FragmentPage3.wallet.setsecondVirtualCoin((float)jsonObj.getDouble("secondVirtualCoin"));
				FragmentPage3.wallet.setthirdVirtualCoin((float)jsonObj.getDouble("thirdVirtualCoin"));
				
				FragmentPage3.wallet.setMinRedcoin(jsonObj.getInt("minRedcoin"));
				FragmentPage3.wallet.setVirtualRate((float)jsonObj.getDouble("virtualRate"));
				FragmentPage3.wallet.setMemberRedcoin(jsonObj.getInt("memberRedcoin"));
				FragmentPage3.wallet.setVipRedcoin(jsonObj.getInt("vipRedcoin"));
				Message m = myMoneyHandler.obtainMessage(REQUEST_SUCCESS);
				myMoneyHandler.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			Message m = myMoneyHandler.obtainMessage(LOAD_DATA_ERROR);
			myMoneyHandler.sendMessage(m);
		}
	}
	class getMyMoneyThread implements Runnable {
		public getMyMoneyThread() {
			
		}
		
		public void run() {
			getMyMoney();
		}
	}
	
	// #########################接受,接受或查看领取结果###################
	public void requestAgree(int id, int agree) {
		progressDialog.show();
		TaskUtil.submit(new getAgreeThread(id, agree));
	}

	private void getAgree(int id, int agree) {
		// Both id and agree are formatted into the request URL.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(getActivity(), R.string.get_grap_result_list, id, agree), getActivity());
		if ((response != null) && (!response.equalsIgnoreCase(""))) { //判断返回值是否合法
			try {
				JSONObject jsonObj = new JSONObject(response);
				// A parsed response whose "success" is false is reported like an empty response,
				// as LOAD_DATA_ERROR.
				boolean state = jsonObj.getBoolean("success");
				if(state){
					Message m = agreeHandler.obtainMessage(REQUEST_SUCCESS);
					agreeHandler.sendMessage(m);
				}else {
					agreeHandler.sendMessage(agreeHandler.obtainMessage(LOAD_DATA_ERROR));
				}
			} catch (JSONException e) {
				Message m = agreeHandler.obtainMessage(JSON_ERROR);
				agreeHandler.sendMessage(m);
				e.printStackTrace();
			}
		}else {
			Message m = agreeHandler.obtainMessage(LOAD_DATA_ERROR);
			agreeHandler.sendMessage(m);
		}
	}
	class getAgreeThread implements Runnable {
		private int id;
		private int agree;
		public getAgreeThread(int id, int agree) {
			this.id = id;
			this.agree = agree;
		}
		
		public void run() {
			getAgree(id, agree);
		}
	}
	
	//######################领取好友红包#####################
	public void requestGetRedEnvelope(int envelopId) {
		progressDialog.show();
		TaskUtil.submit(new getRedEnvelopeThread(envelopId));
	}

	private void getRedEnvelope(int friendId) {
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(getActivity(), R.string.get_recieve_from_friend, friendId), getActivity());
		if ((response != null) && (!response.equalsIgnoreCase(""))) { //判断返回值是否合法
			try {
				// The parsed envelope is stored in a field rather than sent in the Message, and
				// redEnvelopeHandler reads it from there.
				JSONObject jsonObj = new JSONObject(response).getJSONObject("body");
				friendRedEnvelope = new FriendRedEnvelope();
				friendRedEnvelope.setuserId(jsonObj.getInt("userId"));
				friendRedEnvelope.setcoin((float)jsonObj.getDouble("coin"));
				friendRedEnvelope.setid(jsonObj.getInt("id"));
				friendRedEnvelope.setNickName(jsonObj.getString("nickName"));
				friendRedEnvelope.setenvelopeTime(jsonObj.getDouble("envelopeTime"));
				friendRedEnvelope.setPayType(jsonObj.getInt("payType"));
				friendRedEnvelope.setWishies(jsonObj.getString("wishies"));
				
				Message m = redEnvelopeHandler.obtainMessage(REQUEST_SUCCESS);
				redEnvelopeHandler.sendMessage(m);
			} catch (JSONException e) {
				Message m = redEnvelopeHandler.obtainMessage(JSON_ERROR);
				redEnvelopeHandler.sendMessage(m);
				e.printStackTrace();
			}
		}else {
			Message m = redEnvelopeHandler.obtainMessage(LOAD_DATA_ERROR);
			redEnvelopeHandler.sendMessage(m);
		}
	}
	class getRedEnvelopeThread implements Runnable {
		private int id;
		public getRedEnvelopeThread(int id) {
			this.id = id;
		}
		
		public void run() {
			getRedEnvelope(id);
		}
	}
	
	// ###########################得到消息###########################
	public void requestMessage() {
		// Callers may have just cleared listMessage; the list view must hear of it before its
		// next layout.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Only one message fetch runs at a time. The handler clears isLoading after every result, so
		// a call made while a fetch is pending is dropped, not queued.
		if(!isLoading){
			isLoading = true;
			TaskUtil.submit(new getMessageThread());
		}
	}

	private void getMessage(int page) {
		// Reset before every fetch, so the badge reflects only the page fetched now.
		isSetVisible = false;
		
		// The requested page number is formatted into the URL.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(getActivity(), R.string.get_message, page), getActivity());
		if ((response != null) && (!response.equalsIgnoreCase(""))) { //判断返回值是否合法
			try {
				JSONArray jsonArray = new JSONObject(response).getJSONArray("body");
				// An empty first page is not treated as the end. With page 1 and zero items,
				// REQUEST_SUCCESS is sent with an empty list and createList shows the no-data
				// text. With page 3 and zero items, END_OF_PAGE is sent instead.
				if (jsonArray.length() == 0 && (page - 1) > 0) { //判断是否读完
					Message m = handler.obtainMessage(END_OF_PAGE);
					handler.sendMessage(m);
				} else {
					List<MyMessage> messages = new ArrayList<MyMessage>();
					for (int i = 0; i < jsonArray.length(); i++) { //循环读取
						MyMessage myMessage = new MyMessage();
						myMessage.setid(jsonArray.getJSONObject(i).getInt("id"));
						myMessage.setuserId(jsonArray.getJSONObject(i).getInt("userId"));
						myMessage.setnickName(jsonArray.getJSONObject(i).getString("nickName"));
						myMessage.setavater(jsonArray.getJSONObject(i).getString("avater"));
						myMessage.setmessageType(jsonArray.getJSONObject(i).getInt("messageType"));
						myMessage.setcontent(jsonArray.getJSONObject(i).getString("content"));
						myMessage.setcontextId(jsonArray.getJSONObject(i).getInt("contextId"));
						myMessage.setmessageTime(jsonArray.getJSONObject(i).getDouble("messageTime"));
						myMessage.setStatus(jsonArray.getJSONObject(i).getInt("status"));
						if(myMessage.getStatus() == -1){
							isSetVisible = true;
						}
						
						// The handler appends the items to the shared list. Callers reset the page
						// to 1 and clear the list first, or a reload would duplicate rows.
						messages.add(myMessage);
					}
					Message m = handler.obtainMessage(REQUEST_SUCCESS, messages);
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler.obtainMessage(LOAD_DATA_ERROR);
				handler.sendMessage(m);
			}
		}else {
			Message m = handler.obtainMessage(LOAD_DATA_ERROR);
			handler.sendMessage(m);
		}
	}
	class getMessageThread implements Runnable {
		public void run() {
			// page is read when the task runs, not when it is submitted, so the latest value set
			// on the UI thread is used.
			getMessage(page);
		}
	}
	
	//#########################辅助方法##########################
	private void noData() {
		// Shares tvNoData with dataLoadErr. Only the text differs, and both hide the list.
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		listView.setVisibility(View.GONE);
	}
	
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		listView.setVisibility(View.GONE);
	}
	
	private void onLoad() {
		// Called only when a page-1 adapter is built, so the time marks the last full reload.
		listView.setRefreshTime(Common.getTimeString());
	}
	
	//##########################刷新事件处理#######################
	@Override
	public void onRefresh() { //下拉刷新时触发
		// Also reached from the retry text, a successful delete and a successful accept. After one
		// second it resets to page 1, clears the list, enables pull-up load again and fetches both
		// the messages and the wallet.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				listMessage.clear();
				listView.setPullLoadEnable(true);
				requestMessage();
				requestMyMoney();
			}
		}, 1000);
	}
	
	@Override
	public void onLoadMore() { //上拉加载更多时触发
		// Advances the page before fetching, unless a fetch is pending and this one is dropped.
		// Example: with pages 1 and 2 loaded, this requests page 3.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isLoading) page = page + 1;
				requestMessage();
			}
		}, 1000);
	}

}
