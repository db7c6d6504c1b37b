/*
 * Home tab: three title buttons drive a ViewPager of four child pages, and the nearby button
 * covers both page 2 and page 3. The root view is kept in a field and reused on later onCreateView
 * calls, so initView, the page list and the adapter are set up only once. setSelected keeps the
 * button highlight in step with the page, whether a button or a swipe changed it. hideInput lets
 * the host ask the friends feed page to close its comment box.
 */
package com.welvitor.grabredenvelope.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.activity.ScreenUsers;
import com.welvitor.grabredenvelope.activity.SearchFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：好友动态、我的好友、附近的人、附近动态
 */
public class FragmentPage1 extends Fragment {

	private View view;
	private ViewPager vPager;
	private Button btnFriendsBlog, btnMyFriend, btnNearPeople;
	private ImageView ivChoice, ivTitleRight;
	/**
	 * Held in fields rather than built inside initView, because the click handler and hideInput
	 * call them directly.
	 */
	private Sec1FriendsBlogFragement friendsBlogFragement = new Sec1FriendsBlogFragement();
	private Sec1MyFriendFragement myFriendFragement = new Sec1MyFriendFragement();
	private List<Fragment> listFragment = new ArrayList<Fragment>();

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fp1_btnFriendsBlog:
				vPager.setCurrentItem(0);
				break;
			case R.id.fp1_btnMyFriend:
				vPager.setCurrentItem(1);
				break;
			// 附近：在附近的人和附近动态之间切换
			case R.id.fp1_btnNearPeople:
				// Toggles inside the nearby pair: from page 2 it goes to 3, and from 0, 1 or 3 it
				// goes to 2.
				vPager.setCurrentItem(vPager.getCurrentItem() == 2 ? 3 : 2);
				break;
			// 按关系级别筛选好友，结果212由好友页接收
			case R.id.fp1_ivChoice:
				vPager.setCurrentItem(1);
				// Launched through the friends page fragment so that its onActivityResult receives
				// the result for request 201; the pager moves to that page first.
				myFriendFragement.startActivityForResult(new Intent(getActivity(), ScreenUsers.class), 201);
				break;
			case R.id.fp1_ivTitleRight:
				startActivity(new Intent(getActivity(), SearchFriend.class));
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view != null) {
			// A reused view may still be attached to the previous container; it is removed so the
			// caller can add it again, since a view can have only one parent.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_page1, null);
			initView(view);
		}
		return view;
	}

	private void initView(View view) {
		btnFriendsBlog = (Button) view.findViewById(R.id.fp1_btnFriendsBlog);
		btnFriendsBlog.setOnClickListener(viewClick);
		btnMyFriend = (Button) view.findViewById(R.id.fp1_btnMyFriend);
		btnMyFriend.setOnClickListener(viewClick);
		btnNearPeople = (Button) view.findViewById(R.id.fp1_btnNearPeople);
		btnNearPeople.setOnClickListener(viewClick);
		ivChoice = (ImageView) view.findViewById(R.id.fp1_ivChoice);
		ivChoice.setOnClickListener(viewClick);
		ivTitleRight = (ImageView) view.findViewById(R.id.fp1_ivTitleRight);
		ivTitleRight.setOnClickListener(viewClick);

		// Runs only on first inflation, so the list holds exactly four pages, and getItem hands
		// out these same instances.
		listFragment.add(friendsBlogFragement);
		listFragment.add(myFriendFragement);
		listFragment.add(new Sec1NearPeopleFragement());
		listFragment.add(new Sec1NearBlogFragement());
		vPager = (ViewPager) view.findViewById(R.id.fp1_vPager);
		// 标签切换时本页被detach/attach，不恢复ViewPager状态，以免在Fragment事务中再次执行事务
		vPager.setSaveEnabled(false);
		vPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return listFragment.get(position);
			}

			@Override
			public int getCount() {
				return listFragment.size();
			}
		});
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSelected(position);
			}
		});
		setSelected(0);
	}

	private void setSelected(int position) {
		btnFriendsBlog.setSelected(position == 0);
		btnMyFriend.setSelected(position == 1);
		btnNearPeople.setSelected(position >= 2);
	}

	/**
	 * 评论框显示时收起它并返回true
	 */
	public boolean hideInput() {
		if (friendsBlogFragement.inputIsVisable()) {
			friendsBlogFragement.inputGone();
			return true;
		}
		return false;
	}
}
