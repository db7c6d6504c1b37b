/*
 * Binds the friends' feed list. Each row shows one Mood post with avatar, nickname, distance,
 * friendly time, text, up to three photo thumbnails, the names of users who liked it and a nested
 * list of its comments. Rows are recycled through convertView with a ViewHolder tag, so every bind
 * resets visibility, children and listeners for the current position. Taps start profile
 * activities or open the image browser. They can also drive the Sec1FriendsBlogFragement:
 * commenting fills its shared comment draft and shows its input, and liking edits its listMood
 * likes in place before calling requestLike with the mood id.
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
import com.welvitor.grabredenvelope.activity.MyDetailedInfo;
import com.welvitor.grabredenvelope.activity.UserInfo;
import com.welvitor.grabredenvelope.bean.Likes;
import com.welvitor.grabredenvelope.bean.Mood;
import com.welvitor.grabredenvelope.bean.Photo;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.fragement.Sec1FriendsBlogFragement;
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

public class BlogListAdapter extends BaseAdapter {
	private LayoutInflater mInflater; // 得到一个LayoutInfalter实例
	private List<Mood> list;
	private SparseArray<View> viewArray = new SparseArray<View>();
	private Context mContext;
	private ImageLoader mImageLoader;
	private Sec1FriendsBlogFragement fp;

	public BlogListAdapter(Context context, List<Mood> list,
			Sec1FriendsBlogFragement fp) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
		this.fp = fp;

		// ImageLoader.getInstance returns the shared Universal Image Loader instance, which has to
		// be initialised with a configuration before displayImage is called.
		mImageLoader = ImageLoader.getInstance();
	}

	// Ignores null observers instead of passing them to the base class
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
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
		ViewHolder holder;
		// A new row is inflated only when the list offers no recycled view; the holder is stored
		// as the view's tag and read back on reuse, so the findViewById lookups run once per row
		// view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_blog_list, null);

			holder.rltItem = (RelativeLayout) convertView
					.findViewById(R.id.itemBlogList_rltItem);
			holder.lvComment = (MyListView) convertView
					.findViewById(R.id.itemBlogList_lvComment);
			holder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.itemBlogList_ivPhoto);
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

		// Like names are rebuilt from scratch on each bind, since a recycled row still holds the
		// previous mood's TextViews.
		holder.lltLikePeople.removeAllViews();
		for (int i = 0; i < list.get(position).getLikes().size(); i++) {
			TextView tv = new TextView(mContext);
			// Only the first name gets a heart icon, drawn 27 by 27 pixels to the left of the
			// text.
			if (i == 0) {
				Drawable img = mContext.getResources().getDrawable(
						R.drawable.heart);
				img.setBounds(0, 0, 27, 27);
				tv.setCompoundDrawables(img, null, null, null);
			}
			Common.setTextColorinSrc(tv, R.color.black2, mContext);
			tv.setText(list.get(position).getLikes().get(i).getnickName());
			tv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.lltLikePeople.addView(tv);
			// The liker's user id rides on the view's tag and is parsed back from its string form
			// on click, giving the UserInfo screen its UserId extra.
			tv.setTag(list.get(position).getLikes().get(i).getuserId());
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, UserInfo.class);
					intent.putExtra("UserId",
							Integer.parseInt(tv.getTag().toString()));
					mContext.startActivity(intent);
				}
			});
		}

		// Recycled rows may have had these hidden by an earlier item
		holder.ivImage1.setVisibility(View.VISIBLE);
		holder.ivImage2.setVisibility(View.VISIBLE);
		holder.ivImage3.setVisibility(View.VISIBLE);
		// Two photos leave the third slot INVISIBLE, so the first two keep their width and place,
		// while zero photos make all three GONE and collapse the strip. More than three photos
		// also falls through to the GONE branch. Each displayed URL is a fixed media host prefix
		// plus the photo's url.
		if (list.get(position).getPhotos().size() == 3) {
			mImageLoader.displayImage("http://media.example"
					+ list.get(position).getPhotos().get(0).geturl(),
					holder.ivImage1, mImageLoadingListener);
			mImageLoader.displayImage("http://media.example"
					+ list.get(position).getPhotos().get(1).geturl(),
					holder.ivImage2, mImageLoadingListener);
			mImageLoader.displayImage("http://media.example"
					+ list.get(position).getPhotos().get(2).geturl(),
					holder.ivImage3, mImageLoadingListener);
		} else if (list.get(position).getPhotos().size() == 2) {
			mImageLoader.displayImage("http://media.example"
					+ list.get(position).getPhotos().get(0).geturl(),
					holder.ivImage1, mImageLoadingListener);
			mImageLoader.displayImage("http://media.example"
					+ list.get(position).getPhotos().get(1).geturl(),
					holder.ivImage2, mImageLoadingListener);
			holder.ivImage3.setVisibility(View.INVISIBLE);
		} else if (list.get(position).getPhotos().size() == 1) {
			mImageLoader.displayImage("http://media.example"
					+ list.get(position).getPhotos().get(0).geturl(),
					holder.ivImage1, mImageLoadingListener);
			holder.ivImage2.setVisibility(View.INVISIBLE);
			holder.ivImage3.setVisibility(View.INVISIBLE);
		} else {
			holder.ivImage1.setVisibility(View.GONE);
			holder.ivImage2.setVisibility(View.GONE);
			holder.ivImage3.setVisibility(View.GONE);
		}

		// Each thumbnail opens the image browser at its own index (0, 1 or 2) over all of the
		// mood's photo urls, passed without the host prefix the thumbnails use.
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

		holder.tvNickName.setText(list.get(position).getnickName());
		holder.tvDistance.setText(list.get(position).getDistance() + "KM");
		// Appending the text 000 scales the stored timestamp by a thousand in text form, so 1400
		// becomes 1400000, before StringUtil.friendlyTime formats it.
		holder.tvTime.setText(StringUtil.friendlyTime(list.get(position)
				.getadd_time() + "000"));
		holder.tvContent.setText(list.get(position).getcontent());
		// The avatar shows the add_pic drawable while loading and stays on it if loading fails;
		// completion and cancellation leave the view to the loader.
		mImageLoader.displayImage("http://media.example"
				+ list.get(position).getavator(), holder.ivPhoto,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						ImageView imageView = (ImageView) arg1;
						imageView.setImageResource(R.drawable.add_pic);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						ImageView imageView = (ImageView) arg1;
						imageView.setImageResource(R.drawable.add_pic);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});

		// A fresh BlogCommentListAdapter is set on every bind with this mood's comments, so the
		// nested list never keeps rows from the mood a recycled row showed before; with no
		// comments the nested list is hidden.
		if (list.get(position).getComments().size() > 0) {
			BlogCommentListAdapter adapter = new BlogCommentListAdapter(
					mContext, list.get(position).getComments(), fp);
			holder.lvComment.setAdapter(adapter);
			holder.lvComment.setVisibility(View.VISIBLE);
		} else {
			holder.lvComment.setVisibility(View.GONE);
		}

		holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user's own avatar opens MyDetailedInfo with no extras; anyone else's opens
				// UserInfo with the poster's id as UserId.
				if (UserUtil.isMySelf(list.get(position).getuserId(), mContext)) {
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
				// A comment started from the post itself uses replyUserId 0 and an empty reply
				// nickname, which BlogCommentListAdapter later shows as a plain, non-reply
				// comment.
				fp.comment.setmoodId(list.get(position).getid());
				fp.comment.setreplyUserId(0);
				fp.comment.setreplayNickName("");
				fp.inputVisable();
			}
		});

		holder.lltLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the current user's like. If haveMyNameInLike finds one, it is removed;
				// otherwise a local Likes with id 0 and the user's id and nickname is added. The
				// change is made on fp.listMood at the same position, and requestLike is sent with
				// the mood id in either case.
				int likePosition = haveMyNameInLike(fp.listMood.get(position)
						.getLikes());
				if (likePosition != -1) {
					fp.listMood.get(position).getLikes().remove(likePosition);
				} else {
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

		return convertView;
	}

	/**
	 * Returns the index of the first like whose userId equals the current user's id, or -1 when
	 * none matches. For example, likes by users 5 and 7 with current user 7 give 1, and an empty
	 * list gives -1.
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
		public AutoNextLineLinearlayout lltLikePeople;
	}

	/**
	 * Shared listener for the photo thumbnails; it only prints each loading stage to standard
	 * output and leaves the image views to the loader.
	 */
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
			System.out.println("onLoadingStarted...");
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			System.out.println("onLoadingFailed...");
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			System.out.println("onLoadingComplete...");
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
			System.out.println("onLoadingCancelled...");
		}
	};

}
