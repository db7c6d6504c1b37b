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
import com.welvitor.grabredenvelope.bean.Picture;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One image cell per Picture. Tapping a cell opens the image browser at that cell's index.
 */
public class Img8ListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Picture> list;
    private Context mContext;
    private ImageLoader mImageLoader;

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

    // Cells built for the old list are dropped, so each position is built again from the picture
    // it now holds.
    @Override
    public void notifyDataSetChanged() {
        viewArray.clear();
        super.notifyDataSetChanged();
    }

    public class ViewHolder {
        public ImageView ivPhoto;
    }

    private SparseArray<View> viewArray = new SparseArray<>();

    public Img8ListAdapter(Context mContext, List<Picture> list) {
        this.mInflater = LayoutInflater.from(mContext);
        this.list = list;
        this.mContext = mContext;
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each cell is built and bound once per position after the list last changed; later calls
        // return the cached cell unchanged.
        if (viewArray.get(position) == null) {
            ViewHolder holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_img8_list, null);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.itemImg8List_ivPhoto);
            // A sort number of -1 marks the "add photo" placeholder entry
            if (list.get(position).getSortNum() == -1) {
                holder.ivPhoto.setImageResource(R.drawable.add_photo);
            } else {
                // Real pictures load from the fixed base plus the item's URL path. The shared
                // listener ignores every loading event, so a failed load leaves the cell as the
                // layout draws it.
                mImageLoader.displayImage("http://api.example" + list.get(position).getUrl(), holder.ivPhoto, mImageLoadingListener);
            }

            holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The placeholder opens no picture. The URL list is rebuilt at tap time from
                    // the pictures in list order, without the placeholder, which sorts after them.
                    if (list.get(position).getSortNum() == -1) {
                        return;
                    }
                    ArrayList<String> listUrl = new ArrayList<>();
                    for(int i = 0 ; i<list.size();i++){
                        if (list.get(i).getSortNum() != -1) listUrl.add(list.get(i).getUrl());
                    }
                    UIUtil.imageBrower(mContext, position, listUrl);
                }
            });
            viewArray.put(position, convertView);
        }
        return viewArray.get(position);
    }

    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
        }
    };

}
