/*
 * Main screen with three bottom tabs backed by FragmentPage1 to FragmentPage3. onCreate starts
 * Baidu push, initialises the shared ImageLoader once, builds the tabs and selects the first. Each
 * tab view carries its index as a tag, and setCurrentTab shows one fragment, found by its tag,
 * while detaching the others. When the activity is launched with Jump2Ad, a background task
 * fetches an ad URL and the handler opens AdPage with it. Static fields, such as the message tab's
 * red dot, hold state shared with other classes.
 */
package com.welvitor.grabredenvelope.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.bugtags.library.Bugtags;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.FriendInfo;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.fragement.FragmentPage1;
import com.welvitor.grabredenvelope.fragement.FragmentPage2;
import com.welvitor.grabredenvelope.fragement.FragmentPage3;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面：底部三个标签页
 */
public class MainActivity extends FragmentActivity {

	private static final String PUSH_API_KEY = "YOUR_BAIDU_PUSH_API_KEY";

	/** 推送消息类型 */
	public static String msgType = "0";
	/** 消息标签上的红点 */
	public static View doc;
	/**
	 * Static, so the list outlives any single instance of this activity and is shared across the
	 * process.
	 */
	public static List<FriendInfo> listMyFriend = new ArrayList<FriendInfo>();
	public static double myLatitude;
	public static double myLongitude;
	public static String myCityCode;

	/**
	 * The three arrays are parallel: index i gives the fragment class, the tab label and the tag
	 * used to find the fragment. For example, index 1 is FragmentPage2 under the tag "消息".
	 */
	private Class<?>[] fragmentArray = { FragmentPage1.class, FragmentPage2.class, FragmentPage3.class };
	private String[] textArray = { "首页", "消息", "我的" };
	private View[] tabViews = new View[fragmentArray.length];
	private ReqBakColation reqBakColation = new ReqBakColation();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, PUSH_API_KEY);
		// ImageLoader is a process-wide singleton; the check stops it being initialised again when
		// this activity is created a second time.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		initTab();
		if (getIntent().getBooleanExtra("Jump2Ad", false)) {
			TaskUtil.submit(new getAdBgThread());
		}
	}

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
	 * 返回键先收起好友动态的评论框
	 */
	@Override
	public void onBackPressed() {
		// Fragments are added with their label as the tag, so textArray[0] finds the home tab's
		// fragment.
		FragmentPage1 page1 = (FragmentPage1) getSupportFragmentManager().findFragmentByTag(textArray[0]);
		// Back leaves the screen only when the home fragment is absent or detached, or when
		// hideInput returns false, which means there was no comment box to close.
		if (page1 == null || page1.isDetached() || !page1.hideInput()) {
			super.onBackPressed();
		}
	}

	private void initTab() {
		LinearLayout lltTab = (LinearLayout) findViewById(R.id.main_lltTab);
		for (int i = 0; i < fragmentArray.length; i++) {
			// Inflating with attachToRoot false still takes layout params from the parent; addView
			// below does the actual attaching.
			tabViews[i] = LayoutInflater.from(this).inflate(R.layout.tab_item_view, lltTab, false);
			((TextView) tabViews[i].findViewById(R.id.textview)).setText(textArray[i]);
			// The tag holds the index that tabClick unboxes and passes to setCurrentTab.
			tabViews[i].setTag(i);
			tabViews[i].setOnClickListener(tabClick);
			lltTab.addView(tabViews[i]);
		}
		// Stores the message tab's red-dot view in the static field so other classes can reach it.
		doc = tabViews[1].findViewById(R.id.doc);
		setCurrentTab(0);
	}

	View.OnClickListener tabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setCurrentTab((Integer) v.getTag());
		}
	};

	/**
	 * 切换标签：其它标签的Fragment被detach，选中的被add或attach
	 */
	private void setCurrentTab(int index) {
		// A single transaction collects one add or attach plus the detaches, and all of them are
		// committed together.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < fragmentArray.length; i++) {
			Fragment fragment = fm.findFragmentByTag(textArray[i]);
			if (i == index) {
				// The first visit creates the fragment from its class name and adds it under its
				// label tag. Later visits reattach the same instance.
				if (fragment == null) {
					ft.add(R.id.realtabcontent, Fragment.instantiate(this, fragmentArray[i].getName()), textArray[i]);
				} else if (fragment.isDetached()) {
					ft.attach(fragment);
				}
			} else if (fragment != null && !fragment.isDetached()) {
				// Detach destroys the fragment's view hierarchy but keeps the fragment in the
				// manager, so the tag lookup still finds it on the next switch.
				ft.detach(fragment);
			}
			tabViews[i].setSelected(i == index);
		}
		ft.commit();
	}

	/**
	 * 获取广告图片地址
	 */
	private void getAdBg() {
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_ad_bg), this);
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				// The "body" string is the ad image URL, carried to the handler as the message
				// object.
				Message m = handler.obtainMessage(110, new JSONObject(response).getString("body"));
				handler.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class getAdBgThread implements Runnable {
		@Override
		public void run() { getAdBg(); }
	}

	/**
	 * Created on the UI thread, so starting AdPage happens on the main thread even though getAdBg
	 * runs on a worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				Intent intent = new Intent(MainActivity.this, AdPage.class);
				intent.putExtra("URL", (String) msg.obj);
				startActivity(intent);
			}
		}
	};
}
