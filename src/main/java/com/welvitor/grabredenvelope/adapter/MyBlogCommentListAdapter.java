/*
 * Lists the comments of a blog post in MyBlog, showing each as a plain comment or as a reply to
 * another user, with names shown in grey and all text HTML-escaped. Tapping a comment written by
 * someone other than the current user loads its mood id, author id and author name into the
 * activity's comment object and opens the input. The constructor casts its Context to MyBlog, so
 * the adapter only works inside that activity. Rows are cached per position in viewArray. No
 * notifyDataSetChanged override clears that cache here, so a position keeps the view it was first
 * built with.
 */
package com.welvitor.grabredenvelope.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.activity.MyBlog;
import com.welvitor.grabredenvelope.bean.Comment;
import com.welvitor.grabredenvelope.util.UserUtil;

import java.util.List;

public class MyBlogCommentListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Comment> list;
    private Context mContext;
    /**
     * The hosting activity; the click handlers use its public comment field and inputVisable.
     */
    private MyBlog fp;
    private SparseArray<View> viewArray = new SparseArray<View>();

    /**
     * A null observer is skipped instead of being passed to BaseAdapter, whose observable rejects
     * null with an IllegalArgumentException.
     */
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

    public class ViewHolder {
        public TextView tvCommentContent;
        public TextView tvCommentContent1;
        public LinearLayout lltComment;
        public LinearLayout lltReply;
    }

    public MyBlogCommentListAdapter(Context mContext, List<Comment> list) {
        this.mInflater = LayoutInflater.from(mContext);
        this.list = list;
        this.mContext = mContext;
        // Throws ClassCastException unless the context is a MyBlog activity.
        fp = (MyBlog) mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (viewArray.get(position) == null) {
            ViewHolder holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_blog_comment_list, null);

            holder.lltComment = (LinearLayout) convertView.findViewById(R.id.itemBlogCommentList_lltComment);
            holder.tvCommentContent = (TextView) convertView.findViewById(R.id.itemBlogCommentList_tvCommentContent);
            holder.lltReply = (LinearLayout) convertView.findViewById(R.id.itemBlogCommentList_lltReply);
            holder.tvCommentContent1 = (TextView) convertView.findViewById(R.id.itemBlogCommentList_tvCommentContent1);

            // A replyUserId of 0 marks a top-level comment; any other value uses the reply layout,
            // which shows both names.
            if (list.get(position).getreplyUserId() == 0) {
                holder.lltComment.setVisibility(View.VISIBLE);
                holder.lltReply.setVisibility(View.GONE);
                // Each value is escaped before being wrapped in markup, so a nickname "A<b>" is
                // shown literally as "A<b>" instead of starting bold text. The result reads "name
                // : content" with the name in grey.
                holder.tvCommentContent.setText(Html.fromHtml("<font color='#666666'>" + htmlText(list.get(position).getnickName()) + "</font> : " + htmlText(list.get(position).getcontent())));
            } else {
                holder.lltComment.setVisibility(View.GONE);
                holder.lltReply.setVisibility(View.VISIBLE);
                holder.tvCommentContent1.setText(Html.fromHtml("<font color='#666666'>" + htmlText(list.get(position).getnickName()) + "</font> 回复 <font color='#666666'>" + htmlText(list.get(position).getreplayNickName()) + "</font> : " + htmlText(list.get(position).getcontent())));
            }

            // Clicking someone else's comment opens the reply input for it
            holder.lltComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Comments by the current user do nothing, so nobody replies to themselves;
                    // the user id is read from UserUtil at tap time.
                    if (list.get(position).getuserId() != UserUtil.getUserId(mContext)) {
                        // Fills the activity's shared reply draft, taking the reply target and its
                        // name from this comment's author.
                        fp.comment.setmoodId(list.get(position).getmoodId());
                        fp.comment.setreplyUserId(list.get(position).getuserId());
                        fp.comment.setreplayNickName(list.get(position).getnickName());
                        fp.inputVisable();
                    }
                }
            });
            // Tapping a reply behaves the same way: the new reply targets this reply's author, not
            // the user it answered.
            holder.lltReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (list.get(position).getuserId() != UserUtil.getUserId(mContext)) {
                        fp.comment.setmoodId(list.get(position).getmoodId());
                        fp.comment.setreplyUserId(list.get(position).getuserId());
                        fp.comment.setreplayNickName(list.get(position).getnickName());
                        fp.inputVisable();
                    }
                }
            });

            viewArray.put(position, convertView);
        }
        return viewArray.get(position);
    }

    /**
     * String.valueOf turns a null value into the text "null" before escaping, so htmlEncode never
     * receives null.
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
