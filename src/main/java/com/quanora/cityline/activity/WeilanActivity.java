/*
 * Lets the user pick a pickup or drop-off point on a map, inside a fence polygon that the server
 * supplies for a shift and its start and end stations. When the map finishes loading, the camera
 * moves to the last known location, a marker is pinned at the screen center, and the fence is
 * requested. The returned polygon is drawn and registered with GeoFenceClient. Whenever the camera
 * settles, its target becomes selectedLatLng, is reverse geocoded into the search box, and enables
 * confirm only if it lies inside the polygon. A typed search geocodes a place and moves the camera
 * there, and confirm returns the point, the box text and the mode.
 */
package com.quanora.cityline.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.quanora.cityline.CitylineService;
import com.quanora.cityline.R;
import com.quanora.cityline.entity.WeilanInfo;
import com.quanora.cityline.entity.WeilanResult;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 在电子围栏内选择上下车点
 */
public class WeilanActivity extends RxBaseActivity {

    /**
     * Read from the "flag" extra; 0 selects the start station's fence and the boarding title, any
     * other value selects the end station's fence. It is also returned as "flag".
     */
    private int mode = 0;

    MapView mapView;

    AMap aMap;

    Button confirmButton;

    EditText searchEdit;

    ImageView refreshIcon;

    /**
     * Starts as an empty list and is replaced by the coordinate list for the current mode when the
     * fence response arrives.
     */
    private List<WeilanInfo> fenceInfos;

    private GeocodeSearch geocodeSearch;

    // 电子围栏相关
    List<LatLng> polygonPoints;
    private GeoFenceClient fenceClient = null;

    /**
     * Non-null only after a fence was drawn; the geocode failure paths use it to zoom back to the
     * fence bounds.
     */
    private LatLngBounds.Builder boundsBuilder;

    /**
     * 选中的地址
     */
    private LatLng selectedLatLng = null;

    /**
     * Together with shiftId, these ids are read from the "startId", "endId" and "banciId" extras,
     * default to 0, and are sent with the fence request.
     */
    private long startStationId;
    private long endStationId;
    private long shiftId;


    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(this::onBackClick);
        // The title depends on mode.
        cusToolbar.setTitle(mode == 0 ? "选择上车点" : "选择下车点");
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cityline_select_place_on_map;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mode = getIntent().getIntExtra("flag", 0);
        startStationId = getIntent().getLongExtra("startId", 0L);
        endStationId = getIntent().getLongExtra("endId", 0L);
        shiftId = getIntent().getLongExtra("banciId", 0L);

        mapView = findViewById(R.id.map_view);
        confirmButton = findViewById(R.id.confirm_button);
        searchEdit = findViewById(R.id.edit_search);
        refreshIcon = findViewById(R.id.ic_refresh);
        // MapView must receive onCreate with the saved state before getMap and any map setup.
        // onPause, onResume and onDestroy are forwarded below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        // setupMap only registers listeners; the geocoder and fence client are created right after
        // it, before any camera change can call reverseGeocode, which needs geocodeSearch.
        setupMap();

        // 设置逆地址编码
        setupGeocoder();
        // 电子围栏
        setupGeoFence();

        refreshIcon.setOnClickListener(this::onRefreshClick);

        fenceInfos = new ArrayList<>();

        // 搜索输入框处理
        setupSearchInput();

        // Confirm is clickable only while it is enabled, and the camera handler, the fence
        // broadcasts and search focus keep changing that state.
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onRefreshClick(View view) {
        moveToLastLocation();
    }

    private void onConfirmClick(View view) {
        Intent intent = new Intent();
        // The address is whatever the search box holds, either the latest reverse geocode text or
        // text the user typed afterwards.
        intent.putExtra("latLng", selectedLatLng);
        intent.putExtra("address", searchEdit.getText().toString());
        intent.putExtra("flag", mode);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void moveToLastLocation() {
        // Sets the selection at once and keeps the current zoom; when the animation settles, the
        // camera handler replaces the selection with the camera target.
        selectedLatLng = new LatLng(EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng,
                aMap.getCameraPosition().zoom));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in setupGeoFence, which runs during initViews, and
        // removes the fence that drawFence added.
        unregisterReceiver(fenceReceiver);
        fenceClient.removeGeoFence();
        mapView.onDestroy();
    }

    private void setupMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);
        // Pinch zoom scales around the map center, so the fixed center marker keeps pointing at
        // the camera target.
        aMap.getUiSettings().setGestureScaleByMapCenter(true);


        aMap.setOnMapLoadedListener(this::onMapLoaded);

        //状态改变监听
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Every time the camera settles, its target becomes the selection and an address
                // lookup starts. Confirm is enabled only when the target lies inside the fence
                // polygon, so never before the fence has loaded.
                selectedLatLng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                // 逆地址编码
                reverseGeocode(selectedLatLng);

                if (polygonPoints != null && isInsideFence(aMap, polygonPoints, cameraPosition.target)) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });

    }

    /**
     * 地图加载完成
     */
    private void onMapLoaded() {
        // 移动至最后一次定位的位置
        moveToLastLocation();

        // 在地图正中心添加一个标注
        addCenterMarker();

        // 加载围栏
        loadWeilanInfo();
    }

    /**
     * 在地图正中心添加一个标注
     */
    private void addCenterMarker() {
        LatLng target = aMap.getCameraPosition().target;
        // Converts the camera target to its screen pixel so the marker can be pinned there.
        Point p = aMap.getProjection().toScreenLocation(target);
        // The anchor places the bottom center of the icon on the point, so the pin's tip marks the
        // location.
        MarkerOptions markerOptions = new MarkerOptions().title("").anchor(0.5f, 1)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_cityline_pos));
        Marker marker = aMap.addMarker(markerOptions);
        // Pinning by pixels keeps the marker fixed on screen while the map moves under it, so it
        // always marks the camera target that becomes the selection.
        marker.setPositionByPixels(p.x,p.y);
    }


    /**
     * 加载围栏信息
     */
    private void loadWeilanInfo() {
        // Requested only after the map has loaded, so drawFence can add the polygon and move the
        // camera when the result arrives.
        rxManager.add(ApiClient.getInstance()
                .createApi(AppConfig.HOST, CitylineService.class)
                .getWeilaninfo(shiftId, startStationId, endStationId)
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<>(this, false, false, this::applyWeilanResult)));
    }

    private void applyWeilanResult(WeilanResult result) {
        if (mode == 0) {
            // Only the chosen station's coordinates are kept, and a pickup screen never draws the
            // drop-off fence.
            fenceInfos = result.startStationVo.coordinate;
        } else {
            fenceInfos = result.endStationVo.coordinate;
        }
        drawFence();
    }

    private void setupGeoFence() {
        // 初始化地理围栏
        fenceClient = new GeoFenceClient(getApplicationContext());

        IntentFilter filter = new IntentFilter();
        // The same action string is given to the filter and to createPendingIntent, so fence
        // broadcasts reach fenceReceiver; both must change together.
        filter.addAction("com.example.geofence.polygon");

        // The permission argument limits delivery to senders that hold the permission EmUtil
        // supplies.
        registerReceiver(fenceReceiver, filter, EmUtil.getBroadCastPermission(), null);

        fenceClient.createPendingIntent("com.example.geofence.polygon");
        // The listener does nothing; fence state changes are handled only through the broadcast.
        fenceClient.setGeoFenceListener(WeilanActivity::onFenceEvent);

        fenceClient.setActivateAction(1);
    }


    private static void onFenceEvent(List list, int event, String fenceId) {

    }

    private void drawFence() {
        // Fewer than three points cannot form a polygon, so only a toast appears, and
        // polygonPoints stays null, which keeps confirm disabled.
        if (fenceInfos == null || fenceInfos.size() < 3) {
            ToastUtil.showMessage(this, "围栏位置信息不足3个，添加电子围栏失败");
            return;
        }
        List<DPoint> dPointList = new ArrayList<>();
        boundsBuilder = new LatLngBounds.Builder();
        polygonPoints = new ArrayList<>();
        LatLng latLng;
        for (WeilanInfo info : fenceInfos) {
            latLng = new LatLng(info.latitude, info.longitude);
            // Each vertex is added to the bounds, to the fence client's point list and to the
            // drawn polygon, in server order.
            boundsBuilder.include(latLng);

            dPointList.add(new DPoint(info.latitude, info.longitude));
            polygonPoints.add(latLng);
        }
        // Registers the polygon with the fence client under a custom id; the client then reports
        // transitions through the broadcast set up in setupGeoFence.
        fenceClient.addGeoFence(dPointList, "v6_client");

        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.addAll(polygonPoints);
        // Stroke and fill use the same green, and the fill adds a 0x33 alpha so the map stays
        // visible beneath it.
        polygonOptions.strokeColor(Color.parseColor("#089A55"))
                .fillColor(Color.parseColor("#33089A55"))
                .strokeWidth(3);
        aMap.addPolygon(polygonOptions);

        // Fits every vertex with 100 px of padding; when this animation settles, the camera
        // handler rechecks the new target against the fence.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100));

    }

    /**
     * 电子围栏广播
     */
    private BroadcastReceiver fenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action or extras are ignored.
            if (action == null) {
                return;
            }

            if (action.equals("com.example.geofence.polygon")) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }

                int status = bundle.getInt("event");
                // Events 1 and 3 enable confirm while the selected point lies inside the fence,
                // events 2 and 4 disable it, and any other code leaves it unchanged.
                switch (status) {
                    case 1:
                        confirmButton.setEnabled(isInsideFence(aMap, polygonPoints, selectedLatLng));
                        break;
                    case 2:
                        confirmButton.setEnabled(false);
                        break;
                    case 3:
                        confirmButton.setEnabled(isInsideFence(aMap, polygonPoints, selectedLatLng));
                        break;
                    case 4:
                        confirmButton.setEnabled(false);
                        break;
                }


            }
        }
    };

    private void setupGeocoder() {
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // On an error code or a missing address, the search box keeps its current text.
                if (rCode != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                    return;
                }
                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                String recommendAddress = "";
                if (regeocodeAddress.getPois() != null && !regeocodeAddress.getPois().isEmpty()) {
                    // 取距离100米以内的第一个poi
                    for (PoiItem poiItem : regeocodeAddress.getPois()) {
                        // Takes the first POI in returned order that is closer than 100 m; if none
                        // qualifies, the formatted address is used.
                        if (poiItem.getDistance() < 100) {
                            recommendAddress = poiItem.getTitle();
                            break;
                        }
                    }

                }
                if (TextUtils.isEmpty(recommendAddress)) {
                    // Strips the administrative parts from the formatted address: if it reads
                    // province, city, district, township and then "No. 5 Road", only "No. 5 Road"
                    // is left.
                    recommendAddress = regeocodeAddress.getFormatAddress()
                            .replace(regeocodeAddress.getProvince(), "")
                            .replace(regeocodeAddress.getCity(), "")
                            .replace(regeocodeAddress.getDistrict(), "")
                            .replace(regeocodeAddress.getTownship(), "");
                }

                Log.e("tagTest", "查询经纬度对应详细地址：\n" + recommendAddress);

                searchEdit.setText(recommendAddress);
                // Setting the text does not start a search, since searches run only on the
                // keyboard search action, and the cursor is placed at the end.
                searchEdit.setSelection(recommendAddress.length());
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                            geocodeResult.getGeocodeAddressList().size() > 0) {
                        // Only the first match is used; moveCamera at zoom 16 leads to a settled
                        // camera move, which reverse geocodes the spot and replaces the typed
                        // text.
                        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                        LatLonPoint latLngPoint = address.getLatLonPoint();
                        selectedLatLng = new LatLng((float) latLngPoint.getLatitude(), (float) latLngPoint.getLongitude());
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 16));
                        // 去除焦点，开始拖动地图，逆地址编码
                        searchEdit.clearFocus();
                    } else {
                        // With no match, and only once a fence has been drawn, the camera jumps to
                        // the last location and 300 ms later animates back to the fence bounds.
                        if (boundsBuilder != null) {
                            moveToLastLocation();
                            refreshIcon.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100));
                                }
                            }, 300);
                        }
                    }
                } else {
                    // An error code takes the same recovery path as an empty result.
                    if (boundsBuilder != null) {
                        moveToLastLocation();
                        refreshIcon.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100));
                            }
                        }, 300);
                    }
                }
            }
        });
    }


    /**
     * 经纬度 ——> 地址
     */
    private void reverseGeocode(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Looks up addresses within a 500 m radius and treats the point as AMap ("autonavi")
        // coordinates.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 500, "autonavi");
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }


    private void setupSearchInput() {

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the search box disables confirm until a later camera move settles
                // inside the fence.
                if (hasFocus) {
                    confirmButton.setEnabled(false);
                }
            }
        });
        searchEdit.setOnEditorActionListener(this::onSearchAction);
    }

    /**
     * 点击软键盘搜索
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled and consumed; any other action returns false so the
        // default handling runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when a view has focus and has a window token.
            if (imm != null && imm.isActive() && getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            // Geocodes the typed text without naming a city; the result arrives in
            // onGeocodeSearched.
            GeocodeQuery geocodeQuery = new GeocodeQuery(v.getText().toString(), null);
            geocodeSearch.getFromLocationNameAsyn(geocodeQuery);
            // 去除焦点，开始拖动地图，逆地址编码
            searchEdit.clearFocus();
            return true;
        }
        return false;
    }

    /**
     * 判断是否在电子围栏内
     */
    private boolean isInsideFence(AMap aMap, List<LatLng> polygonPoints, LatLng centerLatlng) {
        // Builds a temporary hidden polygon from the points on each call so the map's contains
        // test can be used, then removes it so no overlay builds up.
        PolygonOptions polygonOptions = new PolygonOptions();
        for (LatLng latLng : polygonPoints) {
            polygonOptions.add(latLng);
        }
        polygonOptions.visible(false);

        Polygon polygon = aMap.addPolygon(polygonOptions);
        boolean isInside = polygon.contains(centerLatlng);
        polygon.remove();

        return isInside;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
