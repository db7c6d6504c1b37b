/*
 * Fragment with no state or logic: it only inflates who_see_me_list_fragement into its container,
 * the same layout WhoSeeMeBlogListFragement uses.
 */
package com.welvitor.grabredenvelope.fragement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitor.grabredenvelope.R;

public class WhoSeeMeListFragement extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.who_see_me_list_fragement, container, false);
	}
}
