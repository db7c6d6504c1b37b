/*
 * Shows FriendInfo entries as rows with an avatar, a nickname, a signature and a degree icon, and
 * opens UserInfo for the tapped friend. getView inflates and binds each row once per position and
 * keeps it in viewArray. notifyDataSetChanged clears that cache so rows are rebuilt from the list.
 * The list is the caller's own and is never copied, so rows already built keep their old data
 * until notifyDataSetChanged runs. The shared ImageLoader singleton loads avatars asynchronously
 * into each row's ImageView.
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
import com.welvitor.grabredenvelope.activity.UserInfo;
import com.welvitor.grabredenvelope.bean.FriendInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class FriendParentListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The caller's list, read live by getCount, getItem, getView and the click handler.
     */
    private List<FriendInfo> list;
    private Context mContext;
    private ImageLoader mImageLoader;
    // Item views are built once per position and cached here instead of being recycled
    private SparseArray<View> viewArray = new SparseArray<View>();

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
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    // Rows built for the old list are dropped, so each position is built again from the item it
    // now holds.
    @Override
    public void notifyDataSetChanged() {
        viewArray.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Holds a row's subviews only while getView binds them; it is not stored as the row's tag,
     * because cached rows are never bound again.
     */
    public class ViewHolder {
        public RelativeLayout rltItem;
        public ImageView ivPhoto;
        public TextView tvUserName;
        public TextView tvSignature;
        public ImageView ivDo;
    }

    /**
     * The context is used both to inflate rows and to start UserInfo when a row is clicked.
     */
    public FriendParentListAdapter(Context mContext, List<FriendInfo> list) {
        this.mInflater = LayoutInflater.from(mContext);
        this.list = list;
        this.mContext = mContext;
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated and bound only on the first request for its position after the list
        // last changed. Later calls return the cached view and ignore convertView, so per-row
        // state such as the hidden degree icon never needs resetting.
        if (viewArray.get(position) == null) {
            ViewHolder holder = new ViewHolder();
            // Inflated with a null parent, so the root's XML layout params are not resolved
            // against the list.
            convertView = mInflater.inflate(R.layout.item_my_friend_list, null);

            holder.rltItem = (RelativeLayout) convertView.findViewById(R.id.itemMyFriendList_rltItem);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.itemMyFriendList_ivPhoto);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.itemMyFriendList_tvUserName);
            holder.tvSignature = (TextView) convertView.findViewById(R.id.itemMyFriendList_tvSignature);
            holder.ivDo = (ImageView) convertView.findViewById(R.id.itemMyFriendList_ivDo);
            // The avatar path is appended to a fixed host prefix, and the add_pic drawable stays
            // shown while loading and after a failure.
            mImageLoader.displayImage("http://api.example" + list.get(position).getavator(), holder.ivPhoto, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    ((ImageView) view).setImageResource(R.drawable.add_pic);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    ((ImageView) view).setImageResource(R.drawable.add_pic);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
            // A nickname or signature equal to the literal four-letter text "null" is replaced by
            // fixed placeholder text, so "null" shows the placeholder while "Amy" is shown as is.
            holder.tvUserName.setText(list.get(position).getnickName().equals("null") ? "未填写" : list.get(position).getnickName());
            holder.tvSignature.setText(list.get(position).getpersonal_words().equals("null") ? "未填写" : list.get(position).getpersonal_words());

            // Degrees 0 to 6 each pick their own icon, and any other value, such as 7 or -1, hides
            // the icon.
            switch (list.get(position).getdegree()) {
                case 0:
                    holder.ivDo.setImageResource(R.drawable.blue_0du);
                    break;
                case 1:
                    holder.ivDo.setImageResource(R.drawable.blue_1du);
                    break;
                case 2:
                    holder.ivDo.setImageResource(R.drawable.blue_2du);
                    break;
                case 3:
                    holder.ivDo.setImageResource(R.drawable.blue_3du);
                    break;
                case 4:
                    holder.ivDo.setImageResource(R.drawable.blue_4du);
                    break;
                case 5:
                    holder.ivDo.setImageResource(R.drawable.blue_5du);
                    break;
                case 6:
                    holder.ivDo.setImageResource(R.drawable.blue_6du);
                    break;
                default:
                    holder.ivDo.setVisibility(View.GONE);
            }

            holder.rltItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserInfo.class);
                    // position is captured when the row is built, but the item is fetched at click
                    // time, so the id comes from whatever the list holds at that index then.
                    intent.putExtra("UserId", list.get(position).getid());
                    mContext.startActivity(intent);
                }
            });
            // Cached under its position, so the lookup below returns this same view on every later
            // call until the cache is cleared.
            viewArray.put(position, convertView);
        }
        return viewArray.get(position);
    }

}
