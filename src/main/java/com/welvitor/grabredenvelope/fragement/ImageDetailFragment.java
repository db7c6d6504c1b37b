/*
 * One image page: newInstance stores the url in the arguments bundle, and onCreateView reads it
 * back and loads it through Common.setImageView with the default placeholder.
 */
package com.welvitor.grabredenvelope.fragement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.common.Common;

/**
 * 类说明：单张图片
 */
public class ImageDetailFragment extends Fragment {

	public static ImageDetailFragment newInstance(String url) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		// Kept in the arguments rather than a field so the url survives the system re-creating the
		// fragment.
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
		Common.setImageView((ImageView) view.findViewById(R.id.image), getArguments().getString("url"));
		return view;
	}
}
