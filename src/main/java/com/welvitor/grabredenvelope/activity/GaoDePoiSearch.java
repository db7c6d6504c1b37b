/*
 * Lists places near the device. It gets a single fix from the AMap location client and stores
 * latitude, longitude and city code in static fields of MainActivity. It then runs a paged AMap
 * POI search over a fixed set of categories within 1000 metres of that point. onCreate calls
 * onRefresh, which after one second resets page and list and calls searchNear. When no city code
 * is stored, searchNear starts location instead, and the location listener calls searchNear once a
 * fix arrives. onPoiSearched appends each page to list for AddressListAdapter, and load-more
 * raises page and searches again.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.adapter.AddressListAdapter;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德poi搜索
 *
 */
public class GaoDePoiSearch extends Activity implements PoiSearch.OnPoiSearchListener, RefreshListView.IRefreshListViewListener {

    // 标题栏控件
    private LinearLayout btnBack;
    private TextView tvTitle;

    private RefreshListView listView;
    private AddressListAdapter adapter; // 适配器
    /**
     * Grows across pages. The adapter is given this same list, so later pages only need a notify.
     */
    private List<PoiItem> list = new ArrayList<PoiItem>(); // 搜索结果
    private TextView tvNoData; // 数据为空时的提示

    /**
     * Replaced on every search; onPoiSearched compares each result's query with it to ignore
     * replies to earlier searches.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiResult poiResult; // poi返回的结果
    private Handler mHandler; // 下拉加载更多处理器

    /**
     * 0 for the first page; refresh resets it to 0 and load-more adds 1. It is sent as the search
     * page number and decides in createList whether the adapter is rebuilt.
     */
    private int page; // 页码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dao_de_poi_search);

        initData();
        initTitleBar();
        initView();

        // The first load takes the same delayed refresh path, so searching starts about one second
        // after creation.
        onRefresh();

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
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
        btnBack.setOnClickListener(viewClick);
        tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
        tvTitle.setText("所在位置");
    }

    /**
     * 初始化View控件
     */
    private void initView() {
        listView = (RefreshListView) findViewById(R.id.gaoDePoiSearch_lv);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setRefreshListViewListener(this);

        tvNoData = (TextView) findViewById(R.id.gaoDePoiSearch_tvNoData);
        tvNoData.setOnClickListener(viewClick);
    }

    /**
     * 定位服务初始化
     */
    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationClient mLocationClient = null;
    /**
     * Error code 0 stores the position, discards the client and searches the current page. Any
     * other code discards the client and builds a new one through initLocation, so locating
     * repeats until it succeeds. A null location is ignored.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    // Static fields shared with MainActivity; later searchNear calls reuse them
                    // without locating again.
                    MainActivity.myLatitude = amapLocation.getLatitude();
                    MainActivity.myLongitude = amapLocation.getLongitude();
                    MainActivity.myCityCode = amapLocation.getCityCode();

                    // 停止定位
                    mLocationClient.stopLocation();
                    // The client is destroyed after each result; initLocation always builds a new
                    // one.
                    mLocationClient.onDestroy();

                    // 定位成功后进行搜索
                    searchNear(page);


                } else {
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();

                    initLocation(); // 重新定位
                }
            }
        }
    };

    /**
     * 重新定位
     */
    private void initLocation() {
        // 初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        // 初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // High-accuracy single fix with address information and mock locations refused; the
        // options are set on the client before startLocation.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true); // 设置是否需要显示地址信息
        mLocationOption.setOnceLocation(true); // 设置只定位一次
        mLocationOption.setWifiActiveScan(true); // 设置强制刷新WIFI
        mLocationOption.setMockEnable(false); // 设置不允许模拟位置
        mLocationOption.setInterval(2000); // 设置定位间隔,单位毫秒
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     * 搜索周围
     *
     * @param page
     */
    private void searchNear(int page) {
        // No stored city code means no fix yet, so locate first; the listener then calls
        // searchNear with the page field.
        if (MainActivity.myCityCode == null || MainActivity.myCityCode.equals("")) { // 如果获取不到城市编码则重新定位
            initLocation();
        } else { // 获取到城市编码正常搜索
            // Empty keyword with category names joined by |, limited to the stored city code.
            query = new PoiSearch.Query("", "汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施", MainActivity.myCityCode);
            query.setPageSize(10);// 设置每页最多返回多少条poiitem
            query.setPageNum(page);// 设置查询页码
            PoiSearch poiSearch = new PoiSearch(this, query);
            // Search area is a circle of 1000 metres around the stored position.
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(MainActivity.myLatitude, MainActivity.myLongitude), 1000)); // 设置以当前位置为中心的搜索区域
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();// 异步搜索
        }


    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only rCode 1000 (AMapException.CODE_AMAP_SUCCESS) is taken as success. Every branch falls
        // through to stop refresh and load-more.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {
                // A reply to an older query is dropped without a toast, though the indicators
                // below still stop.
                if (result.getQuery().equals(query)) {
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois(); // 取得当前页的poiitem数据
                    List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                    // Example: a page of 10 items appends all 10 and redraws. An empty page only
                    // shows a toast, so earlier rows stay and page keeps its raised value.
                    if (poiItems != null && poiItems.size() > 0) {
                        for (int i = 0; i < poiItems.size(); i++) {
                            list.add(poiItems.get(i));
                        }

                        createList();
                    } else if (suggestionCities != null && suggestionCities.size() > 0) {
                        UIUtil.toastShow(GaoDePoiSearch.this,"当前城市搜索不到数据");
                    } else {
                        UIUtil.toastShow(GaoDePoiSearch.this,"搜索不到数据");
                    }
                }
            } else {
                UIUtil.toastShow(GaoDePoiSearch.this,"搜索不到数据");
            }
        } else {
            UIUtil.toastShow(GaoDePoiSearch.this,"搜索失败");
        }
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * 创建列表
     */
    private void createList() {
        if (list != null && list.size() > 0) {
            tvNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // Page 0 builds a new adapter over list and stamps the refresh time; later pages only
            // notify, as the adapter already holds list.
            if (page > 0) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new AddressListAdapter(GaoDePoiSearch.this, list);
                listView.setAdapter(adapter);
                onLoad(); // 设置刷新时间
            }
        } else {
            noData();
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
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reset inside the delayed runnable, so the old rows stay visible during the
                // one-second wait.
                page = 0;
                list.clear();
                searchNear(page);
            }
        }, 1000);

    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Raised before searching; an empty or failed page does not lower it, so the next
                // load-more asks for the page after it.
                page += 1;
                searchNear(page);
            }
        }, 1000);
    }


}
