/*
 * Builds one row per FriendInfo showing an avatar, a display name, a signature and a degree icon,
 * and routes a row tap either to a user's profile or to a further friend list. Each position's
 * view is inflated and filled once, then kept in viewArray and returned unchanged on later calls;
 * convertView is ignored. The level and isFriend values given to the constructor decide where a
 * tap goes and which level the next list receives.
 */
package com.welvitor.grabredenvelope.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.activity.FriendParentList;
import com.welvitor.grabredenvelope.activity.UserInfo;
import com.welvitor.grabredenvelope.bean.FriendInfo;
import com.welvitor.grabredenvelope.fragement.Sec1MyFriendFragement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MyFriendListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<FriendInfo> list;
	private Context mContext;
	private SparseArray<View> viewArray = new SparseArray<View>();// 建立坐标容器SparseArray
	/**
	 * The fragment that starts the profile screen, so that screen's result returns to this
	 * fragment.
	 */
	private Sec1MyFriendFragement fragement;
	/**
	 * Passed on unchanged as the Level extra when a tap opens FriendParentList.
	 */
	private int level = 0;
	/**
	 * Chooses the tap target: true opens UserInfo, false opens FriendParentList.
	 */
	private boolean isFriend = false;
	private ImageLoader mImageLoader;

	public MyFriendListAdapter(Context context, List<FriendInfo> list,
			Sec1MyFriendFragement fragement, int level, boolean isFriend) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
		this.fragement = fragement;
		this.level = level;
		this.isFriend = isFriend;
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
		// A position is built only the first time it is requested. Later calls return the cached
		// view even if the FriendInfo at that position has changed since.
		if (viewArray.get(position) == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_my_friend_list, null);

			holder.rltItem = (RelativeLayout) convertView
					.findViewById(R.id.itemMyFriendList_rltItem);
			holder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.itemMyFriendList_ivPhoto);
			holder.tvUserName = (TextView) convertView
					.findViewById(R.id.itemMyFriendList_tvUserName);
			holder.tvSignature = (TextView) convertView
					.findViewById(R.id.itemMyFriendList_tvSignature);
			holder.ivDo = (ImageView) convertView
					.findViewById(R.id.itemMyFriendList_ivDo);

			mImageLoader.displayImage(
					"http://img.example" + list.get(position).getavator(),
					holder.ivPhoto, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							((ImageView) view)
									.setImageResource(R.drawable.add_pic);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							((ImageView) view)
									.setImageResource(R.drawable.add_pic);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

			// A mark name is shown when it is non-null, non-empty and not the literal text "null".
			// Otherwise the nickname is shown, with "null" replaced by the unfilled placeholder.
			if (list.get(position).getmarkName() != null
					&& !list.get(position).getmarkName().equals("")
					&& !list.get(position).getmarkName().equals("null")) {
				holder.tvUserName.setText(list.get(position).getmarkName());
			} else {
				holder.tvUserName.setText(list.get(position).getnickName()
						.equals("null") ? "未填写" : list.get(position)
						.getnickName());
			}
			holder.tvSignature.setText(list.get(position)
					.getpersonal_words()
					.equals("null") ? "未填写" : list.get(position)
					.getpersonal_words());
			// Degrees 1 to 6 each pick their own icon. Degree 0 and every other value, such as 7
			// or -1, fall to the default, which also forces the icon visible.
			switch (list.get(position).getdegree()) {
			case 1:
				holder.ivDo.setImageResource(R.drawable.du1);
				break;
			case 2:
				holder.ivDo.setImageResource(R.drawable.du2);
				break;
			case 3:
				holder.ivDo.setImageResource(R.drawable.du3);
				break;
			case 4:
				holder.ivDo.setImageResource(R.drawable.du4);
				break;
			case 5:
				holder.ivDo.setImageResource(R.drawable.du5);
				break;
			case 6:
				holder.ivDo.setImageResource(R.drawable.du6);
				break;
			case 0:
			default:
				holder.ivDo.setVisibility(View.VISIBLE);
				holder.ivDo.setImageResource(R.drawable.blue_0du);
				break;
			}

			holder.rltItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Guards against the list having been emptied after the row was built.
					if (list != null && list.size() > 0) {

						if (isFriend) {
							Intent intent = new Intent(mContext,
									UserInfo.class);
							intent.putExtra("UserId", list.get(position)
									.getid());
							// Started through the fragment with request code 203 so the result is
							// delivered to the fragment rather than to the activity.
							fragement.startActivityForResult(intent, 203);
						} else {
							Intent intent = new Intent(mContext,
									FriendParentList.class);
							intent.putExtra("UserId", list.get(position)
									.getid());
							intent.putExtra("Level", level);
							mContext.startActivity(intent);
						}
					}
				}
			});
			viewArray.put(position, convertView);
		}
		return viewArray.get(position);
	}

	public class ViewHolder {
		public RelativeLayout rltItem;
		public ImageView ivPhoto;
		public TextView tvUserName;
		public TextView tvSignature;
		public ImageView ivDo;
	}
}
