/*
 * Shows a paged, pull-to-refresh list of friends' posts and lets the user comment on them and like
 * them. Each network call runs as a Runnable handed to TaskUtil. The worker parses the JSON and
 * posts a coded Message to one of three Handlers, which update the shared listMood, the adapter
 * and the views. The page counter is read by the worker when it runs, and the public comment field
 * must hold moodId, replyUserId and replayNickName before inputVisable or a comment submit.
 */
package com.welvitor.grabredenvelope.fragement;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.adapter.BlogListAdapter;
import com.welvitor.grabredenvelope.bean.Comment;
import com.welvitor.grabredenvelope.bean.Likes;
import com.welvitor.grabredenvelope.bean.Mood;
import com.welvitor.grabredenvelope.bean.Photo;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.util.UserUtil;
import com.welvitor.grabredenvelope.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is also the RefreshListView listener, so pull-down calls onRefresh and pull-up
 * calls onLoadMore.
 */
public class Sec1FriendsBlogFragement extends Fragment implements RefreshListView.IRefreshListViewListener{

    /**
     * The view is kept across onCreateView calls, so the layout is inflated, and the first page
     * requested, only once per fragment instance.
     */
    private View view;
    private RefreshListView listView;
    private BlogListAdapter adapter;
    private TextView tvNoData;

    /**
     * BlogListAdapter is given this same list instance, so items added in the handler show up
     * after notifyDataSetChanged without building a new adapter.
     */
    public List<Mood> listMood= new ArrayList<Mood>();
    private Dialog progressDialog = null;//加载框
    /**
     * Only schedules the delayed refresh and load-more runnables; the network results come back
     * through the separate handler fields.
     */
    private Handler mHandler;

    /**
     * One-based index of the page to fetch next: reset to 1 by onRefresh, increased by onLoadMore,
     * and read by the worker only when it runs.
     */
    private int page;

    private ReqBakColation reqBakColation= new ReqBakColation();

    private RelativeLayout rltInput;//评论
    private Button btnSend;
    private EditText etContent;

    /**
     * Target of the comment box: moodId picks the post, and a replyUserId of 0 means a plain
     * comment rather than a reply to replayNickName.
     */
    public Comment comment=new Comment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view can still be attached to the container of an earlier view creation; it is
        // detached first because a View with a parent cannot be added to another one.
        if (view != null) {
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeView(view);
            }
        }else {
            view = inflater.inflate(R.layout.sec_1_friends_blog_fragment, null);
            // initData and initView must both run before the request, because the result handler
            // uses page, listView, tvNoData and progressDialog.
            initData();
            initView(view);
            requestFriendBlog();
        }
        return view;
    }

    private void initData() {
        page = 1;
        mHandler = new Handler();
    }

    private void initView(View view) {
        listView=(RefreshListView)view.findViewById(R.id.sec1FriendsBlogFragement_lv);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setRefreshListViewListener(this);

        tvNoData = (TextView) view.findViewById(R.id.sec1FriendsBlogFragement_tvNoData);
        tvNoData.setOnClickListener(viewClick);

        rltInput = (RelativeLayout)view.findViewById(R.id.sec1FriendsBlogFragement_rltInput);

        btnSend=(Button) view.findViewById(R.id.sec1FriendsBlogFragement_btnSend);
        btnSend.setOnClickListener(viewClick);

        etContent=(EditText)view.findViewById(R.id.sec1FriendsBlogFragement_etContent);

        // Created once here; the comment and like requests show it, and every result handler
        // dismisses it.
        progressDialog = UIUtil.createLoadingDialog(getActivity(),"正在加载...");
    }

    /**
     * Picks one of three outcomes: an empty list shows the no-data text; a page above 1 with an
     * existing adapter only notifies it; anything else builds a new adapter. For example, a
     * refresh (page 1) always builds a new adapter and stamps the refresh time through onLoad.
     */
    private void createList() {
        if (this.listMood == null ||this. listMood.size() <= 0) {
            noData();
        }
        else {
            tvNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (page > 1&&adapter!=null) {
                adapter.notifyDataSetChanged();
            }else {
                // getActivity returns null once the fragment is detached; in that case no adapter
                // is built.
                if (getActivity() != null) {
                    adapter = new BlogListAdapter(getActivity(), this.listMood,this);
                    listView.setAdapter(adapter);
                    onLoad();
                }
            }
        }
    }

    View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.sec1FriendsBlogFragement_tvNoData:
                    // Tapping the no-data or error text retries exactly like a pull-down refresh,
                    // including its one-second delay.
                    onRefresh();
                    break;
                case R.id.sec1FriendsBlogFragement_btnSend:
                    if (isOK()) {
                        requestSubmitComment();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rejects the comment with a toast when the text, after StringUtil.trimSpace, is the empty
     * string, so nothing is posted.
     */
    private boolean isOK() {
        boolean bol = true;
        if (StringUtil.trimSpace(etContent.getText().toString()).equals("")) {
            bol = false;
            UIUtil.toastShow(getActivity(), "请输入评论内容");
        }
        return bol;
    }

    public void requestFriendBlog() {//请求好友动态
        TaskUtil.submit(new getFriendBlogThread());
    }
    /**
     * Because page is read inside run, a page change made before the task starts still takes
     * effect.
     */
    class getFriendBlogThread implements Runnable {
        @Override
        public void run() {
            getFriendBlog(page);
        }
    }
    private void getFriendBlog(int pageIndex) {
        // Page 1 replaces the list rather than appending to it; the handler clears it when the
        // page arrives. Later pages append to the same list the adapter already holds.
        String result = reqBakColation.readContentFromGet(
                ApiUtil.formatUrl(getActivity(), R.string.get_friend_blog, pageIndex),
                getActivity());

        if (result != null && !result.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("body");
                // Only an empty array for a page above 1 means "last page". An empty page 1 takes
                // the else branch and sends 110 with an empty list. The handler then clears
                // listMood, and createList shows the no-data text.
                if (jsonArray.length() == 0 && pageIndex - 1 > 0) {
                    Message m = handler.obtainMessage(122);
                    handler.sendMessage(m);
                }else {
                    // Every post, photo, like and comment must carry each key read below. If one
                    // is missing, getInt or getString throws JSONException, the whole page is
                    // dropped and 120 is sent.
                    List<Mood> moods = new ArrayList<Mood>();
                    for(int i=0;i<jsonArray.length();i++){
                        Mood mood=new Mood();
                        mood.setid(jsonArray.getJSONObject(i).getInt("id"));
                        mood.setuserId(jsonArray.getJSONObject(i).getInt("userId"));
                        mood.setnickName(jsonArray.getJSONObject(i).getString("nickName"));
                        mood.setcontent(jsonArray.getJSONObject(i).getString("content"));
                        mood.setDistance((float)jsonArray.getJSONObject(i).getDouble("distance"));
                        mood.setadd_time(jsonArray.getJSONObject(i).getLong("add_time"));
                        mood.setavator(jsonArray.getJSONObject(i).getString("avator"));

                        //photo
                        JSONArray jsonArrayPhotos = jsonArray.getJSONObject(i).getJSONArray("photos");
                        List<Photo> photos = new ArrayList<Photo>();
                        for (int j = 0; j < jsonArrayPhotos.length(); j++) {
                            Photo photo = new Photo();
                            photo.setid(jsonArrayPhotos.getJSONObject(j).getInt("id"));
                            photo.setuserId(jsonArrayPhotos.getJSONObject(j).getInt("userId"));
                            photo.setmoodId(jsonArrayPhotos.getJSONObject(j).getInt("moodId"));
                            photo.seturl(jsonArrayPhotos.getJSONObject(j).getString("url"));
                            photos.add(photo);
                        }
                        mood.setPhotos(photos);

                        //like
                        JSONArray jsonArrayLikes = jsonArray.getJSONObject(i).getJSONArray("likes");
                        List<Likes> likes = new ArrayList<Likes>();
                        for (int k = 0; k < jsonArrayLikes.length(); k++) {
                             Likes like= new Likes();
                             like.setid(jsonArrayLikes.getJSONObject(k).getInt("id"));
                             like.setuserId(jsonArrayLikes.getJSONObject(k).getInt("userId"));
                             like.setmoodId(jsonArrayLikes.getJSONObject(k).getInt("moodId"));
                             like.setadd_time(jsonArrayLikes.getJSONObject(k).getLong("add_time"));
                             like.setnickName(jsonArrayLikes.getJSONObject(k).getString("nickName"));
                            likes.add(like);
                        }
                        mood.setLikes(likes);

                        //comment
                        JSONArray jsonArrayComments = jsonArray.getJSONObject(i).getJSONArray("comments");
                        List<Comment> comments = new ArrayList<Comment>();
                        for (int l = 0; l < jsonArrayComments.length(); l++) {
                            Comment comment=new Comment();
                            comment.setid(jsonArrayComments.getJSONObject(l).getInt("id"));
                            comment.setuserId(jsonArrayComments.getJSONObject(l).getInt("userId"));
                            comment.setnickName(jsonArrayComments.getJSONObject(l).getString("nickName"));
                            comment.setmoodId(jsonArrayComments.getJSONObject(l).getInt("moodId"));
                            comment.setadd_time(jsonArrayComments.getJSONObject(l).getLong("add_time"));

                            // A JSON null replyUserId becomes 0, the same value inputVisable and
                            // the comment box treat as "not a reply".
                            if (jsonArrayComments.getJSONObject(l).isNull("replyUserId")) {
                                comment.setreplyUserId(0);
                            } else {
                                comment.setreplyUserId(jsonArrayComments.getJSONObject(l).getInt("replyUserId"));
                            }
                            comment.setreplayNickName(jsonArrayComments.getJSONObject(l).getString("replayNickName"));
                            comment.setcontent(jsonArrayComments.getJSONObject(l).getString("content"));

                            comments.add(comment);
                        }
                        mood.setComments(comments);


                        moods.add(mood);
                    }

                    // arg1 carries the page index so the handler can tell a first page, which
                    // replaces the list, from a later page, which is appended.
                    Message m = handler.obtainMessage(110, pageIndex, 0, moods);
                    handler.sendMessage(m);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Message m = handler.obtainMessage(120);
                handler.sendMessage(m);
            }
        } else {
            handler.sendEmptyMessage(120);
        }
    }
    /**
     * Message codes are 110 for a parsed page, 120 for a failed request or a JSON error and 122 for
     * no more pages.
     * Every code stops both refresh indicators and closes the loading dialog.
     */
    Handler handler = new Handler() {
        // Runs on this handler's looper rather than on the worker, which lets it touch the list
        // and the views.
        public void handleMessage(Message msg) {
            if (110 == msg.what) {
                // The worker hands its moods over, so the list behind the adapter changes only here.
                if (msg.arg1 == 1) {
                    listMood.clear();
                }
                listMood.addAll((List<Mood>) msg.obj);
                // A page that parses successfully re-enables pull-up loading, which code 122 may
                // have turned off.
                listView.setPullLoadEnable(true);
                createList();
            }else if(120 == msg.what){
                dataLoadErr();
                UIUtil.toastShow(getActivity(),"解析失败");
            }else if (122 == msg.what) {
                UIUtil.toastShow(getActivity(), "已是最后一页");
                // Pull-up loading stays off until onRefresh turns it back on.
                listView.setPullLoadEnable(false);
            }
            listView.stopRefresh();
            listView.stopLoadMore();

            progressDialog.dismiss();
        }
    };

    private void noData() {
        tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText(R.string.tv_no_data);
        listView .setVisibility(View.GONE);
    }
    private void dataLoadErr() {
        tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText(R.string.tv_load_err);
        listView.setVisibility(View.GONE);
    }

    /**
     * Called only when a new adapter is built, so the shown refresh time changes on page-1 loads,
     * not on load-more.
     */
    private void onLoad() {
        listView.setRefreshTime(Common.getTimeString());
    }

    @Override
    public void onRefresh() {
        // Setting page to 1 inside the delayed runnable means the page-1 request always runs with
        // that value. The handler then clears listMood when the result arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                listView.setPullLoadEnable(true);
                requestFriendBlog();
            }
        }, 1000);
    }

    @Override
     public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If this page comes back empty, the handler gets code 122, and page keeps the
                // increased value until the next refresh.
                page = page + 1;
                requestFriendBlog();
            }
        }, 1000);
    }


    /**
     * The null check lets callers ask before onCreateView has set up rltInput; the method then
     * reports false.
     */
    public boolean inputIsVisable() {
        return rltInput != null && rltInput.getVisibility() != View.GONE;
    }

    public void inputGone() {//隐藏评论框
        rltInput.setVisibility(View.GONE);
    }

    /**
     * The hint depends on the comment field. For example, with replyUserId 7 and replayNickName
     * "X", the hint reads "回复 X:"; with replyUserId 0 it asks for a plain comment.
     */
    public void inputVisable() {
        if (comment.getreplyUserId()!=0) {
            etContent.setHint("回复 " +comment.getreplayNickName()+":");
        }else {
            etContent.setHint("请输入评论内容");
        }
        rltInput.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog opened here is dismissed by submitCommentHandler for every code the worker sends.
     */
    public void requestSubmitComment(){
        progressDialog.show();
        TaskUtil.submit(new postSubmitCommentThread());
    }
    class postSubmitCommentThread implements Runnable {
        @Override
        public void run() {
            postSubmitComment();
        }
    }
    /**
     * An empty response or a JSONException sends 120, as success false does, so the dialog opened
     * in requestSubmitComment closes.
     */
    private void postSubmitComment() {
        try {
            String result = reqBakColation.readContentFromPost(
                    ApiUtil.formatUrl(getActivity(), R.string.post_add_comment),
                    getPostParameters(),
                    getActivity()
            );
            if (result != null && !result.equalsIgnoreCase("")) {
                JSONObject jsonObject = new JSONObject(result);
                boolean flag = jsonObject.getBoolean("success");
                if (flag) {
                    Message m = submitCommentHandler.obtainMessage(110);
                    submitCommentHandler.sendMessage(m);
                }else {
                    Message m = submitCommentHandler.obtainMessage(120);
                    submitCommentHandler.sendMessage(m);
                }
            } else {
                submitCommentHandler.sendEmptyMessage(120);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            submitCommentHandler.sendEmptyMessage(120);
        }
    }
    /**
     * Builds the POST body from the comment field, the current user id and the box text. A
     * JSONException is only logged, and the JSON built up to that point is still sent.
     */
    private String getPostParameters() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", UserUtil.getUserId(getActivity()));
            json.put("moodId",comment.getmoodId());
            json.put("replyUserId",comment.getreplyUserId());
            json.put("replayNickName",comment.getreplayNickName());
            json.put("content", etContent.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
    /**
     * On success the box is cleared and hidden, and onRefresh reloads from page 1 so the new
     * comment appears as the server returns it.
     */
    Handler submitCommentHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (110 == msg.what) {
                UIUtil.toastShow(getActivity(), "评论成功");
                etContent.setText("");
                rltInput.setVisibility(View.GONE);
                onRefresh();
            }else if(120 == msg.what){
                UIUtil.toastShow(getActivity(),"评论失败");
            }
            progressDialog.dismiss();
        }
    };


    /**
     * Shows the loading dialog and runs the like request on a worker; likeHandler closes the
     * dialog when the result arrives.
     */
    public void requestLike(int moodId){
        progressDialog.show();
        TaskUtil.submit(new getLikeThread(moodId));
    }
    /**
     * Keeps the moodId given at construction, so each like task sends the post it was created for.
     */
    class getLikeThread implements Runnable {
        private int moodId;
        public getLikeThread(int moodId) {
            this.moodId=moodId;
        }
        @Override
        public void run() {
            getLike(moodId);
        }
    }
    /**
     * Sends a GET with the moodId in the URL and checks only the success flag. An empty response,
     * success false or a JSON error all send 120.
     */
    private void getLike( int moodId) {
        String result = reqBakColation.readContentFromGet(ApiUtil.formatUrl(getActivity(), R.string.get_click_like,
                moodId), getActivity());

        if (result != null && !result.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean flag = jsonObject.getBoolean("success");
                if (flag) {
                    Message m = likeHandler.obtainMessage(110);
                    likeHandler.sendMessage(m);
                }else {
                    Message m = likeHandler.obtainMessage(120);
                    likeHandler.sendMessage(m);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                likeHandler.sendEmptyMessage(120);
            }
        } else {
            likeHandler.sendEmptyMessage(120);
        }
    }
    /**
     * The success branch redraws the list from the existing listMood through the adapter; both
     * codes close the dialog opened by requestLike.
     */
    Handler likeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (110 == msg.what) {
                UIUtil.toastShow(getActivity(), "点钻成功");
                adapter.notifyDataSetChanged();
                progressDialog.dismiss();
            }else if(120 == msg.what){
                UIUtil.toastShow(getActivity(),"点钻失败");
                progressDialog.dismiss();
            }
        }
    };


}
