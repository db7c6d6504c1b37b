/*
 * Shows a paged feed of moods, either the signed-in user's own (no "UserId" extra) or one other
 * user's, and lets the viewer like, comment on and delete entries. Each network call runs as a
 * Runnable through TaskUtil; the worker parses the response and posts a 110, 120 or 122 message to
 * one of four Handlers created on the main thread, which then update listMood, the adapter and the
 * views. The page field drives paging: onRefresh resets it to 1 and onLoadMore increments it, and
 * a page-1 request empties listMood first so new results replace the old ones rather than append.
 * Comments go through the shared comment field, whose moodId and reply target must be set before
 * inputVisable and requestSubmitComment are used.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.adapter.MyBlogListAdapter;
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
 * 我的个人动态与别人的个人动态两类动态界面
 */
public class MyBlog extends Activity implements RefreshListView.IRefreshListViewListener {

    private ImageView ivRight;
    private LinearLayout btnBack;
    private TextView tvTitle;
    private RefreshListView listView;
    private TextView tvNoData;
    private RelativeLayout rltInput;
    private Button btnSend;
    private EditText etContent;
    private MyBlogListAdapter adapter;
    private Dialog progressDialog;
    /**
     * Target user of the feed; -1 (the default when the intent has no "UserId" extra) selects the
     * own feed, any other value selects that user's feed and is also passed to the adapter.
     */
    private int userId;
    /**
     * Backing list of the adapter; it is only appended to in handler and only cleared by a page-1
     * request, so it holds all pages loaded since the last refresh.
     */
    public List<Mood> listMood = new ArrayList<Mood>();
    /**
     * Page to fetch next, starting at 1; the worker Runnables read it when they run, not when they
     * are submitted.
     */
    private int page;
    private int totalPage;
    /**
     * Holds the mood id between showMyDialog and onActivityResult, because the confirmation result
     * does not carry the id back.
     */
    private int delId;

    /**
     * Created in onCreate on the main thread, so the delayed refresh and load-more Runnables
     * posted to it run on the main thread and may touch views.
     */
    private Handler mHandler;

    private ReqBakColation reqBakColation = new ReqBakColation();
    /**
     * Shared draft of the comment being written: inputVisable reads its reply fields for the hint
     * and getPostParameters reads moodId, replyUserId and replayNickName for the request body.
     */
    public Comment comment = new Comment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_blog);
        // initData must run before initBlogData, because initBlogData branches on userId, and the
        // views must exist before any result reaches handler.
        initData();
        initTitleBar();
        initView();
        initBlogData();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Bugtags.onDispatchTouchEvent(MyBlog.this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bugtags.onResume(this);
    }

    /**
     * 211 to request 201 confirms the delete started in showMyDialog and deletes delId; 212
     * reloads from page 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match, so a 211 that returns from any other request does not trigger a
        // delete.
        if (requestCode == 201 && resultCode == 211) {
            requestDelMyBlog(delId);
        }
        // Checked for any request code, so a 212 result from the WriteBlog screen (request 202) or
        // from any other screen reloads the feed.
        if (resultCode == 212) {
            onRefresh();
        }
    }

    private void initView() {
        listView = (RefreshListView) findViewById(R.id.myBlog_lv);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setRefreshListViewListener(this);
        tvNoData = (TextView) findViewById(R.id.myBlog_tvNoData);
        tvNoData.setOnClickListener(viewClick);
        rltInput = (RelativeLayout) findViewById(R.id.myBlog_rltInput);
        btnSend = (Button) findViewById(R.id.myBlog_btnSend);
        btnSend.setOnClickListener(viewClick);
        etContent = (EditText) findViewById(R.id.myBlog_etContent);
        // One dialog serves every request in this screen; each result handler dismisses it.
        progressDialog = UIUtil.createLoadingDialog(MyBlog.this, "正在加载...");
    }

    private void initTitleBar() {
        ivRight = (ImageView) findViewById(R.id.titleBarRightImg_ivRight);
        ivRight.setImageResource(R.drawable.button_add_write);
        ivRight.setOnClickListener(viewClick);
        btnBack = (LinearLayout) findViewById(R.id.titleBarRightImg_btnBack);
        btnBack.setOnClickListener(viewClick);
        tvTitle = (TextView) findViewById(R.id.titleBarRightImg_tvTitle);
        tvTitle.setText("个人动态");
    }

    private void initData() {
        // -1 is the sentinel that initBlogData uses to choose the own feed.
        userId = getIntent().getIntExtra("UserId", -1);
        page = 1;
        mHandler = new Handler();
    }

    private void createList() {
        if (listMood != null && listMood.size() > 0) {
            tvNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A later page only extends listMood, so the existing adapter is notified; this branch
            // relies on page 1 having created the adapter first.
            if (page > 1) {
                adapter.notifyDataSetChanged();
            } else {
                // Page 1, whether first load or refresh, builds a fresh adapter over listMood and
                // stamps the refresh time through onLoad.
                adapter = new MyBlogListAdapter(MyBlog.this, listMood, userId);
                listView.setAdapter(adapter);
                onLoad();
            }
        } else {
            // Reached when the list is still empty after the new moods were appended, for example
            // when page 1 returned no moods.
            noData();
        }
    }

    private void initBlogData() {
        // For example, opening the screen with no extra gives userId -1 and loads the own feed;
        // opening it with UserId 42 loads user 42's feed.
        if (userId == -1) {
            requestMyBlog();
        } else {
            requestAFriendBlog();
        }
    }

    private boolean isOK() {
        boolean isOK = true;
        // A comment made only of spaces trims to "" and is rejected here, so the request is never
        // sent.
        if (StringUtil.trimSpace(etContent.getText().toString()).equals("")) {
            UIUtil.toastShow(MyBlog.this, "请输入评论内容");
            isOK = false;
        }
        return isOK;
    }

    public void showMyDialog(final int id) {
        // The id is stored before the confirmation screen opens; the delete itself starts only
        // when onActivityResult sees result 211 for request 201.
        delId = id;
        Intent intent = new Intent(MyBlog.this, NotVIP.class);
        intent.putExtra("Text", "确定要删除吗");
        startActivityForResult(intent, 201);
    }

    public void requestDelMyBlog(final int id) {
        progressDialog.show();
        // The dialog shown here is dismissed by deleteHandler whichever message arrives.
        TaskUtil.submit(new getDelMyBlogThread(id));
    }

    private void getDelMyBlog(final int id) {
        String url = ApiUtil.formatUrl(MyBlog.this, R.string.get_del_my_blog, id);
        String response = reqBakColation.readContentFromGet(url, MyBlog.this);
        // Any non-empty response counts as a successful delete; the body is not parsed.
        if (response != null && !response.equalsIgnoreCase("")) {
            Message m = deleteHandler.obtainMessage(110);
            deleteHandler.sendMessage(m);
        } else {
            Message m = deleteHandler.obtainMessage(120);
            deleteHandler.sendMessage(m);
        }
    }

    public void requestMyBlog() {
        if (MyBlog.this != null && progressDialog != null) {
            // On page 1 the old moods are cleared first, otherwise handler would append the fresh
            // page-1 moods after the stale ones and show duplicates.
            if (page == 1) {
                if (adapter != null) {
                    listMood.clear();
                    adapter.notifyDataSetChanged();
                }
            }
            // The Runnable reads page only when it runs on the worker, so it fetches whatever page
            // holds at that moment.
            TaskUtil.submit(new getMyBlogThread());
        }
    }

    /**
     * Runs on a TaskUtil task. It parses one page of the own feed and hands the moods to handler,
     * which appends them to listMood. The result goes to handler as 110 after parsing, 120 for a
     * null or empty response or a JSONException, or 122 when a page after the first comes back
     * empty.
     */
    private void getMyBlog(int page) {
        //动态
        JSONArray jsonArray;
        //图片
        JSONArray jsonArrayPhotos;
        //喜欢
        JSONArray jsonArrayLikes;
        //评论
        JSONArray jsonArrayComments;

        // The page number is formatted into the get_my_blog URL; the server returns that page
        // under the "body" key.
        String url = ApiUtil.formatUrl(MyBlog.this, R.string.get_my_blog, page);
        String response = reqBakColation.readContentFromGet(url, MyBlog.this);
        if (response != null && !response.equalsIgnoreCase("")) {
            try {
                jsonArray = new JSONObject(response).getJSONArray("body");
                // An empty array counts as end-of-list only past page 1; an empty page 1 falls
                // through to 110 with no moods, which createList turns into the no-data view.
                if (jsonArray.length() == 0 && page - 1 > 0) {
                    page = page - 1;
                    Message m = handler.obtainMessage(122);
                    handler.sendMessage(m);
                } else {
                    List<Mood> moods = new ArrayList<Mood>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Mood mood = new Mood();
                        mood.setid(jsonArray.getJSONObject(i).getInt("id"));
                        mood.setuserId(jsonArray.getJSONObject(i).getInt("userId"));
                        mood.setnickName(jsonArray.getJSONObject(i).getString("nickName"));
                        mood.setcontent(jsonArray.getJSONObject(i).getString("content"));
                        mood.setDistance((float) jsonArray.getJSONObject(i).getDouble("distance"));
                        mood.setadd_time(jsonArray.getJSONObject(i).getLong("add_time"));
                        mood.setavator(jsonArray.getJSONObject(i).getString("avator"));

                        jsonArrayPhotos = jsonArray.getJSONObject(i).getJSONArray("photos");
                        List<Photo> photos = new ArrayList<>();
                        for (int j = 0; j < jsonArrayPhotos.length(); j++) {
                            Photo photo = new Photo();
                            photo.setid(jsonArrayPhotos.getJSONObject(j).getInt("id"));
                            photo.setuserId(jsonArrayPhotos.getJSONObject(j).getInt("userId"));
                            photo.setmoodId(jsonArrayPhotos.getJSONObject(j).getInt("moodId"));
                            photo.seturl(jsonArrayPhotos.getJSONObject(j).getString("url"));
                            photos.add(photo);
                        }
                        mood.setPhotos(photos);
                        jsonArrayLikes = jsonArray.getJSONObject(i).getJSONArray("likes");
                        List<Likes> likes = new ArrayList<Likes>();
                        for (int k = 0; k < jsonArrayLikes.length(); k++) {
                            Likes like = new Likes();
                            like.setid(jsonArrayLikes.getJSONObject(k).getInt("id"));
                            like.setuserId(jsonArrayLikes.getJSONObject(k).getInt("userId"));
                            like.setmoodId(jsonArrayLikes.getJSONObject(k).getInt("moodId"));
                            like.setadd_time(jsonArrayLikes.getJSONObject(k).getLong("add_time"));
                            like.setnickName(jsonArrayLikes.getJSONObject(k).getString("nickName"));
                            likes.add(like);
                        }
                        mood.setLikes(likes);
                        jsonArrayComments = jsonArray.getJSONObject(i).getJSONArray("comments");
                        List<Comment> comments = new ArrayList<Comment>();
                        for (int l = 0; l < jsonArrayComments.length(); l++) {
                            Comment comment = new Comment();
                            comment.setid(jsonArrayComments.getJSONObject(l).getInt("id"));
                            comment.setuserId(jsonArrayComments.getJSONObject(l).getInt("userId"));
                            comment.setnickName(jsonArrayComments.getJSONObject(l).getString("nickName"));
                            comment.setmoodId(jsonArrayComments.getJSONObject(l).getInt("moodId"));
                            comment.setadd_time(jsonArrayComments.getJSONObject(l).getLong("add_time"));
                            // A null replyUserId becomes 0, the value inputVisable and the post
                            // body treat as a plain comment rather than a reply.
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
                    // The parsed list travels as msg.obj, so listMood itself is never touched off
                    // the main thread here.
                    Message m = handler.obtainMessage(110, moods);
                    handler.sendMessage(m);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                handler.sendEmptyMessage(120);
            }
        } else {
            Message m = handler.obtainMessage(120);
            handler.sendMessage(m);
        }
    }

    public void requestAFriendBlog() {
        // Same page-1 clearing as requestMyBlog, but without the progressDialog check.
        if (MyBlog.this != null) {
            if (page == 1) {
                if (adapter != null) {
                    listMood.clear();
                    adapter.notifyDataSetChanged();
                }
            }
            TaskUtil.submit(new getAFriendBlogThread());
        }
    }

    private void getAFriendBlog(int page) {
        //动态
        JSONArray jsonArray;
        //图片
        JSONArray jsonArrayPhotos;
        //喜欢
        JSONArray jsonArrayLikes;
        //评论
        JSONArray jsonArrayComments;

        // Unlike the own feed, this URL carries both the viewed user's id and the page.
        String url = ApiUtil.formatUrl(MyBlog.this, R.string.get_a_friend_blog, userId, page);
        String response = reqBakColation.readContentFromGet(url, MyBlog.this);
        if (response != null && !response.equalsIgnoreCase("")) {
            try {
                jsonArray = new JSONObject(response).getJSONArray("body");
                // There is no end-of-list check here: an empty later page sends 110 with no moods,
                // so listMood keeps its size and load-more stays enabled.
                List<Mood> moods = new ArrayList<Mood>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Mood mood = new Mood();
                    mood.setid(jsonArray.getJSONObject(i).getInt("id"));
                    mood.setuserId(jsonArray.getJSONObject(i).getInt("userId"));
                    mood.setnickName(jsonArray.getJSONObject(i).getString("nickName"));
                    mood.setcontent(jsonArray.getJSONObject(i).getString("content"));
                    mood.setDistance((float) jsonArray.getJSONObject(i).getDouble("distance"));
                    mood.setadd_time(jsonArray.getJSONObject(i).getLong("add_time"));
                    mood.setavator(jsonArray.getJSONObject(i).getString("avator"));

                    jsonArrayPhotos = jsonArray.getJSONObject(i).getJSONArray("photos");
                    List<Photo> photos = new ArrayList<>();
                    for (int j = 0; j < jsonArrayPhotos.length(); j++) {
                        Photo photo = new Photo();
                        photo.setid(jsonArrayPhotos.getJSONObject(j).getInt("id"));
                        photo.setuserId(jsonArrayPhotos.getJSONObject(j).getInt("userId"));
                        photo.setmoodId(jsonArrayPhotos.getJSONObject(j).getInt("moodId"));
                        photo.seturl(jsonArrayPhotos.getJSONObject(j).getString("url"));
                        photos.add(photo);
                    }
                    mood.setPhotos(photos);
                    jsonArrayLikes = jsonArray.getJSONObject(i).getJSONArray("likes");
                    List<Likes> likes = new ArrayList<Likes>();
                    for (int k = 0; k < jsonArrayLikes.length(); k++) {
                        Likes like = new Likes();
                        like.setid(jsonArrayLikes.getJSONObject(k).getInt("id"));
                        like.setuserId(jsonArrayLikes.getJSONObject(k).getInt("userId"));
                        like.setmoodId(jsonArrayLikes.getJSONObject(k).getInt("moodId"));
                        like.setadd_time(jsonArrayLikes.getJSONObject(k).getLong("add_time"));
                        like.setnickName(jsonArrayLikes.getJSONObject(k).getString("nickName"));
                        likes.add(like);
                    }
                    mood.setLikes(likes);
                    jsonArrayComments = jsonArray.getJSONObject(i).getJSONArray("comments");
                    List<Comment> comments = new ArrayList<Comment>();
                    for (int l = 0; l < jsonArrayComments.length(); l++) {
                        Comment comment = new Comment();
                        comment.setid(jsonArrayComments.getJSONObject(l).getInt("id"));
                        comment.setuserId(jsonArrayComments.getJSONObject(l).getInt("userId"));
                        comment.setnickName(jsonArrayComments.getJSONObject(l).getString("nickName"));
                        comment.setmoodId(jsonArrayComments.getJSONObject(l).getInt("moodId"));
                        comment.setadd_time(jsonArrayComments.getJSONObject(l).getLong("add_time"));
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
                Message m = handler.obtainMessage(110, moods);
                handler.sendMessage(m);
            } catch (JSONException e1) {
                e1.printStackTrace();
                handler.sendEmptyMessage(120);
            }
        } else {
            Message m = handler.obtainMessage(120);
            handler.sendMessage(m);
        }
    }

    private void noData() {
        tvNoData.setVisibility(View.VISIBLE);
        // Shown instead of the list; a tap on tvNoData calls onRefresh to try again.
        tvNoData.setText(R.string.tv_no_data);
        listView.setVisibility(View.GONE);
    }

    private void dataLoadErr() {
        tvNoData.setVisibility(View.VISIBLE);
        // Same view as noData with the load-error text, so a tap retries page 1 the same way.
        tvNoData.setText(R.string.tv_load_err);
        listView.setVisibility(View.GONE);
    }

    private void onLoad() {
        // Only called when page 1 builds a new adapter, so the shown time marks the last full
        // reload.
        listView.setRefreshTime(Common.getTimeString());
    }

    @Override
    public void onRefresh() {
        // The reload is posted 1000 ms later on mHandler, so the pull-to-refresh animation is
        // visible before the request starts.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                // Re-enables load-more, which a 122 from the last page had switched off.
                listView.setPullLoadEnable(true);
                initBlogData();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // page is raised before the fetch; for example, after pages 1 and 2 it becomes 3
                // and the worker requests page 3.
                page++;
                initBlogData();
            }
        }, 1000);
    }

    public boolean inputIsVisable() {
        // Only GONE counts as hidden; INVISIBLE would still report the input as visible.
        if (rltInput.getVisibility() == View.GONE) {
            return false;
        } else {
            return true;
        }
    }

    public void inputGone() {
        rltInput.setVisibility(View.GONE);
    }

    public void inputVisable() {
        // A non-zero replyUserId means a reply, so the hint names the nickname being answered; 0
        // gives the plain comment hint.
        if (comment.getreplyUserId() != 0) {
            etContent.setHint("回复 " + comment.getreplayNickName() + ":");
        } else {
            etContent.setHint("请输入评论内容");
        }
        rltInput.setVisibility(View.VISIBLE);
    }

    public void requestSubmitComment() {
        progressDialog.show();
        // The post body is built on the worker from the comment field and the text box, so both
        // must already be set.
        TaskUtil.submit(new postSubmitCommentThread());
    }

    /**
     * The result goes to commentHandler as 110 when success is true and 120 otherwise, including a null
     * or empty response and a JSONException.
     */
    private void postSubmitComment() {
        String url = ApiUtil.formatUrl(MyBlog.this, R.string.post_add_comment);
        String param = getPostParameters();
        String response = reqBakColation.readContentFromPost(url, param, MyBlog.this);
        if (response != null && !response.equalsIgnoreCase("")) {
            try {
                // A response without a boolean "success" key throws JSONException and ends as 120.
                boolean state = new JSONObject(response).getBoolean("success");
                if (state) {
                    Message m = commentHandler.obtainMessage(110);
                    commentHandler.sendMessage(m);
                } else {
                    Message m = commentHandler.obtainMessage(120);
                    commentHandler.sendMessage(m);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                commentHandler.sendEmptyMessage(120);
            }
        } else {
            commentHandler.sendEmptyMessage(120);
        }
    }

    private String getPostParameters() {
        JSONObject jobject = new JSONObject();
        try {
            // The author is the signed-in user from UserUtil, not userId, which is the feed owner.
            jobject.put("userId", UserUtil.getUserId(MyBlog.this));
            jobject.put("moodId", comment.getmoodId());
            jobject.put("replyUserId", comment.getreplyUserId());
            jobject.put("replayNickName", comment.getreplayNickName());
            // Puts the box's Editable itself; org.json writes it as its text when the object is
            // turned into a string.
            jobject.put("content", etContent.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put fails, the exception is only printed and the body is sent with whatever keys
        // were set before it.
        return jobject.toString();
    }

    public void requestLike(int moodId) {
        progressDialog.show();
        TaskUtil.submit(new getLikeThread(moodId));
    }

    /**
     * The success flag goes to likeHandler as 110 or 120; a null or empty response or a JSONException
     * sends 120.
     */
    private void getLike(int moodId) {
        String url = ApiUtil.formatUrl(MyBlog.this, R.string.get_click_like, moodId);
        String response = reqBakColation.readContentFromGet(url, MyBlog.this);
        if (response != null && !response.equalsIgnoreCase("")) {
            try {
                boolean state = new JSONObject(response).getBoolean("success");
                if (state) {
                    Message m = likeHandler.obtainMessage(110);
                    likeHandler.sendMessage(m);
                } else {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Repeats of a held key are ignored, so one press closes the input bar without also
        // closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The first back press only closes an open comment bar; a second one finishes the
            // activity.
            if (rltInput.getVisibility() == View.VISIBLE) {
                rltInput.setVisibility(View.GONE);
            } else {
                finish();
            }
            return result;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * One listener serves the back button, the write button, the send button and the no-data text,
     * choosing by view id.
     */
    View.OnClickListener viewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titleBarRightImg_btnBack:
                    finish();
                    break;
                case R.id.titleBarRightImg_ivRight:
                    Intent intent = new Intent(MyBlog.this, WriteBlog.class);
                    // Request code 202 is not checked in onActivityResult; a return with result
                    // 212 reloads the feed.
                    startActivityForResult(intent, 202);
                    break;
                case R.id.myBlog_btnSend:
                    if (isOK()) {
                        requestSubmitComment();
                    }
                    break;
                case R.id.myBlog_tvNoData:
                    // Lets the user retry page 1 after an empty or failed load.
                    onRefresh();
                    break;
            }
        }
    };

    //myBlog
    Handler handler = new Handler() {
        // Runs on the main thread, since the Handler was created with the activity; it is the only
        // place that applies feed results to the views.
        public void handleMessage(Message msg) {
            if (110 == msg.what) {
                // The worker hands its moods over, so the list behind the adapter changes only here.
                listMood.addAll((List<Mood>) msg.obj);
                createList();
            } else if (120 == msg.what) {
                dataLoadErr();
            } else if (122 == msg.what) {
                // Switches off pull-to-load after the last page, so no further empty pages are
                // requested until onRefresh turns it back on.
                listView.setPullLoadEnable(false);
                UIUtil.toastShow(MyBlog.this, "已是最后一页");
            }
            // Both animations stop for every message, so a failed load does not leave the list
            // spinning.
            listView.stopRefresh();
            listView.stopLoadMore();
            // The dialog is dismissed only while the activity is not finishing, so a late result
            // after the screen closes does not dismiss it.
            if (MyBlog.this != null && !MyBlog.this.isFinishing()) {
                progressDialog.dismiss();
            }
        }
    };

    //LikeList
    Handler likeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (110 == msg.what) {
                UIUtil.toastShow(MyBlog.this, "点钻成功");
                // Only redraws the rows; no data is reloaded, so the shown like state depends on
                // what the adapter already holds.
                adapter.notifyDataSetChanged();
                progressDialog.dismiss();
            } else if (120 == msg.what) {
                UIUtil.toastShow(MyBlog.this, "点钻失败");
                progressDialog.dismiss();
            }
        }
    };

    //SubmitComment
    Handler commentHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (110 == msg.what) {
                UIUtil.toastShow(MyBlog.this, "评论成功");
                etContent.setText("");
                rltInput.setVisibility(View.GONE);
                // The list reloads from page 1 after a second, so the new comment comes from the
                // server rather than being added locally.
                onRefresh();
            } else if (120 == msg.what) {
                UIUtil.toastShow(MyBlog.this, "评论失败");
            }
            progressDialog.dismiss();
        }
    };

    Handler deleteHandler = new Handler() {
        // A 120 is not reported to the user; the dialog is dismissed for both codes.
        public void handleMessage(Message msg) {
            if (110 == msg.what) {
                // A successful delete reloads page 1, so the removed mood disappears from the
                // list.
                onRefresh();
            }
            progressDialog.dismiss();
        }
    };

    /**
     * Carries no page of its own; run reads the page field at execution time and passes it as the
     * argument.
     */
    class getMyBlogThread implements Runnable {

        @Override
        public void run() {
            getMyBlog(page);
        }
    }

    class getAFriendBlogThread implements Runnable {

        @Override
        public void run() {
            getAFriendBlog(page);
        }
    }

    class postSubmitCommentThread implements Runnable {

        @Override
        public void run() {
            postSubmitComment();
        }
    }

    /**
     * Captures moodId at construction, so each like request keeps its own mood even if several are
     * queued.
     */
    class getLikeThread implements Runnable {

        private int moodId;

        public getLikeThread(int moodId) {
            this.moodId = moodId;
        }

        @Override
        public void run() {
            getLike(moodId);
        }
    }

    class getDelMyBlogThread implements Runnable {

        private int id;

        /**
         * Captures the id to delete, taken from delId when the confirmation returns.
         */
        public getDelMyBlogThread(int id) {
            this.id = id;
        }

        @Override
        public void run() {
            getDelMyBlog(id);
        }
    }

}
