/*
 * Backs a friend picker list where each row shows an avatar, a nickname and a checkbox image, and
 * tapping a row flips that friend's selection. Rows are recycled through a ViewHolder kept in the
 * view's tag. Names and avatars come from the list passed in, but selection state is read and
 * written in MainActivity.listMyFriend at the same position, so the two lists must be in the same
 * order and that one must be at least as long.
 */
package com.welvitor.grabredenvelope.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.activity.SelectFriend;
import com.welvitor.grabredenvelope.bean.FriendInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class SelectFriendListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<FriendInfo> list;
	private SelectFriend act;
	private ImageLoader mImageLoader;

	public SelectFriendListAdapter(Context mContext, List<FriendInfo> list) {

		this.mInflater = LayoutInflater.from(mContext);
		this.list = list;
		this.mContext = mContext;
		// The context must be a SelectFriend activity; any other context makes this cast throw
		// ClassCastException.
		act = (SelectFriend) mContext;
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// A fresh row is inflated and its child views are looked up once; a recycled row reuses
		// the holder saved in its tag, so those lookups are skipped.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_select_friend_list,
					null);
			holder.rltItem = (RelativeLayout) convertView
					.findViewById(R.id.itemSelectFriendList_rltItem);
			holder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.itemSelectFriendList_ivPhoto);
			holder.tvUserName = (TextView) convertView
					.findViewById(R.id.itemSelectFriendList_tvUserName);
			holder.ivSelect = (ImageView) convertView
					.findViewById(R.id.itemSelectFriendList_ivSelect);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The avatar URL is a fixed host prefix with the friend's avatar path appended; the
		// placeholder is set when loading starts and again if loading fails, so a recycled row
		// shows it rather than the previous friend's picture.
		mImageLoader.displayImage("http://images.example"
				+ list.get(position).getavator(), holder.ivPhoto,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						ImageView im = (ImageView) view;
						im.setImageResource(R.drawable.add_pic);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						ImageView im = (ImageView) view;
						im.setImageResource(R.drawable.add_pic);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		
		holder.tvUserName.setText(list.get(position).getnickName());

		if (MainActivity.listMyFriend.get(position).getIsSelect()) {

			holder.ivSelect.setImageResource(R.drawable.check_box_down);
		} else {

			holder.ivSelect.setImageResource(R.drawable.check_box_up);
		}
		
		// The listener is set on every bind, not only on inflation, because a recycled row must
		// toggle the friend at its new position; notifyDataSetChanged then redraws the rows so the
		// checkbox image follows the new state.
		holder.rltItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (MainActivity.listMyFriend.get(position).getIsSelect()) {

					MainActivity.listMyFriend.get(position).setIsSelect(false);
				} else {
					
					MainActivity.listMyFriend.get(position).setIsSelect(true);
				}
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public class ViewHolder {

		public RelativeLayout rltItem;

		public ImageView ivPhoto;
		public TextView tvUserName;
		public ImageView ivSelect; // check_box_down / check_box_up
	}
}
