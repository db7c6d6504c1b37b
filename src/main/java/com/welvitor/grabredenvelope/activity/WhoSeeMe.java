/*
 * Shows a two-page swipeable screen: a ViewPager holds a data list fragment and a blog list
 * fragment, and the user switches between them by swiping or by tapping one of two tab buttons.
 * initView fills pagerItemList with both fragments before calling setAdapter, because the adapter
 * reads that list for its page count and its pages. Each page selection restyles the two buttons
 * and is then passed to an optional outside listener. Touch events and pause/resume are also
 * reported to Bugtags.
 */
package com.welvitor.grabredenvelope.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.fragement.WhoSeeMeBlogListFragement;
import com.welvitor.grabredenvelope.fragement.WhoSeeMeListFragement;
import com.welvitor.grabredenvelope.util.UIUtil;

import java.util.ArrayList;

public class WhoSeeMe extends FragmentActivity {
	
	private ViewPager mPager;//页卡内容
	
	private Button btnData,btnBlog;
	
	/**
	 * The order in this list is the page index: 0 is the data list and 1 is the blog list. The
	 * adapter, the tab buttons and isEnd all depend on that order.
	 */
	private ArrayList<Fragment> pagerItemList = new ArrayList<>();
	private MyAdapter mAdapter;
	
	private LinearLayout btnBack;
	private TextView tvTitle;
	
	/**
	 * Optional hook set from outside through setMyPageChangeListener. While it is null, page
	 * selections only restyle the buttons.
	 */
	private MyPageChangeListener myPageChangeListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.who_see_me);
		initTitleBar();
		initView();
		
	}

	//bugtags
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The touch is reported to Bugtags first, and the event then goes through normal dispatch
		// unchanged.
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
	
	// 初始化toolBar
	private void initTitleBar(){
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("谁看过我");
	}
	// 控件按键事件监听
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.titleBar_btnBack:
				WhoSeeMe.this.finish();
				break;
			default:break;	
			}
		}
	};
	
	private void initView(){
		mPager = (ViewPager) findViewById(R.id.whoSeeMe_vPager);
		btnData = (Button) findViewById(R.id.whoSeeMe_btnData);
		// Each button holds a fixed page index. Tapping it only moves the pager, and the page
		// change that follows does the restyling.
		btnData.setOnClickListener(new MyOnClickListener(0));
		btnBlog = (Button) findViewById(R.id.whoSeeMe_btnBlog);
		btnBlog.setOnClickListener(new MyOnClickListener(1));
		WhoSeeMeListFragement dataPage = new WhoSeeMeListFragement();//数据的View
		WhoSeeMeBlogListFragement blogPage = new WhoSeeMeBlogListFragement();
		pagerItemList.add(dataPage);
		pagerItemList.add(blogPage);
		mAdapter = new MyAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		// With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
		// rebuild either list.
		mPager.setOffscreenPageLimit(2);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	public class MyOnClickListener implements View.OnClickListener{
		private int index = 0;
		public MyOnClickListener(int position){
			this.index = position;
		}
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}
	public class MyAdapter extends FragmentPagerAdapter{
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			return pagerItemList.size();
		}
		@Override
		public Fragment getItem(int position) {
			Fragment fragement = null;
			if (position<pagerItemList.size()){
				fragement = pagerItemList.get(position);
			} else {
				// Any position past the end of the list falls back to the first page instead of
				// throwing.
				fragement = pagerItemList.get(0);
			}
			return fragement; 
		}
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			
			// The selected tab gets a blue background with white text, and the other gets a white
			// background with black2 text. Any position other than 0 or 1 leaves both buttons as
			// they are.
			if(position == 0){
				btnData.setBackgroundResource(R.color.blue);
				btnBlog.setBackgroundResource(R.color.white);
				UIUtil.setTextColorinSrc(btnData, R.color.white,WhoSeeMe.this);
				UIUtil.setTextColorinSrc(btnBlog, R.color.black2,WhoSeeMe.this);
				
			}else if(1 == position){
				btnData.setBackgroundResource(R.color.white);
				btnBlog.setBackgroundResource(R.color.blue);
				UIUtil.setTextColorinSrc(btnData, R.color.black2,WhoSeeMe.this);
				UIUtil.setTextColorinSrc(btnBlog, R.color.white,WhoSeeMe.this);
			}
			// Forwarded after the local restyle, so an outside listener sees the buttons already
			// updated.
			if(myPageChangeListener != null)
				myPageChangeListener.onPageSelected(position);
		}
	}
	
	//判断当前是否在第一页或最后一页
	public boolean isFirst(){
		return mPager.getCurrentItem() == 0;
	}
	public boolean isEnd(){
		// With two pages, this is true when the blog page, index 1, is showing.
		return mPager.getCurrentItem() == pagerItemList.size()-1;
	}
	
	public void setMyPageChangeListener(MyPageChangeListener myPageChangeListener) {
		this.myPageChangeListener = myPageChangeListener;
	}

	public interface MyPageChangeListener{
		void onPageSelected(int position);
	}
}
