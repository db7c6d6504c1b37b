/*
 * Shows the user's friends in a pull-to-refresh list, with a keyword search and a second list
 * chosen by a level value. Each request runs on a worker through TaskUtil. The worker parses the
 * response's "body" array into FriendInfo objects and posts what 110 with that list, or what 120
 * on an empty response or a JSON error, to one of three Handlers. Those Handlers fill a list and
 * rebuild or refresh the adapter on the main thread. Level 0 uses the static
 * MainActivity.listMyFriend, while other levels and search results use listSearchFriend; callers
 * clear the right list before requesting.
 */
package com.welvitor.grabredenvelope.fragement;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.activity.SearchFriend;
import com.welvitor.grabredenvelope.adapter.MyFriendListAdapter;
import com.welvitor.grabredenvelope.bean.FriendInfo;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的好友 Fragment
 * 
 */
public class Sec1MyFriendFragement extends Fragment implements RefreshListView.IRefreshListViewListener {

    /**
     * Static flag that other code can set; the next onResume reloads the current level once and
     * sets it back to false.
     */
    public static boolean mustRefresh = false;

    private RefreshListView listView;
    private View view;
    private EditText etFind;
    private Button btnFind;
    private LinearLayout lltAdd;
    private TextView tvNoData;
    private MyFriendListAdapter adapter;
    private Handler mHandler;

    /**
     * Starts at 1 and is set back to 1 by a refresh, a search or a level change from
     * onActivityResult; onLoadMore compares it with totalPage.
     */
    private int page;
    private int totalPage;
    /**
     * Level 0 selects the shared friend list and getMyFriend; any other value selects
     * listSearchFriend and getMyDoFriend, in every reload path.
     */
    private int level;// 0 好友

    private Dialog progressDialog = null;
    private ReqBakColation reqBakColation = new ReqBakColation();
    private List<FriendInfo> listSearchFriend = new ArrayList<FriendInfo>();

    /**
     * One listener serves the add area, the no-data text and the find button, told apart by view
     * id.
     */
    View.OnClickListener viewClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.sec1MyFriendFragement_lltAdd:
                Intent intent = new Intent(getActivity(), SearchFriend.class);
                startActivity(intent);
                break;
            // Tapping the no-data or load-error text retries the load for the current level
            // without changing page.
            case R.id.sec1MyFriendFragement_tvNoData:
                if (level == 0) {
                    MainActivity.listMyFriend.clear();
                    requestMyFriend();
                } else {
                    listSearchFriend.clear();
                    requestMyDoFriend();
                }
                break;
            case R.id.sec1MyFriendFragement_btnFind:
                // Searches only when the keyword is not blank; page is reset here, although
                // getSearchFriend builds its URL from the keyword alone.
                if (isOK()) {
                    page = 1;
                    requestSearchFriend();
                }
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field; when the fragment's view is created again, it is
        // detached from its old parent so it can be returned again, and the first load runs only
        // on first inflation.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.sec_1_my_friend_fragment, null);
            initData();
            initView(view);
            MainActivity.listMyFriend.clear();
            requestMyFriend();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 212 carries a new level in the "Level" extra, defaulting to 0, and restarts at
        // page 1; with no Intent nothing happens. Result 213 reloads the current level and page.
        if (resultCode == 212) {
            if (data != null) {
                level = data.getIntExtra("Level", 0);
                page = 1;
                if (level == 0) {
                    MainActivity.listMyFriend.clear();
                    requestMyFriend();
                } else {
                    listSearchFriend.clear();
                    requestMyDoFriend();
                }
            }
        } else if (resultCode == 213) {
            if (level == 0) {
                MainActivity.listMyFriend.clear();
                requestMyFriend();
            } else {
                listSearchFriend.clear();
                requestMyDoFriend();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mustRefresh) {
            // Cleared before the request so one setting of the flag causes exactly one reload.
            mustRefresh = false;
            if (level == 0) {
                MainActivity.listMyFriend.clear();
                requestMyFriend();
            } else {
                listSearchFriend.clear();
                requestMyDoFriend();
            }
        }
    }

    private void initData() {
        page = 1;
        mHandler = new Handler();
        level = 0;
    }

    private void initView(View view) {
        etFind = (EditText) view.findViewById(R.id.sec1MyFriendFragement_etFind);
        btnFind = (Button) view.findViewById(R.id.sec1MyFriendFragement_btnFind);
        btnFind.setOnClickListener(viewClick);
        lltAdd = (LinearLayout) view.findViewById(R.id.sec1MyFriendFragement_lltAdd);
        lltAdd.setOnClickListener(viewClick);
        listView = (RefreshListView) view.findViewById(R.id.sec1MyFriendFragement_lv);
        // Only pull-to-refresh is enabled here; the list builders also keep load-more disabled
        // after each fill.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setRefreshListViewListener(this);
        tvNoData = (TextView) view.findViewById(R.id.sec1MyFriendFragement_tvNoData);
        tvNoData.setOnClickListener(viewClick);
        // The loading dialog is created once; only requestSearchFriend shows it, but all three
        // Handlers dismiss it.
        progressDialog = UIUtil.createLoadingDialog(getActivity(), "正在加载...");
    }

    private void createList() {
        if (MainActivity.listMyFriend != null && MainActivity.listMyFriend.size() > 0) {
            tvNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // For page 1 a new adapter is built over the shared list with flag true; for later
            // pages the existing adapter is only told its data changed. Example: page 1 with three
            // friends gives a new adapter with three rows. The build is skipped when the fragment
            // has no activity.
            if (page > 1) {
                adapter.notifyDataSetChanged();
            } else {
                if (getActivity() != null) {
                    adapter = new MyFriendListAdapter(getActivity(), MainActivity.listMyFriend, this, level, true);
                    listView.setAdapter(adapter);
                    onLoad();
                }
            }
            listView.setPullLoadEnable(false);
        } else {
            noData();
        }
    }

    private void createSearchResultList() {
        if (listSearchFriend != null && listSearchFriend.size() > 0) {
            tvNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Always builds a new adapter over listSearchFriend with flag false, for both level
            // results and search results.
            adapter = new MyFriendListAdapter(getActivity(), listSearchFriend, this, level, false);
            listView.setAdapter(adapter);
            onLoad();
            listView.setPullLoadEnable(false);
        } else {
            noData();
        }
    }

    /**
     * 调用好友请求接口
     */
    public void requestMyFriend() {
        notifyCleared();
        // The runnable reads page and level when it runs on the worker, not when it is submitted.
        TaskUtil.submit(new getMyFriendThread());
    }

    /**
     * 进行接口调用
     */
    private void getMyFriend(int page, int level) {
        // The URL is formatted from the get_my_friend resource with the page and a fixed second
        // value of 0.
        String response = reqBakColation.readContentFromGet(
                ApiUtil.formatUrl(getActivity(), R.string.get_my_friend, page, 0), getActivity());
        // A null or empty response is reported as what 120, the same as a parse failure, so the
        // user sees the load-error text.
        if (response == null || response.equalsIgnoreCase("")) {
            Message m = handler.obtainMessage(120);
            handler.sendMessage(m);
        } else {
            try {
                List<FriendInfo> friends = new ArrayList<FriendInfo>();
                JSONObject jo = new JSONObject(response);
                // A missing "body" array or a missing field in any entry throws JSONException,
                // which discards the whole page and posts 120.
                JSONArray ja = jo.getJSONArray("body");
                for (int i = 0; i < ja.length(); i++) {
                    FriendInfo info = new FriendInfo();
                    info.setid(ja.getJSONObject(i).getInt("userId"));
                    info.setnickName(ja.getJSONObject(i).getString("nickName"));
                    info.setpersonal_words(ja.getJSONObject(i).getString("personal_words"));
                    info.setavator(ja.getJSONObject(i).getString("avator"));
                    info.setdegree(ja.getJSONObject(i).getInt("degree"));
                    info.setmarkName(ja.getJSONObject(i).getString("markName"));
                    friends.add(info);
                }
                // The parsed list travels in msg.obj; the Handler casts it back without a type
                // check.
                Message m = handler.obtainMessage(110, friends);
                handler.sendMessage(m);
            } catch (JSONException e) {
                e.printStackTrace();
                Message m = handler.obtainMessage(120);
                handler.sendMessage(m);
            }
        }
    }

    class getMyFriendThread implements Runnable {
        @Override
        public void run() {
            getMyFriend(page, level);
        }
    }

    /**
     * Created at field initialisation, so it uses the Looper of the thread that constructs the
     * fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (110 == msg.what) {
                // Cleared again here, so the shared list holds only this response even if the
                // caller did not clear it. The worker hands its friends over, so the list behind
                // the adapter changes only on the main thread.
                MainActivity.listMyFriend.clear();
                MainActivity.listMyFriend.addAll((List<FriendInfo>) msg.obj);
                createList();
            } else if (120 == msg.what) {
                dataLoadErr();
                UIUtil.toastShow(getActivity(), "解析失败");
            }
            // Refresh and load-more indicators stop and the dialog closes after success and
            // failure alike.
            listView.stopRefresh();
            listView.stopLoadMore();
            progressDialog.dismiss();
        }
    };

    /**
     * 按当前 level 调用好友接口
     */
    public void requestMyDoFriend() {
        notifyCleared();
        TaskUtil.submit(new getMyDoFriendThread());
    }

    /**
     * 进行接口调用
     */
    private void getMyDoFriend(int page, int level) {
        // Unlike getMyFriend, this passes the current level. Its handler adds to listSearchFriend
        // without clearing it, so callers clear it first.
        String response = reqBakColation.readContentFromGet(
                ApiUtil.formatUrl(getActivity(), R.string.get_my_friend, page, level), getActivity());
        // Same empty-response and parse-error handling as getMyFriend, posting to
        // myDoFriendHandler instead.
        if (response == null || response.equalsIgnoreCase("")) {
            Message m = myDoFriendHandler.obtainMessage(120);
            myDoFriendHandler.sendMessage(m);
        } else {
            try {
                List<FriendInfo> friends = new ArrayList<FriendInfo>();
                JSONObject jo = new JSONObject(response);
                JSONArray ja = jo.getJSONArray("body");
                for (int i = 0; i < ja.length(); i++) {
                    FriendInfo info = new FriendInfo();
                    info.setid(ja.getJSONObject(i).getInt("userId"));
                    info.setnickName(ja.getJSONObject(i).getString("nickName"));
                    info.setpersonal_words(ja.getJSONObject(i).getString("personal_words"));
                    info.setavator(ja.getJSONObject(i).getString("avator"));
                    info.setdegree(ja.getJSONObject(i).getInt("degree"));
                    info.setmarkName(ja.getJSONObject(i).getString("markName"));
                    friends.add(info);
                }
                Message m = myDoFriendHandler.obtainMessage(110, friends);
                myDoFriendHandler.sendMessage(m);

            } catch (JSONException e) {
                e.printStackTrace();
                Message m = myDoFriendHandler.obtainMessage(120);
                myDoFriendHandler.sendMessage(m);
            }
        }
    }

    class getMyDoFriendThread implements Runnable {
        @Override
        public void run() {
            getMyDoFriend(page, level);
        }
    }

    /**
     * Appends to listSearchFriend, so a response adds to whatever is left in the list when it
     * arrives.
     */
    Handler myDoFriendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (110 == msg.what) {
                listSearchFriend.addAll((List<FriendInfo>) msg.obj);
                createSearchResultList();
            } else if (120 == msg.what) {
                dataLoadErr();
                UIUtil.toastShow(getActivity(), "解析失败");
            }
            listView.stopRefresh();
            listView.stopLoadMore();
            progressDialog.dismiss();
        }
    };

    /**
     * 没有数据
     */
    private void noData() {
        // Shows the no-data text in place of the list; the text also acts as a retry button
        // through viewClick.
        tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText(R.string.tv_no_data);
        listView.setVisibility(View.GONE);
    }

    private void dataLoadErr() {
        // Same layout as noData but with the load-error text, used for what 120 from any of the
        // three requests.
        tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText(R.string.tv_load_err);
        listView.setVisibility(View.GONE);
    }

    /** 刷新加载模块 */
    @Override
    public void onRefresh() {
        // The reload runs one second after the pull, on mHandler, and always goes back to page 1.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                if (level == 0) {
                    MainActivity.listMyFriend.clear();
                    requestMyFriend();
                } else {
                    listSearchFriend.clear();
                    requestMyDoFriend();
                }
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Advances a page only while page is below totalPage. Example: page 2 and
                // totalPage 3 gives a request for page 3 with the list cleared first, so the new
                // page replaces the shown rows. Otherwise it shows the last-page toast and stops
                // the footer.
                if (page < totalPage) {
                    page++;
                    if (level == 0) {
                        MainActivity.listMyFriend.clear();
                        requestMyFriend();
                    } else {
                        listSearchFriend.clear();
                        requestMyDoFriend();
                    }
                } else {
                    UIUtil.toastShow(getActivity(), getActivity().getString(R.string.refresh_listview_footer_last_page));
                    listView.stopLoadMore();
                }
            }
        }, 1000);
    }

    private void onLoad() {
        // Stamps the list header with the time from Common.getTimeString; called only after a new
        // adapter is set.
        listView.setRefreshTime(Common.getTimeString());
    }

    private boolean isOK() {
        // The keyword counts as empty when StringUtil.trimSpace leaves an empty string.
        if (StringUtil.trimSpace(etFind.getText().toString()).equals("")) {
            UIUtil.toastShow(getActivity(), "请输入搜索关键字");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 调用好友搜索接口
     */
    public void requestSearchFriend() {
        // Shows the dialog, then clears the old results and notifies the adapter before the worker
        // starts.
        progressDialog.show();
        listSearchFriend.clear();
        notifyCleared();
        TaskUtil.submit(new getSearchFriendThread());
    }

    /**
     * 进行接口调用进行搜索
     */
    private void getSearchFriend() {
        String response = reqBakColation.readContentFromGet(
                ApiUtil.formatUrl(getActivity(), R.string.get_search_friend, StringUtil.urlEncode(etFind.getText().toString())), getActivity());
        if (response == null || response.equalsIgnoreCase("")) {
            Message m = searchFriendHandler.obtainMessage(120);
            searchFriendHandler.sendMessage(m);
        } else {
            try {
                List<FriendInfo> friends = new ArrayList<FriendInfo>();
                JSONObject jo = new JSONObject(response);
                JSONArray ja = jo.getJSONArray("body");
                for (int i = 0; i < ja.length(); i++) {
                    FriendInfo info = new FriendInfo();
                    info.setid(ja.getJSONObject(i).getInt("userId"));
                    info.setnickName(ja.getJSONObject(i).getString("nickName"));
                    info.setpersonal_words(ja.getJSONObject(i).getString("personal_words"));
                    info.setavator(ja.getJSONObject(i).getString("avator"));
                    // Search entries set mobile to an empty string and parse neither degree nor
                    // markName, unlike the two friend requests.
                    info.setmobile("");
                    friends.add(info);
                }

                Message m = searchFriendHandler.obtainMessage(110, friends);
                searchFriendHandler.sendMessage(m);
            } catch (JSONException e) {
                e.printStackTrace();
                Message m = searchFriendHandler.obtainMessage(120);
                searchFriendHandler.sendMessage(m);
            }
        }
    }

    class getSearchFriendThread implements Runnable {
        @Override
        public void run() {
            getSearchFriend();
        }
    }

    /**
     * Works like myDoFriendHandler, but requestSearchFriend clears the list before each search, so
     * results are not mixed.
     */
    Handler searchFriendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (110 == msg.what) {
                listSearchFriend.addAll((List<FriendInfo>) msg.obj);
                createSearchResultList();
            } else if (120 == msg.what) {
                dataLoadErr();
                UIUtil.toastShow(getActivity(), "解析失败");
            }
            listView.stopRefresh();
            listView.stopLoadMore();
            progressDialog.dismiss();
        }
    };

    /** Callers clear a list before a request; the list view must hear of it before its next layout. */
    private void notifyCleared() {
        // Before the first successful load there is no adapter, so nothing is notified.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
