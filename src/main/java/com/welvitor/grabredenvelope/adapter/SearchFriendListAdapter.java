/*
 * Lists users matched by a friend search, each row showing avatar, nickname, signature and either
 * an add button or an "already added" label. getView builds each position once and caches the row
 * by position, returning the cached row afterwards. The add button opens the add-friend dialog for
 * another user, or shows a toast when the row is the local user. Tapping elsewhere on the row
 * opens that user's profile. The constructor requires its context to be the search activity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.activity.AddFriendDialog;
import com.welvitor.grabredenvelope.activity.SearchFriend;
import com.welvitor.grabredenvelope.activity.UserInfo;
import com.welvitor.grabredenvelope.bean.MobileMatchInfo;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.util.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class SearchFriendListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<MobileMatchInfo> list;
	/**
	 * Rows are cached by position and never rebuilt once stored.
	 */
	private SparseArray<View> viewArray = new SparseArray<View>();
	private Context mContext;
	private ImageLoader mImageLoader;
	private SearchFriend act;

	public SearchFriendListAdapter(Context context, List<MobileMatchInfo> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		mContext = context;
		// The cast requires a SearchFriend context; any other Context throws ClassCastException
		// when the adapter is constructed.
		act = (SearchFriend) context;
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
		if (viewArray.get(position) == null) {
			ViewHolder holder = new ViewHolder();
			// Reuses the friend-list row layout, which contains both the add button and the added
			// label.
			convertView = mInflater.inflate(R.layout.item_my_friend_list, null);
			holder.rltItem = (RelativeLayout) convertView.findViewById(R.id.itemMyFriendList_rltItem);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.itemMyFriendList_ivPhoto);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.itemMyFriendList_tvUserName);
			holder.tvSignature = (TextView) convertView.findViewById(R.id.itemMyFriendList_tvSignature);
			holder.tvAdded = (TextView) convertView.findViewById(R.id.itemMyFriendList_tvAdded);
			holder.btnAdd = (Button) convertView.findViewById(R.id.itemMyFriendList_btnAdd);

			// An empty mobile string shows the add button regardless of the friendship flag; only
			// items with a mobile value let getisFriend choose between the label and the button.
			if (list.get(position).getmobile().equals("")) {
				holder.btnAdd.setVisibility(View.VISIBLE);
				holder.tvAdded.setVisibility(View.GONE);
			} else {
				if (list.get(position).getisFriend()) {
					holder.tvAdded.setVisibility(View.VISIBLE);
					holder.btnAdd.setVisibility(View.GONE);
				} else {
					holder.tvAdded.setVisibility(View.GONE);
					holder.btnAdd.setVisibility(View.VISIBLE);
				}
			}
			// Friendship is not checked again on click; only the self check can stop the dialog
			// from opening.
			holder.btnAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (UserUtil.isMySelf(list.get(position).getuserID(), mContext)) {
						UIUtil.toastShow(mContext, "不能加自己为好友哟");
					} else {
						// 跳转到加好友对话框
						Intent intent = new Intent(mContext, AddFriendDialog.class);
						intent.putExtra("NickName", list.get(position).getnickName());
						intent.putExtra("UserId", list.get(position).getuserID());
						mContext.startActivity(intent);
					}
				}
			});
			// The placeholder is shown when loading starts and when it fails; on success the
			// loader sets the bitmap itself, so the completion callback needs no code.
			mImageLoader.displayImage("http://media.example" + list.get(position).getavator(), holder.ivPhoto, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View loadingView) {
					ImageView imageView = (ImageView) loadingView;
					imageView.setImageResource(R.drawable.add_pic);
				}

				@Override
				public void onLoadingFailed(String imageUri, View loadingView, FailReason failReason) {
					ImageView imageView = (ImageView) loadingView;
					imageView.setImageResource(R.drawable.add_pic);
				}

				@Override
				public void onLoadingComplete(String imageUri, View loadingView, Bitmap loadedImage) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View loadingView) {
				}
			});

			holder.tvUserName.setText(list.get(position).getnickName());
			holder.tvSignature.setText(list.get(position).getpersonal_words());

			holder.rltItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlike the nearby adapters, no "IsFromNear" extra is sent, and the local
					// user's own row also opens this profile screen.
					Intent intent = new Intent(mContext, UserInfo.class);
					intent.putExtra("UserId", list.get(position).getuserID());
					mContext.startActivity(intent);
				}
			});
			viewArray.put(position, convertView);
		}
		return viewArray.get(position);
	}

	/**
	 * The fields are private but getView can still set them, because an inner class's private
	 * members are visible to its enclosing class.
	 */
	public class ViewHolder {
		public RelativeLayout rltItem;
		private ImageView ivPhoto;
		private TextView tvUserName;
		private TextView tvSignature;
		private TextView tvAdded;
		public Button btnAdd;
	}
}
