/*
 * Lists the friend records the server returns for the user id and level passed in the intent.
 * requestFriendParent shows the loading dialog and submits getFriendParentThread to TaskUtil. That
 * task calls getFriendParent, which parses the JSON body, drops the logged-in user, reverses the
 * rows and posts a message to handler. handler appends results to listFriendParents and calls
 * createList, or shows error or last-page feedback, and closes the dialog for every message.
 * Pull-to-refresh, load-more and tapping the empty text all change the shared page field and
 * reissue the same request.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.adapter.FriendParentListAdapter;
import com.welvitor.grabredenvelope.bean.FriendInfo;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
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
 * 父级列表
 *
 */
public class FriendParentList extends Activity implements RefreshListView.IRefreshListViewListener{
    /**
     * Built once in initView, before onCreate calls requestFriendParent, which shows it; handler
     * dismisses it after each reply.
     */
    private Dialog progressDialog = null;
    /**
     * Starts at 0, and refresh or a tap on the empty text sets it to 1. At 1 or less createList
     * rebuilds the adapter, and above 1 it only notifies it. An empty reply counts as the last
     * page only at 2 or more.
     */
    private int page; // 页码
    private int totalPage; // 总页码
    // 标题栏控件
    private LinearLayout btnBack;
    private TextView tvTitle;
    private int level; // 层级
    private int userId; // 当前选中的用户Id
    private RefreshListView listView; // 列表
    private FriendParentListAdapter adapter; // 列表适配器
    private TextView tvNoData; // 数据为空时的提示
    /**
     * Main-thread handler used only to delay refresh and load-more by one second; request results
     * go through handler instead.
     */
    private Handler mHandler; // 下拉加载更多处理器

    private ReqBakColation reqBakColation = new ReqBakColation();
    /**
     * Accumulates rows across replies. The adapter is given this same list, so clearing it before
     * a new request is what empties the screen.
     */
    private List<FriendInfo> listFriendParents = new ArrayList<FriendInfo>(); // 数据集合


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_parent_list);

        initData();
        initTitleBar();
        initView();

        requestFriendParent();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Bugtags.onDispatchTouchEvent(this, ev);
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


    View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titleBar_btnBack: // 返回
                    finish();
                    break;
                case R.id.findParentList_tvNoData: // 数据为空时的提示
                    // Retry from the empty or error text: back to page 1, so createList builds a
                    // fresh adapter.
                    page = 1;
                    listFriendParents.clear();
                    requestFriendParent();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化数据
     */
    private void initData() {
        page = 0;
        mHandler = new Handler();
        // Missing extras fall back to level 0 and user id -1.
        level = getIntent().getIntExtra("Level", 0);
        userId = getIntent().getIntExtra("UserId", -1);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
        btnBack.setOnClickListener(viewClick);
        tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
        tvTitle.setText("查看关系");
    }

    /**
     * 初始化View控件
     */
    private void initView() {
        listView = (RefreshListView) findViewById(R.id.findParentList_lv);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setRefreshListViewListener(this);

        tvNoData = (TextView) findViewById(R.id.findParentList_tvNoData);
        tvNoData.setOnClickListener(viewClick);

        progressDialog = UIUtil.createLoadingDialog(FriendParentList.this, "正在加载...");
    }

    /**
     * 创建列表
     */
    private void createList() {
        if (listFriendParents != null && listFriendParents.size() > 0) {
            tvNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // Page 0 or 1 means a first load or a refresh, so a new adapter is built and the
            // refresh time is stamped. Later pages only notify, since the adapter already holds
            // the same list.
            if (page > 1) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new FriendParentListAdapter(FriendParentList.this, listFriendParents);
                listView.setAdapter(adapter);
                onLoad(); // 设置刷新时间
            }
            // Any non-empty result switches load-more off; only onRefresh turns it back on.
            listView.setPullLoadEnable(false); // 关闭加载更多
        } else {
            // An empty list shows the no-data text, for example a first reply whose only row was
            // the current user.
            noData();
        }

    }

    /**
     * 请求父级关系列表
     */
    public void requestFriendParent() {
        // The dialog is shown before the task is queued, unless a delayed refresh or load-more
        // arrives after the screen has been left, and is dismissed in handler.handleMessage.
        // Callers may have just cleared the list; the list view must hear of it before its next
        // layout.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (!isFinishing()) {
            progressDialog.show();
        }
        TaskUtil.submit(new getFriendParentThread());
    }

    /**
     * 加载父级关系列表
     */
    private void getFriendParent(int userId, int level) {
        List<FriendInfo> temp = new ArrayList<FriendInfo>();
        // Blocking GET whose URL is the get_friend_parent resource filled with userId and level;
        // page is not part of it.
        String content = reqBakColation.readContentFromGet(ApiUtil.formatUrl(FriendParentList.this, R.string.get_friend_parent, userId, level), this);
        if (content != null && !content.equalsIgnoreCase("")) {
            try {
                JSONObject response = new JSONObject(content);
                JSONArray jsonArray = response.getJSONArray("body");
                // Only at page 2 or more does an empty array lower page by one and send 122. At
                // page 0 or 1 it falls through to an empty 110 reply, which shows no-data.
                if (jsonArray.length() == 0 && page-1 > 0) {
                    page--;
                    Message m = handler.obtainMessage(122); // 已是最后一页
                    handler.sendMessage(m);
                    return;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Skips the logged-in user's row. A missing key or wrong type in any row
                    // throws JSONException, and the whole reply becomes error 120.
                    if (jsonArray.getJSONObject(i).getInt("userId") != UserUtil.getUserId(this)) {
                        FriendInfo partner = new FriendInfo();
                        partner.setid(jsonArray.getJSONObject(i).getInt("userId"));
                        partner.setnickName(jsonArray.getJSONObject(i).getString("nickName"));
                        partner.setpersonal_words(jsonArray.getJSONObject(i).getString("personal_words"));
                        partner.setavator(jsonArray.getJSONObject(i).getString("avator"));
                        partner.setdegree(jsonArray.getJSONObject(i).getInt("degree"));
                        temp.add(partner);
                    }
                }
                List<FriendInfo> reversed = new ArrayList<FriendInfo>();
                // Example: rows parsed as A, B, C are sent as C, B, A.
                for (int i = temp.size()-1; i >= 0; i--) { // 列表反转
                    reversed.add(temp.get(i));
                }
                Message m = handler.obtainMessage(110, reversed);
                handler.sendMessage(m);
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(120);
            }

        } else {
            Message m = handler.obtainMessage(120);
            handler.sendMessage(m);
        }
    }

    /**
     * 数据为空
     */
    private void noData() {
        tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText(R.string.tv_no_data);
        listView.setVisibility(View.GONE);
    }

    /**
     * 数据加载出错
     */
    private void dataLoadErr() {
        tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText(R.string.tv_load_err);
        listView.setVisibility(View.GONE);
    }

    /**
     * 下拉刷新和加载更多后的界面处理
     */
    private void onLoad() {
        listView.setRefreshTime(Common.getTimeString()); // 显示刷新时间
    }

    @Override
    public void onRefresh() {
        // The reset of page and list happens inside the delayed runnable, so the old rows stay on
        // screen during the one-second wait.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                listFriendParents.clear();
                // Re-enables load-more, which createList turned off after the last non-empty
                // result.
                listView.setPullLoadEnable(true);
                requestFriendParent();
            }
        }, 1000);

    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Page is raised before the request; getFriendParent lowers it again if the reply
                // is empty and page is 2 or more.
                page += 1;
                requestFriendParent();
            }
        }, 1000);
    }

    /**
     * Built while the activity is constructed, so it runs on the main looper and may touch views.
     * 110 appends rows and draws them, 120 shows the error text, and 122 disables load-more; every
     * code then stops both list indicators.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (110 == msg.what) {
                listFriendParents.addAll((List<FriendInfo>) msg.obj);
                createList();
            } else if (120 == msg.what) {
                dataLoadErr();
                UIUtil.toastShow(FriendParentList.this, "解析失败");
            } else if (122 == msg.what) {
                listView.setPullLoadEnable(false);
                UIUtil.toastShow(FriendParentList.this, "已是最后一页");
            }
            listView.stopRefresh();
            listView.stopLoadMore();
            progressDialog.dismiss();
        }
    };

    /**
     * 请求父级关系列表的线程任务
     */
    class getFriendParentThread implements Runnable {

        @Override
        public void run() {
            // Uses the userId and level fields set by initData; results come back only as messages
            // to handler.
            getFriendParent(userId, level);
        }
    }


}
