/*
 * Builds rows for a message list in which each MyMessage appears either as a red-envelope notice
 * or as a friend request, and passes taps on a row's buttons to the owning FragmentPage2. getView
 * inflates one layout that holds both variants and hides the one that is not used. It then chooses
 * which buttons or which result text to show from the message status. Rows are cached per position
 * in viewArray and rebuilt only after notifyDataSetChanged clears the cache. Click handlers look
 * up the list at tap time by their captured position, so they act on whatever message sits at that
 * index when the button is pressed.
 */
package com.welvitor.grabredenvelope.adapter;

import android.content.Context;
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
import com.welvitor.grabredenvelope.bean.MyMessage;
import com.welvitor.grabredenvelope.fragement.FragmentPage2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The caller's list, never copied: getCount and the click handlers read it live, while rows
     * already built keep the values they were bound with.
     */
    private List<MyMessage> list;
    private Context mContext;
    private ImageLoader mImageLoader;
    /**
     * Receives every button action from the rows: claiming an envelope, answering a friend
     * request, and opening the delete dialog.
     */
    private FragmentPage2 fragement;
    /**
     * Built rows keyed by position, filled only in getView and emptied only in
     * notifyDataSetChanged.
     */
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
        // The position doubles as the id, so ids shift when earlier messages are removed.
        return position;
    }

    // Rows built for the old list are dropped, so each position is built again from the message
    // it now holds.
    @Override
    public void notifyDataSetChanged() {
        viewArray.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Groups the subviews of both variants of a row, the first block for the friend-request panel
     * and the second for the red-envelope panel. It is used only during binding and is never
     * stored as a tag.
     */
    public class ViewHolder {
        public RelativeLayout rltAddMessage;
        public ImageView ivAddPhoto;
        public TextView tvAddUserName;
        public TextView tvAddContent;
        public Button btnAddAgree;
        public Button btnNotAgree;
        public Button btnDel;
        public TextView tvAgreeResult;

        public RelativeLayout rltRedMessage;
        public ImageView ivRedGetMoney;
        public TextView tvRedSendName;
        public Button btnRedGetMoney;
        public TextView tvRedGetResult;
        public Button btnDelRed;
    }

    /**
     * fragement must be non-null by the time any row button is tapped, since every handler calls
     * it directly.
     */
    public MessageListAdapter(Context mContext, List<MyMessage> list, FragmentPage2 fragement) {
        this.mInflater = LayoutInflater.from(mContext);
        this.list = list;
        this.mContext = mContext;
        this.fragement = fragement;
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the first call for a position after the list last changed inflates and binds, and
        // the cached row is returned afterwards. Visibility set below is therefore never carried
        // over to another item.
        if (viewArray.get(position) == null) {
            ViewHolder holder = new ViewHolder();
            // Inflated with a null parent, so the root's XML layout params are not resolved
            // against the list.
            convertView = mInflater.inflate(R.layout.item_message_list, null);

            holder.rltAddMessage = (RelativeLayout) convertView.findViewById(R.id.itemMessageList_rltAddMessage);
            holder.ivAddPhoto = (ImageView) convertView.findViewById(R.id.itemMessageList_ivAddPhoto);
            holder.tvAddUserName = (TextView) convertView.findViewById(R.id.itemMessageList_tvAddUserName);
            holder.tvAddContent = (TextView) convertView.findViewById(R.id.itemMessageList_tvAddContent);
            holder.btnAddAgree = (Button) convertView.findViewById(R.id.itemMessageList_btnAddAgree);
            holder.btnNotAgree = (Button) convertView.findViewById(R.id.itemMessageList_btnNotAgree);
            holder.btnDel = (Button) convertView.findViewById(R.id.itemMessageList_btnDel);
            holder.tvAgreeResult = (TextView) convertView.findViewById(R.id.itemMessageList_tvAgreeResult);

            holder.rltRedMessage = (RelativeLayout) convertView.findViewById(R.id.itemMessageList_rltRedMessage);
            holder.ivRedGetMoney = (ImageView) convertView.findViewById(R.id.itemMessageList_ivRedGetMoney);
            holder.tvRedSendName = (TextView) convertView.findViewById(R.id.itemMessageList_tvRedSendName);
            holder.btnRedGetMoney = (Button) convertView.findViewById(R.id.itemMessageList_btnRedGetMoney);
            holder.tvRedGetResult = (TextView) convertView.findViewById(R.id.itemMessageList_tvRedGetResult);
            holder.btnDelRed = (Button) convertView.findViewById(R.id.itemMessageList_btnDelRed);

            // Message type 1 is a red envelope, anything else a friend request
            if (list.get(position).getmessageType() == 1) {
                // Both panels live in the one inflated layout, and setting the unused one GONE
                // keeps it from taking space or receiving taps.
                holder.rltAddMessage.setVisibility(View.GONE);
                holder.rltRedMessage.setVisibility(View.VISIBLE);

                // In the red-envelope variant the sender's avatar goes into ivRedGetMoney, with
                // add_pic shown while loading and after a failure.
                mImageLoader.displayImage("http://api.example" + list.get(position).getavater(), holder.ivRedGetMoney, new ImageLoadingListener() {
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
                // The sender's nickname is placed in front of a fixed notice text.
                holder.tvRedSendName.setText(list.get(position).getnickName() + " 给你发了一个红包");

                // Status -1 shows the claim button. Any other status, e.g. 0 or 1, hides it and
                // shows tvRedGetResult, whose text is not set here and so comes from the layout.
                if (list.get(position).getStatus() == -1) {
                    holder.tvRedGetResult.setVisibility(View.GONE);
                    holder.btnRedGetMoney.setVisibility(View.VISIBLE);
                } else {
                    holder.tvRedGetResult.setVisibility(View.VISIBLE);
                    holder.btnRedGetMoney.setVisibility(View.GONE);
                }

            } else {
                // Friend-request variant: the envelope panel is hidden and the request panel
                // shown.
                holder.rltAddMessage.setVisibility(View.VISIBLE);
                holder.rltRedMessage.setVisibility(View.GONE);

                // The requester's avatar uses the same fixed host prefix and add_pic fallback as
                // the envelope variant.
                mImageLoader.displayImage("http://api.example" + list.get(position).getavater(), holder.ivAddPhoto, new ImageLoadingListener() {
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
                holder.tvAddUserName.setText(list.get(position).getnickName());
                holder.tvAddContent.setText(list.get(position).getcontent());

                // Status -1 leaves both answer buttons visible. Otherwise both buttons hide and
                // the result text shows: status 0 gets one fixed text, and any other value, such
                // as the 2 sent by the agree button, gets the other.
                if (list.get(position).getStatus() == -1) {
                    holder.btnAddAgree.setVisibility(View.VISIBLE);
                    holder.btnNotAgree.setVisibility(View.VISIBLE);
                    holder.tvAgreeResult.setVisibility(View.GONE);
                } else {
                    if (list.get(position).getStatus() == 0) {
                        holder.btnAddAgree.setVisibility(View.GONE);
                        holder.btnNotAgree.setVisibility(View.GONE);
                        holder.tvAgreeResult.setVisibility(View.VISIBLE);
                        holder.tvAgreeResult.setText("已拒绝");
                    } else {
                        holder.btnAddAgree.setVisibility(View.GONE);
                        holder.btnNotAgree.setVisibility(View.GONE);
                        holder.tvAgreeResult.setVisibility(View.VISIBLE);
                        holder.tvAgreeResult.setText("已同意");
                    }
                }
            }

            // Listeners are attached to the buttons of both variants whatever the type, but
            // buttons inside the panel set GONE cannot be tapped, so only the shown variant's
            // handlers fire.
            holder.btnRedGetMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each handler re-checks that the captured position is still inside the list,
                    // because the list can shrink after the row was built; this one also guards
                    // against a null list.
                    if (null != list && list.size() > position) {
                        // The claim is keyed by the message's contextId, not by its id.
                        fragement.requestGetRedEnvelope(list.get(position).getcontextId());
                    }
                }
            });

            holder.btnAddAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (list.size() > position) {
                        // Agree sends code 2 for this message id, and the handler below sends 0,
                        // the status that the binding above shows with its own result text.
                        fragement.requestAgree(list.get(position).getid(), 2);
                    }
                }
            });

            holder.btnNotAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (list.size() > position) {
                        fragement.requestAgree(list.get(position).getid(), 0);
                    }
                }
            });

            holder.btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (list.size() > position) {
                        // Both delete buttons, one in each variant, pass the message id to the
                        // fragment's dialog instead of deleting directly.
                        fragement.showDialog(list.get(position).getid());
                    }
                }
            });

            holder.btnDelRed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (list.size() > position) {
                        fragement.showDialog(list.get(position).getid());
                    }
                }
            });

            // Cached under its position, so every later call returns this view until
            // notifyDataSetChanged clears the cache.
            viewArray.put(position, convertView);
        }
        return viewArray.get(position);
    }

}
