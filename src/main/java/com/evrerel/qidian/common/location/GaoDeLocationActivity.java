/*
 * Lets the user pick a place on an AMap 2D map and hands it back to the calling activity as a
 * result. A location client sends fixes to the map's my-location layer. When a camera move that
 * did not start from a list tap finishes on a new centre, that point is reverse-geocoded. Its
 * address goes first in the nearby list, and points of interest within 1000 metres are appended
 * after it. Tapping a row selects it and pans the map. A toolbar search box runs keyword searches
 * into a second list. The send item returns the chosen item's fields directly. The screenshot
 * callback instead saves and uploads a scaled PNG and returns a JSON record.
 */
package com.evrerel.qidian.common.location;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.common.utils.KeyBoardUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.NetUtil;
import com.evrerel.qidian.common.utils.app.UploadFileAsync;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class GaoDeLocationActivity extends BaseEventActivity implements LocationSource,
        AMapLocationListener, AMap.OnMapScreenShotListener, View.OnClickListener, LocationAdapter.MyLocationClickListener{
    /**
     * Keys of the result Bundle built by onConfirmClick and UpLoadAsync. BACK_FUNC and BACK_ID are
     * also the extras read from the starting Intent, which are copied into the result unchanged.
     */
    public final static String TITLE = "title";
    public final static String ADDRESS = "address";
    public final static String LATITUDE = "latitude";
    public final static String LONGITUDE = "longitude";
    public final static String BACK_FUNC = "bak_func";
    public final static String BACK_ID = "back_id";
    public static final String IMAGE_PATH = "imagePath";
    public static int REQUEST_TO_SEND_LOCATION = 2323;
    /**
     * Message codes handled by mHandler: START_REFRESH shows the progress bar, STOP_REFRESH hides
     * it, and SEND_LOCATION_FAILED shows a toast and closes the loading dialog.
     */
    public final static int START_REFRESH = 1;
    public final static int STOP_REFRESH = 2;
    public final static int SEND_LOCATION_FAILED = 3;

    private AMap aMap;
    private MapView mapView;
    private LocationAdapter mLocationAdapter;
    private LocationAdapter mSearchResultAdapter;
    /**
     * Rows of the nearby list. When a lookup succeeds, index 0 is the reverse-geocoded centre,
     * followed by up to 20 POIs from the around search. The adapter holds this list by reference,
     * so every change must be followed by notifyDataSetChanged.
     */
    private List<LocationItem> mLocationItems = new ArrayList<LocationItem>();
    /**
     * Rows of the keyword list. It is cleared whenever any POI search returns, around searches
     * included.
     */
    private List<LocationItem> mSearchResults = new ArrayList<LocationItem>();
    /**
     * Set by the map in activate and cleared in deactivate. Fixes reach the blue-dot layer only
     * while it is non-null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * onItemClick also sets this. onCameraChangeFinish compares each new target with it, so
     * finishing on the same centre starts no new lookup.
     */
    private LatLng formerLatLng = null; //定位后返回的数据，以该数据展示底部的poi搜索
    private Marker marker;
    /**
     * Set just before animateCamera in onItemClick and cleared when that move finishes. During
     * such a pan the marker is not dragged along, and no reverse lookup replaces the list.
     */
    private boolean isUserClick = false;//由于用户点击产生的地图移动
    private boolean isFirstGetLocation = true; //是不是第一次定位，定位之后执行zoomTo操作

    private Dialog loadingDialog;
    private ProgressDialog progDialog = null;
    private EditText mSearchEt;
    private ImageButton mClearBtn;

    /**
     * Index in mLocationItems of the selected row. It is -1 until the first successful reverse
     * lookup, which sets it to 0, the centre-address row.
     */
    private int formerCheckedIndex = -1;

    private View searchview;
    private boolean isShowSearchView = false;
    private NetBroadcastReceiver netBroadcastReceiver;
    private RelativeLayout searchResultView;
    /**
     * City of the latest successful fix, used as the city for keyword searches.
     */
    private String currentCity = "";

    private GeocodeSearch geocodeSearch;
    /**
     * Starts false, so the first success can recentre on formerLatLng. After a success, a failure
     * toast appears once until the next success.
     */
    private boolean lastLocationResult = false; //上一次定位是否成功
    private ProgressBar progressBar;

    private RecyclerView locationRecyclerview;
    private RecyclerView searchResultRecyclerView;
    private View emptyView;

    /**
     * Item that send returns: either the centre address after each successful lookup or the row
     * last tapped. While it is null, sending is refused.
     */
    private LocationItem currentLocationItem;

    /**
     * Created as the activity is constructed, so it uses that thread's looper. Map and search
     * callbacks post to it to toggle the progress bar or report a failed send.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_REFRESH:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case STOP_REFRESH:
                    progressBar.setVisibility(View.GONE);
                    break;
                case SEND_LOCATION_FAILED:
                    Toast.makeText(GaoDeLocationActivity.this, "发送地理位置失败！", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    break;
            }
        }
    };
    /**
     * Most recent POI search. Each locationSearch call replaces it, and deactivate detaches its
     * listener.
     */
    PoiSearch poiSearch = null;

    /**
     * Starts the picker without requesting a result, so the chosen location is not delivered back
     * to the caller.
     */
    public static void showActivity(Context context) {
        Intent intent = new Intent(context, GaoDeLocationActivity.class);
        context.startActivity(intent);
    }

    /**
     * The context is cast to Activity to start for a result. No back extras are set, so BACK_FUNC
     * and BACK_ID come back as null.
     */
    public static void showActivityForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, GaoDeLocationActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Stores backFunc and backId in the Intent. Both are copied unchanged into whichever result
     * Bundle is built.
     */
    public static void showActivityForResult(Context context, int requestCode, String backFunc, String backId) {
        Intent intent = new Intent(context, GaoDeLocationActivity.class);
        intent.putExtra(BACK_FUNC, backFunc);
        intent.putExtra(BACK_ID, backId);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * List modes for LocationAdapter and locationSearch. AROUND_SEARCH bounds POIs to 1000 metres
     * round a point and fills the nearby list. KEY_SEARCH searches by keyword within a city and
     * fills the search list.
     */
    public static final int AROUND_SEARCH = 2;
    public static final int KEY_SEARCH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locationsource);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_location_send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_location_search:
                showSearchView();
                break;
            case R.id.action_location_send:
                onConfirmClick();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        setTitle("位置");
        // The toolbar back arrow closes the search bar when it is open; otherwise it leaves the
        // activity.
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowSearchView) {
                    dismissSearchView();
                } else {
                    finish();
                }
            }
        });
        loadingDialog = DialogFactory.getLoadingDialog(this, "正在上传位置...");
        progDialog = new ProgressDialog(this);
        progressBar = (ProgressBar) findViewById(R.id.location_pb);
        //toolbar
        searchview = View.inflate(this, R.layout.toolbar_search_view, null);
        mSearchEt = (EditText) searchview.findViewById(R.id.search_et);
        mSearchEt.setHint("搜索位置");
        mClearBtn = (ImageButton) searchview.findViewById(R.id.clear_btn);
        searchResultView = (RelativeLayout) findViewById(R.id.search_result_view_ll);
        emptyView = findViewById(R.id.location_search_empty);
        geocodeSearch = new GeocodeSearch(this);
        //地理位置
        locationRecyclerview = (RecyclerView) findViewById(R.id.locations_rv);
        searchResultRecyclerView = (RecyclerView) findViewById(R.id.locations_search_result_rv);
        // Taps on nearby rows come back to onItemClick in this activity. The keyword list gets its
        // own listener below.
        mLocationAdapter = new LocationAdapter(this, mLocationItems, AROUND_SEARCH);
        mLocationAdapter.setListener(this);
        locationRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        locationRecyclerview.setItemAnimator(new DefaultItemAnimator());
        locationRecyclerview.setAdapter(mLocationAdapter);

        mSearchResultAdapter = new LocationAdapter(this, mSearchResults, KEY_SEARCH);
        // A search result tap only moves the map centre and closes the search bar. The camera
        // finish that follows reverse-geocodes the new point and rebuilds the nearby list. So the
        // item selected afterwards is the looked-up address, not the tapped search row.
        mSearchResultAdapter.setListener(new LocationAdapter.MyLocationClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    // The size check skips positions the list no longer holds. This matters
                    // because any returning POI search clears it.
                    if (mSearchResults != null && mSearchResults.size() > position) {
                        LocationItem temp = mSearchResults.get(position);
                        LatLng target = new LatLng(temp.getLatitude(), temp.getLongitude());
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(target));
                        onBackPressed();

                    }
                } catch (Exception e) {}
            }
        });
        searchResultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchResultRecyclerView.setItemAnimator(new DefaultItemAnimator());
        searchResultRecyclerView.setAdapter(mSearchResultAdapter);

        setUpMap();

        // Every edit starts a new keyword search, including clearing the text, which
        // dismissSearchView and the clear button both do. Whichever result returns last fills the
        // list.
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box holds text.
                if (s.length() > 0) {
                    mClearBtn.setVisibility(View.VISIBLE);
                } else {
                    mClearBtn.setVisibility(View.GONE);
                }
                wantToSearch(s.toString());
            }
        });
        mClearBtn.setOnClickListener(this);
    }

    /**
     * Uses formerLatLng once a finished camera move or a list tap has set it; a keyword search
     * has no bound, so the point is not needed before then.
     * currentCity is empty until the first successful fix.
     */
    private void wantToSearch(String searchContent) {
        double lat = formerLatLng != null ? formerLatLng.latitude : 0;
        double lng = formerLatLng != null ? formerLatLng.longitude : 0;
        locationSearch(lat, lng, searchContent, "", currentCity, KEY_SEARCH);
    }

    /**
     * Hides both menu items, attaches the search bar to the toolbar, focuses it, opens the
     * keyboard and shows the result panel. isShowSearchView then routes back presses to
     * dismissSearchView. Any exception is printed and stops the remaining steps.
     */
    private void showSearchView() {
        try {
            getToolbar().getMenu().findItem(R.id.action_location_send).setVisible(false);
            getToolbar().getMenu().findItem(R.id.action_location_search).setVisible(false);
            getToolbar().addView(searchview);
            isShowSearchView = true;
            mSearchEt.requestFocus();
            KeyBoardUtil.openKeybord(mSearchEt, this);
            searchResultView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses showSearchView. Clearing the text fires the watcher, which starts one more search
     * with an empty key.
     */
    private void dismissSearchView() {
        getToolbar().getMenu().findItem(R.id.action_location_send).setVisible(true);
        getToolbar().getMenu().findItem(R.id.action_location_search).setVisible(true);
        mSearchEt.setText("");
        mSearchEt.clearFocus();
        KeyBoardUtil.closeKeybord(mSearchEt, this);

        searchview.clearFocus();
        getToolbar().removeView(searchview);
        isShowSearchView = false;
        searchResultView.setVisibility(View.GONE);
    }

    private void showWaitingDialog() {
    }

    private void dismissWaitingDialog() {

    }

    private void disableSendBtn() {}

    private void enableSendBtn() {}

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // One marker is added with no position; the camera listener keeps it at the map centre.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.msg_location));
        marker = aMap.addMarker(markerOptions);
        // Registering this activity as the location source makes the map call activate and
        // deactivate.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationRotateAngle(0);
        // onCameraChange runs repeatedly during a move. It shows the spinner and keeps the marker
        // under the centre, except during a list-tap pan, where the marker is placed only at the
        // end.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                mHandler.sendEmptyMessage(START_REFRESH);
                if (!isUserClick) {
                    marker.setPosition(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude));
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                MyLogger.getLogger().d("onCameraChangeFinish:" + cameraPosition.toString());
                enableSendBtn();
                // A list-tap pan ends here. Its row is already selected, so the marker is placed
                // and the spinner stopped without a lookup.
                if (isUserClick) {
                    isUserClick = false;
                    marker.setPosition(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude));
                    mHandler.sendEmptyMessage(STOP_REFRESH);
                } else {
                    // equals is called on the new target, so a null formerLatLng just compares
                    // unequal and the first finish always looks up. For example, a first finish at
                    // (31.2, 121.4) clears the list and geocodes that point. A later finish at
                    // exactly that point does nothing.
                    if (!cameraPosition.target.equals(formerLatLng)) {
                        mLocationItems.clear();
                        mLocationAdapter.notifyDataSetChanged();
                        getAddress(cameraPosition.target);
                        formerLatLng = cameraPosition.target;
                    }
                }
            }
        });
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null &&
                    aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                if (isFirstGetLocation) {
                    // Zoom level 15 is applied only on the first successful fix.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                    isFirstGetLocation = false;
                }
                currentCity = aMapLocation.getCity();
                // Moves the map back to the last chosen centre when fixes resume after a failure.
                // It also does this on the first success if a centre is already known.
                if (!lastLocationResult && formerLatLng != null) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(formerLatLng));
                }
                lastLocationResult = true;
            } else {
                String errText = "定位失败," + aMapLocation.getErrorInfo();
                if (lastLocationResult) {
                    lastLocationResult = false;
                    Toast.makeText(this, errText, Toast.LENGTH_SHORT).show();
                }
                MyLogger.getLogger().e("AmapErr" + errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(2000);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            // 按设定的间隔持续定位，在deactivate()中停止
            mLocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        // The client is stopped before onDestroy and then dropped, since a destroyed client is not
        // used again.
        if (mLocationClient != null) {
            mLocationClient.stopAssistantLocation();
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        if (poiSearch != null) {
            poiSearch.setOnPoiSearchListener(null);
        }
        mLocationClient = null;
    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        if (netBroadcastReceiver == null) {
            netBroadcastReceiver = new NetBroadcastReceiver();
            registerReceiver(netBroadcastReceiver, new IntentFilter(NetBroadcastReceiver.NET_CHANGE_ACTION));
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        // Location stops whenever the screen leaves the foreground.
        super.onPause();
        mapView.onPause();
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        // The geocoder listener is detached first, so a lookup still in flight does not call back
        // into this activity.
        geocodeSearch.setOnGeocodeSearchListener(null);
        super.onDestroy();
        mapView.onDestroy();

        if (netBroadcastReceiver != null) {
            unregisterReceiver(netBroadcastReceiver);
        }

    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        MyLogger.getLogger().d("original:" + bitmap.getByteCount());
        try {
            if (lastLocationResult && currentLocationItem != null) {
                String filePath = createLocationPic(bitmap);
                new UpLoadAsync(filePath).execute();

            } else {
                // 定位不成功，不让发送
                Toast.makeText(this, "定位失败,无法获取到当前地理位置!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            MyLogger.getLogger().e("onMapScreenShot Exception :" + e.getMessage());
        }
    }

    /**
     * Reverse-geocodes latLng, then chains an around search for the nearby rows. The shared
     * geocoder's listener is replaced on every call. The new listener captures this call's latLng,
     * which becomes the centre row's coordinates.
     */
    public void getAddress(final LatLng latLng) {
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            /**
             * 根据经纬度反查地理位置的方法的回调函数
             * @param result 经纬度反查地理位置回调函数返回的结果类
             * @param rCode 返回码，1000表示成功
             */
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    // On success the centre row is added as selected. Both callers clear the list
                    // first, so it lands at index 0, and it becomes the item to send. The spinner
                    // stays on until the chained around search returns. On any failure the spinner
                    // stops and a toast is shown.
                    if (rCode == 1000) {
                        if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                            formerCheckedIndex = 0;
                            LocationItem item = new LocationItem();
                            item.setSelected(true);
                            item.longitude = latLng.longitude;
                            item.latitude = latLng.latitude;
                            String province = result.getRegeocodeAddress().getProvince();
                            String city = result.getRegeocodeAddress().getCity();
                            String address = result.getRegeocodeAddress().getFormatAddress();
                            // The title is the formatted address without its leading province and
                            // city. For example, province "P", city "C" and address "PC Road 5"
                            // give title " Road 5". If the address does not start with them, the
                            // title stays null, while the subtitle still holds the full address.
                            if (address.startsWith(province+city)) {
                                item.title = address.replaceFirst(province+city, "");
                            }
                            item.subTitle = result.getRegeocodeAddress().getFormatAddress();
                            mLocationItems.add(item);
                            currentLocationItem = item;
                            // The city code limits the around search to this city, and the
                            // 1000-metre bound is centred on the same point.
                            locationSearch(latLng.latitude, latLng.longitude, "", "", result.getRegeocodeAddress().getCityCode(), AROUND_SEARCH);
                        } else {
                            mHandler.sendEmptyMessage(STOP_REFRESH);
                            Toast.makeText(GaoDeLocationActivity.this, "搜索失败! ", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mHandler.sendEmptyMessage(STOP_REFRESH);
                        Toast.makeText(GaoDeLocationActivity.this, "无法获取你的位置信息，请保持网络畅通,确保定位服务已经开启！", Toast.LENGTH_SHORT).show();
                    }

            }

            /**
             * 地理编码查询回调
             */
            @Override
            public void onGeocodeSearched(GeocodeResult result, int i) {
            }
        });

        // 200 is the search radius in metres. "autonavi" marks the point as being in AMap
        // coordinates.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Runs one asynchronous POI search for page 0, with up to 20 results. AROUND_SEARCH adds a
     * 1000-metre bound round (lat, lng) and appends results after the centre row. KEY_SEARCH sets
     * no bound, so lat and lng go unused, and it fills mSearchResults instead.
     */
    private void locationSearch(double lat, double lng, final String key, String type, String cityCode, final int searchType) {

        PoiSearch.Query query = new PoiSearch.Query(key, type, cityCode);
        query.setPageSize(20);  //最多20个
        query.setPageNum(0);
        poiSearch = new PoiSearch(this, query);
        if (searchType == AROUND_SEARCH) {
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 1000));//1000米
        }
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // This clear runs for both modes, so a returning around search also empties any
                // keyword results on screen.
                mSearchResults.clear();
                LocationItem temp;
                MyLogger.getLogger().d("onPoiSearched" + i + ",poiSearch == null ?" + (poiResult == null));
                if (poiResult != null && poiResult.getPois() != null) {
                    ArrayList<PoiItem> pois = poiResult.getPois();
                    for (PoiItem item : pois) {
                        temp = new LocationItem();
                        temp.setSelected(false);
                        temp.setLatitude(item.getLatLonPoint().getLatitude());
                        temp.setLongitude(item.getLatLonPoint().getLongitude());
                        temp.setTitle(item.getTitle());
                        // When a POI's snippet is empty, its title is used as the subtitle.
                        String subTitle = item.getSnippet();
                        if (TextUtils.isEmpty(subTitle)) {
                            subTitle = item.getTitle();
                        }
                        temp.setSubTitle(subTitle);
                        if (searchType == AROUND_SEARCH) {
                            mLocationItems.add(temp);
                        } else if (searchType == KEY_SEARCH) {
                            mSearchResults.add(temp);
                        }
                    }
                    if (searchType == AROUND_SEARCH) {
                        mLocationAdapter.notifyDataSetChanged();
                    } else if (searchType == KEY_SEARCH) {
                        // The adapter receives the key this result was searched with, before it
                        // refreshes.
                        mSearchResultAdapter.setKey(key);
                        // The empty view shows when a keyword search returns no POIs, and also
                        // when the result is null.
                        if (mSearchResults.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else  {
                            emptyView.setVisibility(View.GONE);
                        }
                        mSearchResultAdapter.notifyDataSetChanged();
                    }
                } else {
                    // When an around search fails, the nearby list keeps only the centre row added
                    // by getAddress, which stays selected.
                    if (searchType == AROUND_SEARCH) {
                        mLocationAdapter.notifyDataSetChanged();
                        Toast.makeText(GaoDeLocationActivity.this, "周边位置搜索失败!", Toast.LENGTH_SHORT).show();
                    } else if (searchType == KEY_SEARCH) {
                        emptyView.setVisibility(View.VISIBLE);
                        mSearchResultAdapter.notifyDataSetChanged();
                    }
                }
                // The spinner stops after every POI result, success or not. For a lookup, this
                // ends the sequence that onCameraChange started.
                mHandler.sendEmptyMessage(STOP_REFRESH);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                //单个poi查询回调方法
            }
        });
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_btn:
                mSearchEt.setText("");
                break;
        }
    }

    class NetBroadcastReceiver extends BroadcastReceiver {

        /**
         * Connectivity broadcast. When the network comes back, the address of the last centre is
         * looked up again, which rebuilds the list with it and its POIs.
         */
        public static final String NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

        @Override
        public void onReceive(Context context, Intent intent) {
            // When NetUtil.getNetworkState returns true and a centre is known, the list is rebuilt
            // from a fresh lookup. With no centre yet, nothing is looked up. Each broadcast for
            // which it returns false shows a toast.
            if (intent.getAction().equals(NET_CHANGE_ACTION)) {
                if (NetUtil.getNetworkState(GaoDeLocationActivity.this)) {
                    if (formerLatLng != null) {
                        mLocationItems.clear();
                        mLocationAdapter.notifyDataSetChanged();
                        getAddress(formerLatLng);
                    }
                } else {
                    Toast.makeText(GaoDeLocationActivity.this, "网络异常，请检查网络连接！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Encodes the screenshot as PNG and decodes it back at a power-of-two reduction with no side
     * over 540 pixels. It writes that bitmap as a new PNG under FileUtil.MTC_SAVE_PATH, named by
     * the current time to the second. Returns the absolute path, or null if the file cannot be
     * opened.
     */
    private String createLocationPic(Bitmap screenshot) {
        //图片直接发送的质量
        int quality_location_send_origin = 100;
        //本地保存的质量
        int quality_location_save_to_local = 100;
        //缩放后图片的最大边长
        int MAX_LENGTH = 540;
        String path = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value here and in the second compress.
        screenshot.compress(Bitmap.CompressFormat.PNG, quality_location_send_origin, baos);
        Bitmap smallBitmap = getBitmapByBytes(baos.toByteArray(), MAX_LENGTH);
        try {
            baos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        MyLogger.getLogger().d("after:" + smallBitmap.getByteCount());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String filePath = FileUtil.MTC_SAVE_PATH;
        File folder = new File(filePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            // The name has fourteen digits down to the second. Two saves in the same second share
            // one name, and the later one overwrites the file.
            File file = new File(filePath, sdf.format(new Date()) + ".png");
            if (!file.exists()) {
                file.createNewFile();
            }
            path = file.getAbsolutePath();
            fos = new FileOutputStream(file);
            smallBitmap.compress(Bitmap.CompressFormat.PNG, quality_location_save_to_local, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * The first decode reads only the size. The loop then doubles the sample size until both sides
     * fit maxLength, and the second decode uses it. For example, 1080x1920 with 540 tries 1
     * (1920), 2 (960), then 4 (270x480). Because the steps are powers of two, the result can land
     * well under the limit: a width of 1100 becomes 275.
     */
    public static Bitmap getBitmapByBytes(byte[] bitmapBytes, int maxLength) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, opt);
        int scale = 1;
        int height = opt.outHeight;
        int width = opt.outWidth;
        while (height/scale > maxLength || width/scale > maxLength) {
            scale *= 2;
        }
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = scale;
        bm = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, opt);
        return bm;
    }

    @Override
    public void onItemClick(int position) {
        if (formerCheckedIndex == position) {
            return;
        } else {
            LocationItem temp = mLocationItems.get(position);
            mLocationItems.get(formerCheckedIndex).setSelected(false);
            temp.setSelected(true);
            formerCheckedIndex = position;
            currentLocationItem = temp;
            formerLatLng = new LatLng(temp.getLatitude(), temp.getLongitude());
            mLocationAdapter.notifyDataSetChanged();
            isUserClick = true;
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(formerLatLng));
        }
    }

    @Override
    public void onBackPressed() {
        if (isShowSearchView) {
            isShowSearchView = false;
            dismissSearchView();
            searchResultView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Uploads the saved map image in the background and builds the JSON record. onPostExecute runs
     * on the main thread and finishes the activity when a record was built.
     */
    public class UpLoadAsync extends AsyncTask<Void, Void, String> {
        String filePath;
        public UpLoadAsync(String filePath) {
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseString = null;
            try {
                // BitmapUtil compresses the file again before the upload. A 200 status with a JSON
                // body holding original_link yields the record.
                File itemFile = BitmapUtil.getCompressFile(filePath, null);
                //上传图片至服务器
                UploadFileAsync.ResponseHandler handler = UploadFileAsync.post("/rest/uploadservices/upload", itemFile, null);
                if (handler.statusCode == 200) {
                    // The record takes the form {"url": link, "latitude": 31.2, "longitude":
                    // 121.4, "title": ..., "subtitle": ...}. Any other status is logged, and the
                    // result stays null.
                    JSONObject fileObject = JSON.parseObject(handler.responseString);
                    org.json.JSONObject json = new org.json.JSONObject();
                    json.put("url", fileObject.getString("original_link"));
                    json.put("latitude", currentLocationItem.getLatitude());
                    json.put("longitude", currentLocationItem.getLongitude());
                    json.put("title", currentLocationItem.getTitle());
                    json.put("subtitle", currentLocationItem.getSubTitle());
                    responseString = json.toString();
                } else{
                    MyLogger.getLogger().e("statusCode:" + handler.statusCode + "," + handler.responseString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String responseString) {
            // dismissDialog closes progDialog. The loading dialog is closed on the success branch
            // below or by the failure message.
            dismissDialog();
            if (TextUtils.isEmpty(responseString)) {
                mHandler.sendEmptyMessage(SEND_LOCATION_FAILED);
            } else {
                Intent resultIntent = new Intent();
                Bundle dataBundle = new Bundle();
                dataBundle.putString(TITLE, currentLocationItem.getTitle());
                dataBundle.putString(ADDRESS, currentLocationItem.getSubTitle());
                dataBundle.putString(IMAGE_PATH, filePath);
                dataBundle.putDouble(LATITUDE, currentLocationItem.getLatitude());
                dataBundle.putDouble(LONGITUDE, currentLocationItem.getLongitude());
                dataBundle.putString("content", responseString);
                dataBundle.putString(BACK_FUNC, getIntent().getStringExtra(BACK_FUNC));
                dataBundle.putString(BACK_ID, getIntent().getStringExtra(BACK_ID));
                resultIntent.putExtras(dataBundle);
                setResult(RESULT_OK, resultIntent);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                finish();
            }
        }
    }

    /**
     * Recreates the loading dialog only if it does not exist; init normally creates it first.
     */
    public void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogFactory.getLoadingDialog(this, "正在上传位置...");
        }
        loadingDialog.show();

    }

    public void dismissDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }

    }

    /**
     * Returns the chosen item's title, address and coordinates straight away, with no screenshot,
     * upload or "content" entry; back_func and back_id are echoed as on the upload path.
     */
    private void onConfirmClick() {
        // currentLocationItem is set only by a successful reverse lookup or a row tap, so null
        // means nothing has been chosen yet.
        if (currentLocationItem == null) {
            // 尚未获取到位置时不能发送
            Toast.makeText(this, "定位失败,无法获取到当前地理位置!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent resultIntent = new Intent();
        Bundle dataBundle = new Bundle();
        dataBundle.putString(TITLE, currentLocationItem.getTitle());
        dataBundle.putString(ADDRESS, currentLocationItem.getSubTitle());
        dataBundle.putDouble(LATITUDE, currentLocationItem.getLatitude());
        dataBundle.putDouble(LONGITUDE, currentLocationItem.getLongitude());
        dataBundle.putString(BACK_FUNC, getIntent().getStringExtra(BACK_FUNC));
        dataBundle.putString(BACK_ID, getIntent().getStringExtra(BACK_ID));
        resultIntent.putExtras(dataBundle);
        setResult(RESULT_OK, resultIntent);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        finish();
    }

    /**
     * Row model shared by both lists. Title and subtitle are for display, the coordinates drive
     * camera moves and the result, and the selected flag marks the chosen nearby row. The fields
     * are package-visible, and getAddress writes some of them directly.
     */
    class LocationItem {
        String title;
        String subTitle;
        double latitude;
        double longitude;
        boolean selected;

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
