/*
 * Turns a list of Mood posts into rows for a list view of nearby posts, each showing the author's
 * avatar, nickname, distance, relative time, text and up to three photo thumbnails. getView
 * inflates and binds each position once, stores the row in a position-keyed cache and returns the
 * cached row on later calls, ignoring the recycled convertView. Tapping a photo opens an image
 * browser over all of that post's photos. Tapping the avatar opens either the local user's own
 * details screen or the poster's profile. Click handlers read the adapter's list when they fire,
 * so positions map straight onto that list's indices.
 */
package com.welvitor.grabredenvelope.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.activity.MyDetailedInfo;
import com.welvitor.grabredenvelope.activity.UserInfo;
import com.welvitor.grabredenvelope.bean.Mood;
import com.welvitor.grabredenvelope.bean.Photo;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.util.UserUtil;
import com.welvitor.grabredenvelope.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class NearBlogListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Mood> list;
	/**
	 * Row cache keyed by list position; a non-null entry means that row has already been inflated
	 * and bound, and nothing in this class removes entries.
	 */
	private SparseArray<View> viewArray = new SparseArray<View>();
	/**
	 * Kept so click handlers can start activities and open the image browser.
	 */
	private Context mContext;

	public NearBlogListAdapter(Context context, List<Mood> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		mContext = context;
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
		// Only a position with no cached row is built here; every later call for it skips straight
		// to the return below, so the row keeps the data bound on first display.
		if (viewArray.get(position) == null) {
			ViewHolder holder = new ViewHolder();
			// Inflated with a null parent, so the row is not attached here; the list view adds it
			// once getView returns it.
			convertView = mInflater.inflate(R.layout.item_blog_list, null);
			holder.rltItem = (RelativeLayout) convertView.findViewById(R.id.itemBlogList_rltItem);
			holder.lvComment = (MyListView) convertView.findViewById(R.id.itemBlogList_lvComment);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.itemBlogList_ivPhoto);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.itemBlogList_tvNickName);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.itemBlogList_tvDistance);
			holder.tvTime = (TextView) convertView.findViewById(R.id.itemBlogList_tvTime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.itemBlogList_tvContent);
			holder.lltPhoto = (LinearLayout) convertView.findViewById(R.id.itemBlogList_lltPhoto);
			holder.ivImage1 = (ImageView) convertView.findViewById(R.id.itemBlogList_ivImage1);
			holder.ivImage2 = (ImageView) convertView.findViewById(R.id.itemBlogList_ivImage2);
			holder.ivImage3 = (ImageView) convertView.findViewById(R.id.itemBlogList_ivImage3);

			holder.lltLike = (LinearLayout) convertView.findViewById(R.id.itemBlogList_lltLike);
			holder.lltComment = (LinearLayout) convertView.findViewById(R.id.itemBlogList_lltComment);

			// 隐藏点赞和评论栏
			holder.lltComment.setVisibility(View.GONE);
			holder.lltLike.setVisibility(View.GONE);

			holder.tvNickName.setText(list.get(position).getnickName());
			// Distance is shown as the raw value plus a "KM" suffix, e.g. 1.5 becomes "1.5KM".
			holder.tvDistance.setText(list.get(position).getDistance() + "KM");
			// Appending "000" to the text scales the timestamp by 1000 before formatting, e.g.
			// "1400000000" becomes "1400000000000".
			holder.tvTime.setText(StringUtil.friendlyTime(list.get(position).getadd_time() + "000"));
			holder.tvContent.setText(list.get(position).getcontent());
			Common.setImageView(holder.ivPhoto, list.get(position).getavator(), R.drawable.add_pic);
			// The photo count decides how many thumbnail slots are filled; unused slots become
			// INVISIBLE rather than GONE, so the three-slot row keeps its width and the filled
			// slots stay where they are.
			if (list.get(position).getPhotos().size() == 3) {
				Common.setImageView(holder.ivImage1, list.get(position).getPhotos().get(0).geturl(), R.drawable.add_pic);
				Common.setImageView(holder.ivImage2, list.get(position).getPhotos().get(1).geturl(), R.drawable.add_pic);
				Common.setImageView(holder.ivImage3, list.get(position).getPhotos().get(2).geturl(), R.drawable.add_pic);
			} else if (list.get(position).getPhotos().size() == 2) {
				Common.setImageView(holder.ivImage1, list.get(position).getPhotos().get(0).geturl(), R.drawable.add_pic);
				Common.setImageView(holder.ivImage2, list.get(position).getPhotos().get(1).geturl(), R.drawable.add_pic);
				holder.ivImage3.setVisibility(View.INVISIBLE);
			} else if (list.get(position).getPhotos().size() == 1) {
				Common.setImageView(holder.ivImage1, list.get(position).getPhotos().get(0).geturl(), R.drawable.add_pic);
				holder.ivImage2.setVisibility(View.INVISIBLE);
				holder.ivImage3.setVisibility(View.INVISIBLE);
			} else {
				holder.ivImage1.setVisibility(View.INVISIBLE);
				holder.ivImage2.setVisibility(View.INVISIBLE);
				holder.ivImage3.setVisibility(View.INVISIBLE);
			}
			// Each thumbnail listener rebuilds the URL list from the post's photos at click time
			// and opens the browser at its own slot index: 0 here, then 1 and 2 for the next two
			// slots. This lets the browser page through every photo, starting from the one tapped.
			holder.ivImage1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<String> listUrl = new ArrayList<String>();
					for (int i = 0; i < list.get(position).getPhotos().size(); i++) {
						listUrl.add(list.get(position).getPhotos().get(i).geturl());
					}
					UIUtil.imageBrower(mContext, 0, listUrl);
				}
			});
			holder.ivImage2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<String> listUrl = new ArrayList<String>();
					for (int i = 0; i < list.get(position).getPhotos().size(); i++) {
						listUrl.add(list.get(position).getPhotos().get(i).geturl());
					}
					UIUtil.imageBrower(mContext, 1, listUrl);
				}
			});
			holder.ivImage3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<String> listUrl = new ArrayList<String>();
					for (int i = 0; i < list.get(position).getPhotos().size(); i++) {
						listUrl.add(list.get(position).getPhotos().get(i).geturl());
					}
					UIUtil.imageBrower(mContext, 2, listUrl);
				}
			});

			// The nested comment list is hidden as well, so rows in this list never show comments.
			holder.lvComment.setVisibility(View.GONE);

			holder.ivPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 如果点击的是本地用户，跳转到“我的详细资料”，否则跳转到对方资料
					if (UserUtil.isMySelf(list.get(position).getuserId(), mContext)) {
						// The user's own details screen opens with no extras; the other branch
						// passes the poster's id as "UserId" and sets "IsFromNear".
						Intent intent = new Intent(mContext, MyDetailedInfo.class);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, UserInfo.class);
						intent.putExtra("UserId", list.get(position).getuserId());
						intent.putExtra("IsFromNear", true);
						mContext.startActivity(intent);
					}
				}
			});
			// Stored before returning, so the next call for this position reuses this exact view.
			viewArray.put(position, convertView);
		}
		return viewArray.get(position);
	}

	/**
	 * Holds view references only while one row is being bound; it is not set as the row's tag,
	 * because rows are found again through viewArray.
	 */
	public class ViewHolder {
		public RelativeLayout rltItem;
		public MyListView lvComment;
		public ImageView ivPhoto;
		public TextView tvNickName;
		public TextView tvDistance;
		public TextView tvTime;
		public TextView tvContent;

		private LinearLayout lltPhoto;
		public ImageView ivImage1;
		public ImageView ivImage2;
		public ImageView ivImage3;

		public LinearLayout lltLike;
		public LinearLayout lltComment;
	}
}
