/*
 * Renders the comments under one mood post as rows of a nested list. A comment with replyUserId 0
 * shows as a plain "nickname : content" line, and any other shows as "nickname 回复 replyNickname :
 * content", with grey names built through Html.fromHtml. Tapping a row written by someone other
 * than the current user fills the shared comment draft on the Sec1FriendsBlogFragement and opens
 * its input, so the next comment replies to that author. Rows are built once per position and
 * cached.
 */
package com.welvitor.grabredenvelope.adapter;

import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.Comment;
import com.welvitor.grabredenvelope.fragement.Sec1FriendsBlogFragement;
import com.welvitor.grabredenvelope.util.UserUtil;

import java.util.List;

public class BlogCommentListAdapter extends BaseAdapter {

	private LayoutInflater mInflater; // 得到一个LayoutInfalter实例
	private List<Comment> list;
	private SparseArray<View> viewArray = new SparseArray<View>();
	private Context mContext;
	private Sec1FriendsBlogFragement fp;

	public BlogCommentListAdapter(Context context, List<Comment> list, Sec1FriendsBlogFragement fp) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
		this.fp=fp;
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
		// Each position is inflated and bound once; later calls return the cached view and ignore
		// convertView, so text and listeners reflect the comment as it was when first built.
		if (viewArray.get(position) == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_blog_comment_list,
					null);

			holder.lltComment = (LinearLayout) convertView
					.findViewById(R.id.itemBlogCommentList_lltComment);
			holder.tvCommentContent = (TextView) convertView
					.findViewById(R.id.itemBlogCommentList_tvCommentContent);
			holder.lltReply = (LinearLayout) convertView
					.findViewById(R.id.itemBlogCommentList_lltReply);
			holder.tvCommentContent1 = (TextView) convertView
					.findViewById(R.id.itemBlogCommentList_tvCommentContent1);

			// replyUserId 0 marks a top-level comment; exactly one of the two layouts is made
			// visible, so each row shows a single line.
			if (list.get(position).getreplyUserId() == 0) {
				holder.lltComment.setVisibility(View.VISIBLE);
				holder.lltReply.setVisibility(View.GONE);

				holder.tvCommentContent.setText(Html.fromHtml("<font color='"
						+ "#666666" + "'>" + list.get(position).getnickName()
						+ "</font> : " + list.get(position).getcontent()));
			} else {
				holder.lltComment.setVisibility(View.GONE);
				holder.lltReply.setVisibility(View.VISIBLE);

				holder.tvCommentContent1.setText(Html.fromHtml("<font color='"
						+ "#666666" + "'>" + list.get(position).getnickName()
						+ "</font> " + "回复" + " <font color='" + "#666666" + "'>"
						+ list.get(position).getreplayNickName() + "</font> : " + list.get(position).getcontent()));
			}
			
			holder.lltComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the user's own comment does nothing. Otherwise the draft keeps the
					// same mood id and targets this comment's author: tapping Bob's comment on
					// mood 9 sets moodId 9, replyUserId to Bob's id and replayNickName to Bob,
					// then shows the input.
					if(list.get(position).getuserId()!=UserUtil.getUserId(mContext))
					{
						fp.comment.setmoodId(list.get(position).getmoodId());
						fp.comment.setreplyUserId(list.get(position).getuserId());
						fp.comment.setreplayNickName(list.get(position).getnickName());
						fp.inputVisable();
					}
				}
			});
			
			holder.lltReply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same handling as the plain-comment row, so a reply row can itself be replied
					// to.
					if(list.get(position).getuserId()!=UserUtil.getUserId(mContext))
					{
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

	public class ViewHolder {

		public LinearLayout lltComment;
		public TextView tvCommentContent;
		public LinearLayout lltReply;
		public TextView tvCommentContent1;
	}
}
