/*
 * Builds rows for a list of nearby users from UsersShortInfo items, each showing avatar, display
 * name, signature, sex icon and a friend badge. getView inflates and binds each position once,
 * caches the row by position and returns the cached row afterwards. The avatar loads
 * asynchronously through the shared Universal Image Loader instance, with a placeholder shown
 * while loading and on failure. The display name is first set from the nickname, then replaced by
 * the local user's remark name when the static friend list in MainActivity has a matching entry
 * that has one. Tapping a row opens either the local user's own details screen or that user's
 * profile.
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
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.activity.MyDetailedInfo;
import com.welvitor.grabredenvelope.activity.UserInfo;
import com.welvitor.grabredenvelope.bean.UsersShortInfo;
import com.welvitor.grabredenvelope.util.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class NearPeopleListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<UsersShortInfo> list;
    /**
     * Row cache keyed by position; once a position is built, later getView calls return the same
     * view without binding it again.
     */
    private SparseArray<View> viewArray = new SparseArray<View>();
    private Context mContext;
    /**
     * Shared singleton from the image library, fetched once in the constructor.
     */
    private ImageLoader mImageLoader;

    public NearPeopleListAdapter(Context context, List<UsersShortInfo> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
        mContext = context;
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
            // Inflated without a parent; the list view attaches the returned row itself.
            convertView = mInflater.inflate(R.layout.item_near_people_list, null);
            holder.rltItem = (RelativeLayout) convertView.findViewById(R.id.itemNearPeopleList_rltItem);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.itemNearPeopleList_ivPhoto);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.itemNearPeopleList_tvUserName);
            holder.tvSignature = (TextView) convertView.findViewById(R.id.itemNearPeopleList_tvSignature);
            holder.ivSex = (ImageView) convertView.findViewById(R.id.itemNearPeopleList_ivSex);
            holder.ivFriend = (ImageView) convertView.findViewById(R.id.itemNearPeopleList_ivFriend);

            // The item's avatar path is appended to a fixed host prefix. The listener sets the
            // placeholder when loading starts and when it fails. On success the loader puts the
            // bitmap into the view itself, so the completion callback does nothing.
            mImageLoader.displayImage("http://media.example" + list.get(position).getAvator(), holder.ivPhoto, new ImageLoadingListener() {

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

            // Null, empty and the literal string "null" all count as no nickname. Null and "null"
            // display "未填写", while an empty nickname stays empty: "" gives blank text and "null"
            // gives "未填写".
            if (list.get(position).getNickName() == null || list.get(position).getNickName().equals("") || list.get(position).getNickName().equals("null")) {
                holder.tvUserName.setText(list.get(position).getNickName() == null || list.get(position).getNickName().equals("null") ? "未填写" : list.get(position).getNickName());
            } else {
                holder.tvUserName.setText(list.get(position).getNickName());
            }
            // 个性签名
            holder.tvSignature.setText(list.get(position).getPersonalWords().equals("null") ? "未填写" : list.get(position).getPersonalWords());
            // Only the value 1 picks the male icon; 0, 2 or any other value falls through to the
            // female icon.
            switch (list.get(position).getSex()) {
                case 1:// 男孩
                    holder.ivSex.setImageResource(R.drawable.sex_male);
                    break;

                default:// 女孩
                    holder.ivSex.setImageResource(R.drawable.sex_female);
                    break;
            }
            // 如果对方已是我们的好友则把备注名显示出来
            if (list.get(position).getIsFriend())
                holder.ivFriend.setVisibility(View.VISIBLE);
            else
                holder.ivFriend.setVisibility(View.GONE);
            // Must run after the nickname is set above, because a non-empty remark name overwrites
            // that text; the true or false result is not used here.
            isFriend(list.get(position).getId(), holder.tvUserName);
            holder.rltItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 如果点击的是本地用户，跳转到“我的详细资料”，否则跳转到对方资料
                    if (UserUtil.isMySelf(list.get(position).getId(), mContext)) {
                        Intent intent = new Intent(mContext, MyDetailedInfo.class);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, UserInfo.class);
                        intent.putExtra("UserId", list.get(position).getId());
                        intent.putExtra("IsFromNear", true);
                        mContext.startActivity(intent);
                    }
                }
            });
            viewArray.put(position, convertView);
        }
        return viewArray.get(position);
    }

    /**
     * Plain set of the row's views, used only while binding and not stored on the row.
     */
    public class ViewHolder {
        public RelativeLayout rltItem;
        public ImageView ivPhoto;
        public TextView tvUserName;
        public TextView tvSignature;
        public ImageView ivSex;
        public ImageView ivFriend;
    }

    /**
     * 判断该用户是否已是本地用户的好友，如果是好友则把备注名设为用户名
     * 
     * @param userId
     * @param tvName
     * @return 是好友返回true，否则返回false
     */
    private boolean isFriend(int userId, TextView tvName) {
        boolean result = false;
        // Linear scan of the shared static friend list in MainActivity; the first entry with a
        // matching id ends the loop, so later duplicates are never checked.
        for (int i = 0; i < MainActivity.listMyFriend.size(); i++) {
            if (MainActivity.listMyFriend.get(i).getid() == userId) {
                // 如果备注名为空，则不改变tvName中默认的内容
                if (MainActivity.listMyFriend.get(i).getmarkName() != null && !MainActivity.listMyFriend.get(i).getmarkName().equals("") && !MainActivity.listMyFriend.get(i).getmarkName().equals("null")) {
                    tvName.setText(MainActivity.listMyFriend.get(i).getmarkName());
                }
                // The user counts as a friend even when no remark name was applied.
                result = true;
                break;
            }
        }

        return result;
    }
}
