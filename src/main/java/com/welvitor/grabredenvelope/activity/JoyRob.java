/*
 * The page shows the shared red-envelope pool as one tab per time slot, each tab marked as in
 * progress, ended or upcoming. onCreate wires up the views and starts
 * requestPublicRedEnvelopeList, which fetches the pool on a worker thread into listPool. It posts
 * 110 only after the whole array has parsed. handler then calls setPage on the UI thread, which
 * builds one JoyRobFragement and one tab title per pool entry. setPage then attaches MyAdapter to
 * the pager and the tab strip. MyAdapter reads pagerItemList and title directly, so both must be
 * filled before the adapter is set.
 */
package com.welvitor.grabredenvelope.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.PublicRedEnvelope;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.fragement.JoyRobFragement;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @aspect      欢乐抢红包页面
 * @description	按红包池中各红包的时间段分页显示
 * **/
public class JoyRob extends FragmentActivity{
	private LinearLayout btnBack;
	private TextView tvTitle;
	private PagerSlidingTabStrip tabs;
	private ViewPager viewPager;
	/**
	 * Kept parallel to listPool and title: index i of each describes the same pool entry.
	 */
	private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();
	private MyAdapter mAdapter;
	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * Appended to on the worker thread and never cleared; setPage reads it only after the 110
	 * message.
	 */
	private List<PublicRedEnvelope> listPool = new ArrayList<PublicRedEnvelope>();
	private PublicRedEnvelope publicRedEnvelope;
	String[] title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joy_rob);
		
		initTitleBar();
		// initView must run before the request, because requestPublicRedEnvelopeList shows the
		// progressDialog that initView creates.
		initView();
		requestPublicRedEnvelopeList();
	}
	
	/**
	 * 将触摸事件交给Bugtags处理
	 **/
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Bugtags.onDispatchTouchEvent(this, event);
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * 通知Bugtags页面暂停
	 **/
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
     * 初始化标题栏
     **/
	private void initTitleBar(){
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("欢乐抢红包");
	}
	
	/**
     * 初始化界面内容
     **/
	@SuppressLint("ResourceAsColor") 
	private void initView() {
		tabs = (PagerSlidingTabStrip)findViewById(R.id.joyRob_tabs);
		tabs.setIndicatorColorResource(R.color.red_dark);
		tabs.setIndicatorHeight(6);
		
		viewPager = (ViewPager)findViewById(R.id.joyRob_viewPager);
		
		progressDialog = UIUtil.createLoadingDialog(this, "正在加载...");
	}
	
	/**
	 * 根据红包池中的红包及其时间段设置页面卡
	 **/
	private void setPage(){
		int currentIndex = 0;
		// Every index gets a title, because the three branches below cover every position of
		// nowTime relative to the slot.
		title = new String[listPool.size()];
		long nowTime = System.currentTimeMillis();
		for(int i=0; i<listPool.size(); i++){
			// Appending "000" to the seconds value multiplies it by 1000 to give milliseconds, for
			// example 1500000000 becomes 1500000000000. Parsing into a long gives room for the
			// larger value.
			long startTime = Long.parseLong(listPool.get(i).getbetinTime()+"000");
			long endTime = Long.parseLong(listPool.get(i).getendTime()+"000");
			// Mode 2 is passed for a slot in progress, 1 for an ended slot and 3 for an upcoming
			// one. For example, a slot from 10:00 to 10:30 checked at 10:15 gets mode 2 and the
			// title "10:00 正在抢".
			if(startTime<=nowTime && nowTime<=endTime){
				JoyRobFragement page = new JoyRobFragement(2, listPool.get(i));
				pagerItemList.add(page);
				
				title[i] = new String(Common.getFormatTime(Long.parseLong(listPool.get(i).getbetinTime()+"000"), "HH:mm") + " 正在抢");
				// The pager opens on the last in-progress slot; if none is running, it stays on
				// tab 0.
				currentIndex = i;
			}
			else if(nowTime>endTime){
				JoyRobFragement page = new JoyRobFragement(1, listPool.get(i));
				pagerItemList.add(page);
				
				title[i] = new String(Common.getFormatTime(Long.parseLong(listPool.get(i).getbetinTime()+"000"), "HH:mm") + " 已结束");
			}
			else if(nowTime<startTime){	
				JoyRobFragement page = new JoyRobFragement(3, listPool.get(i));
				pagerItemList.add(page);
				
				title[i] = new String(Common.getFormatTime(Long.parseLong(listPool.get(i).getbetinTime()+"000"), "HH:mm") + " 即将开始 ");
			}
		}
		mAdapter = new MyAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);
		viewPager.setCurrentItem(currentIndex);
		// The limit equals the page count, so the pager keeps every fragment alive instead of
		// recreating them on swipe.
		viewPager.setOffscreenPageLimit(pagerItemList.size());			
		// The tab strip must be linked after the adapter is set, because it reads the page titles
		// from it.
		tabs.setViewPager(viewPager);	
	}
	
	/**
     * 请求获取红包池红包列表
     **/
	public void requestPublicRedEnvelopeList() {
		progressDialog.show();
		TaskUtil.submit(new getPublicRedEnvelopeListThread());
	}
	
	/**
     * 执行获取红包池红包列表操作
     **/
	private void getPublicRedEnvelopeList(){
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_public_red_envelope_list), this);
		if(response != null && !response.equalsIgnoreCase("")){
			try {
				// Each element of "body" becomes one PublicRedEnvelope; the coin amounts are read
				// as doubles and narrowed to float.
				JSONArray jsonArray = new JSONObject(response).getJSONArray("body");
				for(int i=0; i<jsonArray.length(); i++){
					publicRedEnvelope = new PublicRedEnvelope();
					publicRedEnvelope.setbetinTime(jsonArray.getJSONObject(i).getInt("betinTime"));
					publicRedEnvelope.setendTime(jsonArray.getJSONObject(i).getInt("endTime"));
					publicRedEnvelope.setid(jsonArray.getJSONObject(i).getInt("id"));
					publicRedEnvelope.setrestCoin((float)jsonArray.getJSONObject(i).getDouble("restCoin"));
					publicRedEnvelope.settotalCoin((float)jsonArray.getJSONObject(i).getDouble("totalCoin"));
					listPool.add(publicRedEnvelope);
				}
			// Sent only when the whole array parsed; if a JSONException occurs, no message is sent
			// and setPage never runs.
			Message m = handler.obtainMessage(110);
			handler.sendMessage(m);
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		else{
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
		// Dismissed here after every path, instead of in handler.
		progressDialog.dismiss();
	}
	
	class getPublicRedEnvelopeListThread implements Runnable { 
		@Override
		public void run() { getPublicRedEnvelopeList(); } 
	}
	
	public class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pagerItemList.size();
        }
        
        @Override
        public Fragment getItem(int position) {
        	Fragment fragment;
        	// A position past the end of the list falls back to the first fragment.
        	if(position<pagerItemList.size()){
        		fragment = pagerItemList.get(position);
        	}
        	else{
        		fragment = pagerItemList.get(0);
        	}
        	return fragment;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes title directly, so it relies on title having at least as many entries as
            // pagerItemList.
            return title[position];
        }
	}
	
	/** 页面单击事件处理 **/ 
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.titleBar_btnBack:
					finish();
					break;
				default: break;
			}
		}
	};
	
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only 110 builds the pages; 120 is ignored and leaves the pager empty.
			if(110 == msg.what){
				setPage();
			}
		}
	};
}
