/*
 * Binds each Mood of a blog feed to a recycled item_blog_list row, filling in nickname, distance,
 * relative time, text, avatar, up to three photos, the likers' names and a nested comment list.
 * Rows reuse their ViewHolder through the view tag, so the liker names, photo visibility and
 * comment list are reset on each bind. Taps report back to the hosting MyBlog activity: comment
 * and delete taps call into it, and a like tap toggles the current user's entry in its listMood
 * before asking it to send the like request. Avatar and liker taps open profile screens.
 */
package com.welvitor.grabredenvelope.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.welvitor.grabredenvelope.activity.MyBlog;
import com.welvitor.grabredenvelope.activity.MyDetailedInfo;
import com.welvitor.grabredenvelope.activity.UserInfo;
import com.welvitor.grabredenvelope.bean.Likes;
import com.welvitor.grabredenvelope.bean.Mood;
import com.welvitor.grabredenvelope.bean.Photo;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.util.UserUtil;
import com.welvitor.grabredenvelope.widget.AutoNextLineLinearlayout;
import com.welvitor.grabredenvelope.widget.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MyBlogListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Mood> list;
	private Context mContext;
	private SparseArray<View> viewArray = new SparseArray<View>();// 建立坐标容器SparseArray
	/**
	 * Host activity. The constructor casts the context to it, so this adapter only works inside a
	 * MyBlog, and any other context throws ClassCastException.
	 */
	private MyBlog fp;
	/**
	 * With -1, each newly inflated row shows the delete text. The constructor always replaces this
	 * default with the caller's value.
	 */
	private int userId = -1;
	private ImageLoader mImageLoader;

	public MyBlogListAdapter(Context context, List<Mood> list, int userId) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
		this.fp = (MyBlog) context;
		this.userId = userId;
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Only non-null observers reach the base class, whose observable rejects a null observer with
	 * IllegalArgumentException. A null observer is silently ignored.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null)
			super.unregisterDataSetObserver(observer);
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
		// The position doubles as the id, so ids are not stable when moods are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 用ViewHolder优化ListView加载
		ViewHolder holder = null;
		// Row views are inflated and looked up only when there is no recycled view. A recycled row
		// brings its cached holder back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_blog_list, null);

			holder.rltItem = (RelativeLayout) convertView
					.findViewById(R.id.itemBlogList_rltItem);

			holder.lvComment = (MyListView) convertView
					.findViewById(R.id.itemBlogList_lvComment);

			holder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.itemBlogList_ivPhoto);
			holder.tvDel = (TextView) convertView
					.findViewById(R.id.itemBlogList_tvDel);
			// Only rows inflated while userId is -1 get the delete text made visible. Otherwise it
			// keeps the layout's visibility, and a recycled row keeps whatever it had when it was
			// inflated.
			if (userId == -1)
				holder.tvDel.setVisibility(View.VISIBLE);

			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.itemBlogList_tvNickName);
			holder.tvDistance = (TextView) convertView
					.findViewById(R.id.itemBlogList_tvDistance);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.itemBlogList_tvTime);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.itemBlogList_tvContent);

			holder.lltPhoto = (LinearLayout) convertView
					.findViewById(R.id.itemBlogList_lltPhoto);
			holder.ivImage1 = (ImageView) convertView
					.findViewById(R.id.itemBlogList_ivImage1);
			holder.ivImage2 = (ImageView) convertView
					.findViewById(R.id.itemBlogList_ivImage2);
			holder.ivImage3 = (ImageView) convertView
					.findViewById(R.id.itemBlogList_ivImage3);

			holder.lltLike = (LinearLayout) convertView
					.findViewById(R.id.itemBlogList_lltLike);
			holder.lltComment = (LinearLayout) convertView
					.findViewById(R.id.itemBlogList_lltComment);
			holder.lltLikePeople = (AutoNextLineLinearlayout) convertView
					.findViewById(R.id.itemBlogList_lltLikePeople);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The liker container is cleared first because a recycled row still holds the name views
		// of the mood it showed before.
		holder.lltLikePeople.removeAllViews();
		for (int i = 0; i < list.get(position).getLikes().size(); i++) {

			final TextView tv = new TextView(mContext);
			// Only the first liker name carries the heart icon, so the whole list of names is led
			// by a single heart.
			if (i == 0) {
				Drawable img = mContext.getResources().getDrawable(
						R.drawable.heart);
				img.setBounds(0, 0, 27, 27);// 必须设置图片大小，否则不显示
				tv.setCompoundDrawables(img, null, null, null);
			}

			Common.setTextColorinSrc(tv, R.color.black2, mContext);
			tv.setText(list.get(position).getLikes().get(i).getnickName());

			ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(vlp);
			holder.lltLikePeople.addView(tv);
			tv.setTag(list.get(position).getLikes().get(i).getuserId());// tag里面，int类型。
			// 在点击事件后对tag进行解析
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, UserInfo.class);

					// The tag holds the liker's user id, and it is turned back into an int through
					// toString and parseInt. A tag of 42 therefore starts UserInfo with UserId 42.
					intent.putExtra("UserId", Integer.parseInt(tv.getTag()
							.toString()));
					mContext.startActivity(intent);
				}
			});
		}

		// All three image views are made visible again before the photo count is checked, because
		// a recycled row may have hidden some of them for an earlier mood.
		holder.ivImage1.setVisibility(View.VISIBLE);
		holder.ivImage2.setVisibility(View.VISIBLE);
		holder.ivImage3.setVisibility(View.VISIBLE);
		// With 1 or 2 photos, the unused slots become INVISIBLE so the filled ones keep their
		// place. Any other count, including 0 and more than 3, takes the else branch and hides all
		// three with GONE. Each URL is the fixed image host followed by the photo's relative path.
		if (list.get(position).getPhotos().size() == 3) {
			mImageLoader.displayImage("http://img.example"
					+ list.get(position).getPhotos().get(0).geturl(),
					holder.ivImage1, mImageLoadingListener);
			mImageLoader.displayImage("http://img.example"
					+ list.get(position).getPhotos().get(1).geturl(),
					holder.ivImage2, mImageLoadingListener);
			mImageLoader.displayImage("http://img.example"
					+ list.get(position).getPhotos().get(2).geturl(),
					holder.ivImage3, mImageLoadingListener);
		} else if (list.get(position).getPhotos().size() == 2) {
			mImageLoader.displayImage("http://img.example"
					+ list.get(position).getPhotos().get(0).geturl(),
					holder.ivImage1, mImageLoadingListener);
			mImageLoader.displayImage("http://img.example"
					+ list.get(position).getPhotos().get(1).geturl(),
					holder.ivImage2, mImageLoadingListener);
			holder.ivImage3.setVisibility(View.INVISIBLE);
		} else if (list.get(position).getPhotos().size() == 1) {
			mImageLoader.displayImage("http://img.example"
					+ list.get(position).getPhotos().get(0).geturl(),
					holder.ivImage1, mImageLoadingListener);
			holder.ivImage2.setVisibility(View.INVISIBLE);
			holder.ivImage3.setVisibility(View.INVISIBLE);
		} else {
			holder.ivImage1.setVisibility(View.GONE);
			holder.ivImage2.setVisibility(View.GONE);
			holder.ivImage3.setVisibility(View.GONE);
		}

		// Each image opens the photo browser at its own slot index 0, 1 or 2, with every photo
		// path of this mood and no host prefix. The path list is built at click time from the
		// current list entry.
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

		// A nickname stored as the literal text "null" is shown as the unfilled placeholder.
		holder.tvNickName
				.setText(list.get(position).getnickName().equals("null") ? "未填写"
						: list.get(position).getnickName());
		// Distance is shown as given with a KM suffix, so 3.5 becomes 3.5KM.
		holder.tvDistance.setText(list.get(position).getDistance() + "KM");
		// 秒级时间戳补成毫秒
		holder.tvTime.setText(StringUtil.friendlyTime(list.get(position)
				.getadd_time() + "000"));
		holder.tvContent.setText(list.get(position).getcontent());

		// The avatar shows the add_pic drawable while loading and again if loading fails. A
		// successful load replaces it through the image loader.
		mImageLoader.displayImage(
				"http://img.example" + list.get(position).getavator(),
				holder.ivPhoto, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						((ImageView) view).setImageResource(R.drawable.add_pic);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						((ImageView) view).setImageResource(R.drawable.add_pic);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		// A new comment adapter is attached on every bind that has comments. Rows without comments
		// hide the nested list so a recycled row does not show the previous mood's comments.
		if (list.get(position).getComments().size() > 0) {
			MyBlogCommentListAdapter adapter = new MyBlogCommentListAdapter(
					mContext, list.get(position).getComments());
			holder.lvComment.setAdapter(adapter);
			holder.lvComment.setVisibility(View.VISIBLE);
		} else {
			holder.lvComment.setVisibility(View.GONE);
		}

		holder.ivPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the avatar opens the signed-in user's own detail screen when the mood is
				// theirs. Otherwise it opens the public profile with the mood's UserId.
				if (UserUtil.isMySelf(list.get(position).getuserId(), mContext)){
					Intent intent = new Intent(mContext, MyDetailedInfo.class);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, UserInfo.class);
					intent.putExtra("UserId", list.get(position).getuserId());
					mContext.startActivity(intent);
				}
			}
		});

		holder.lltComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Points the host's shared comment draft at this mood and clears the reply target
				// to user 0 with an empty nickname, then shows the input.
				fp.comment.setmoodId(list.get(position).getid());
				fp.comment.setreplyUserId(0);
				fp.comment.setreplayNickName("");
				fp.inputVisable();
			}
		});

		holder.lltLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the current user's like in the host's listMood at this position. An
				// existing entry is removed; otherwise a new Likes is appended with id 0 and the
				// current user's id and nickname. The host's requestLike is called with the mood
				// id in both cases.
				int likePosition = haveMyNameInLike(fp.listMood.get(position)
						.getLikes());
				if (likePosition != -1) {// 已点赞，则在集合中去除
					fp.listMood.get(position).getLikes().remove(likePosition);
				} else {// 没有点赞，添加到集合中
					Likes like = new Likes();
					like.setid(0);
					like.setuserId(UserUtil.getUserId(mContext));
					like.setmoodId(list.get(position).getid());
					like.setnickName(UserUtil.getNickName(mContext));

					fp.listMood.get(position).getLikes().add(like);
				}
				fp.requestLike(list.get(position).getid());
			}
		});
		holder.tvDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delete only passes the mood id to the host's dialog. Nothing is removed from the
				// list here.
				fp.showMyDialog(list.get(position).getid());

			}
		});
		return convertView;
	}

	/**
	 * Scans the list in order and returns the index of the first like whose userId equals the
	 * current user's id, or -1 when none matches or the list is empty. For likes by users 5, 9 and
	 * 7 with current user 9, it returns 1.
	 */
	private int haveMyNameInLike(List<Likes> list) {
		int position = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getuserId() == UserUtil.getUserId(mContext)) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Shared listener for the photo grid whose callbacks do nothing, so grid images get no
	 * placeholder of their own.
	 */
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	/**
	 * Holds the row's looked-up views. It is stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		public RelativeLayout rltItem;

		public ImageView ivPhoto;
		public TextView tvDel;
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
		public AutoNextLineLinearlayout lltLikePeople;
		public MyListView lvComment;
	}
}
