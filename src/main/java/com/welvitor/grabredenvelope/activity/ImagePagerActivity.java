/*
 * Full-screen image browser: the caller passes an ArrayList of URLs and a starting index as
 * extras. Each page is an ImageDetailFragment for one URL, and a "current/total" indicator follows
 * the selected page.
 */
package com.welvitor.grabredenvelope.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.fragement.ImageDetailFragment;

import java.util.ArrayList;

/**
 * 类说明：图片浏览
 */
public class ImagePagerActivity extends FragmentActivity {

	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";

	private TextView indicator;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		// Must be non-null, because getCount and setIndicator call size() on it.
		urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// A state pager adapter destroys fragments that scroll out of range and keeps only their
		// saved state, so memory stays bounded for long image lists.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public Fragment getItem(int position) {
				return ImageDetailFragment.newInstance(urls.get(position));
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setIndicator(position);
			}
		});
		pager.setCurrentItem(index);
		// Sets the indicator directly so it is right even when no page-change callback fires, as
		// when index is 0 and that page is already current.
		setIndicator(index);
	}

	private void setIndicator(int position) {
		// position is zero-based and the text is one-based: position 2 of 5 URLs shows "3/5".
		indicator.setText((position + 1) + "/" + urls.size());
	}
}
