/*
 * Shows a grid of Picture items, each as an image cell from item_img8_list; an entry with sort
 * number -1 is drawn as an add button instead of a loaded image. Each position's view is built
 * once, cached in viewArray and returned unchanged afterwards. A tap calls add8Photo on the
 * hosting MyDetailedInfo activity with a sort number.
 */
package com.welvitor.grabredenvelope.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.activity.MyDetailedInfo;
import com.welvitor.grabredenvelope.bean.Picture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MyImg8ListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Picture> list;
	private Context mContext;
	private SparseArray<View> viewArray = new SparseArray<View>();// 建立坐标容器SparseArray
	private MyDetailedInfo act;
	private ImageLoader mImageLoader;

	public MyImg8ListAdapter(Context context, List<Picture> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
		// The context must be a MyDetailedInfo activity, or this cast throws ClassCastException
		// when the adapter is built.
		this.act = (MyDetailedInfo) context;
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
		// A position is built only on its first request. Later calls return the cached view even
		// if the Picture there has changed.
		if (viewArray.get(position) == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_img8_list, null);

			holder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.itemImg8List_ivPhoto);
			// SortNum 为 -1 的项是“添加”按钮
			if (list.get(position).getSortNum() == -1) {
				holder.ivPhoto.setImageResource(R.drawable.big_add);
			} else {
				mImageLoader.displayImage("http://img.example"
						+ list.get(position).getUrl(), holder.ivPhoto,
						mImageLoadingListener);
			}
			holder.ivPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The bounds check guards against the list shrinking after the cell was built.
					// The add button passes 0, and a picture passes its own sort number, so a
					// picture with sortNum 3 passes 3.
					if (list != null && list.size() > position) {
						if (list.get(position).getSortNum() == -1) {
							act.add8Photo(0);
						} else {
							act.add8Photo(list.get(position).getSortNum());
						}
					}
				}
			});
			viewArray.put(position, convertView);
		}
		return viewArray.get(position);
	}

	/**
	 * No-op callbacks handed to the image loader for picture cells, so a failed load leaves the
	 * cell without a placeholder.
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

	public class ViewHolder {
		public ImageView ivPhoto;
	}
}
