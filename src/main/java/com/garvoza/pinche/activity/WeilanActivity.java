/*
 * Lets the user pick a pickup or drop-off point on an AMap map, limited to service-area polygons
 * that are loaded from the server for each city. Without a "data" extra it runs in selection mode.
 * Each time the camera stops, the point is reverse-geocoded; the resulting city code drives the
 * polygon request, the address fills the search text, and confirm is enabled only while the map
 * centre lies inside a drawn polygon. With a QueryLineListBean the map is read-only, centred on
 * the line's address, and shows that city's polygons. Confirm returns a Station plus the flag
 * through setResult.
 */
package com.garvoza.pinche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.common.entity.Station;
import com.evterel.component.AppConfig;
import com.evterel.component.activity.PlaceActivity;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ProgressDismissListener;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.pinche.PincheService;
import com.garvoza.pinche.PhoneClickSpan;
import com.garvoza.pinche.R;
import com.garvoza.pinche.SpanTouchMovement;
import com.garvoza.pinche.entity.WeilanInfo;
import com.garvoza.pinche.entity.WeilanResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 选择地图上一个点以作为起点/终点的界面
 */

public class WeilanActivity extends RxBaseActivity implements ProgressDismissListener {

    TextView searchText;
    AMap aMap;
    Button confirmButton;
    ImageView refreshButton;
    MapView mapView;

    /**
     * When true, the next successful reverse-geocode writes its address into searchText. A picked
     * POI with a non-empty title sets it false so the camera move that follows keeps that title;
     * the skipped callback then sets it true again.
     */
    private boolean needAddressFill = true;

    private TextView descText;

    /**
     * The point that will be returned. It stays null until moveToTarget or a finished camera move
     * sets it.
     */
    private LatLng location = null;
    private GeocodeSearch geocodeSearch;

    /**
     * City whose polygons should be shown; lastCityCode records the last city requested so
     * repeated geocodes of the same city send no new request.
     */
    private String cityCode;
    private String lastCityCode;

    private List<WeilanResult> results;

    /**
     * Drawn polygons keyed by the fence id from WeilanResult, so a hit test can report which fence
     * contains the point.
     */
    private LongSparseArray<Polygon> polygons;

    /**
     * Written only when a containing polygon is found, and used as the returned station id.
     */
    private long selectedId;

    private LinearLayout bottomControl;

    private QueryLineListBean queryLine;

    private Long startStationId;

    private int flag = 0; // 0是我要上车点，1是我要下车点

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = (CusToolbar) findViewById(R.id.cus_toolbar);
        // Both branches need fields from initViews (queryLine, flag, searchText, aMap), so
        // initViews must have run before this.
        cusToolbar.setLeftBack(v -> onBackClicked(v));
        if (queryLine == null) {
            cusToolbar.setTitle(flag == 0 ? "选择上车点" : "选择下车点");
        } else {
            cusToolbar.setTitle(flag == 0 ? "上车地址" : "下车地址");
            searchText.setGravity(Gravity.CENTER);
            refreshButton.setVisibility(View.GONE);
            bottomControl.setVisibility(View.GONE);
            aMap.getUiSettings().setAllGesturesEnabled(false);

            if (flag == 0) {
                cityCode = queryLine.startCityCode;
            } else {
                cityCode = queryLine.endCityCode;
            }
            loadWeilanInfo();
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_select_place_on_map;
    }


    @Override
    public void initViews(Bundle savedInstanceState) {
        flag = getIntent().getIntExtra("flag", 0);
        // getLongExtra defaults to 0 when the extra is absent; 0 is turned into null so the
        // polygon request carries no station id.
        startStationId = getIntent().getLongExtra("startStationId", 0);
        if (startStationId == 0) {
            startStationId = null;
        }
        queryLine = (QueryLineListBean) getIntent().getSerializableExtra("data");
        mapView = findViewById(R.id.map_view);
        confirmButton = findViewById(R.id.confirm_button);
        searchText = findViewById(R.id.text_search);
        refreshButton = findViewById(R.id.ic_refresh);
        descText = findViewById(R.id.text_desc);
        // The MapView must receive onCreate before getMap and before the lifecycle calls forwarded
        // in onPause, onResume and onDestroy.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        bottomControl = findViewById(R.id.bottom_control);

        polygons = new LongSparseArray<>();

        initMapSettings();
        initGeocodeSearch();

        refreshButton.setOnClickListener(v -> onRefreshClicked(v));
        initDescText();
    }

    private void onRefreshClicked(View v) {
        moveToTarget();
    }

    private void moveToTarget() {
        // 移动到定位地点
        if (queryLine == null) {
            // Selection mode starts from the last known device location. Display mode uses the
            // line's start or end, chosen by flag, and also shows its address.
            location = new LatLng(EmUtil.getLastLoc().latitude,
                    EmUtil.getLastLoc().longitude);
        } else {
            if (flag == 0) {
                searchText.setText(queryLine.startAddress);
                location = new LatLng(queryLine.startLat, queryLine.startLng);
            } else {
                searchText.setText(queryLine.endAddress);
                location = new LatLng(queryLine.endLat, queryLine.endLng);
            }

        }
        // Keeps the current zoom and changes only the centre.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location,
                aMap.getCameraPosition().zoom));
    }

    @Override
    public void onProgressDismiss() {
        // nothing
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
        mapView.onDestroy();
    }

    private void initMapSettings() {
        // 设置地图固定缩放比例
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);
        // Pinch zoom keeps the map centre fixed, so the screen-centred pin still marks the chosen
        // point after zooming.
        aMap.getUiSettings().setGestureScaleByMapCenter(true);
        aMap.setOnMapLoadedListener(() -> onMapLoaded());

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Only selection mode reacts. Every finished drag updates location, starts a
                // reverse geocode and re-tests the polygons at once; the geocode callback tests
                // again once its polygons may have changed.
                if (queryLine == null) {
                    location = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                    reverseGeocode(location);
                    updateConfirmEnabled(location);
                }
            }
        });
    }

    /**
     * The camera is moved first, then the pin is added at the screen centre, so the pin's tip
     * marks the camera target.
     */
    private void onMapLoaded() {
        moveToTarget();
        addCenterMarker();
    }

    /**
     * Scans the polygons in key order and stops at the first one containing the point. For
     * example, with fences 7 and 9 and the point only inside 9, fence 7 fails, then selectedId
     * becomes 9 and confirm is enabled. With no polygons, or none containing the point, confirm
     * stays disabled.
     */
    private void updateConfirmEnabled(LatLng location) {
        // 首先判断当前点是否在已经绘制过的多边形内
        boolean isContains = false;
        if (polygons.size() == 0) {
            confirmButton.setEnabled(false);
            return;
        }
        for (int i = 0; i < polygons.size(); i++) {
            long key = polygons.keyAt(i);
            Polygon polygon = polygons.get(key);
            isContains = polygon.contains(location);
            if (isContains) {
                selectedId = key;
                break;
            }
        }
        if (isContains) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result is treated as a place pick.
        if (resultCode == RESULT_OK) {
            // 将地址设置到地图上
            if (data.getParcelableExtra("poiItem") != null) {
                PoiItem poi = data.getParcelableExtra("poiItem");
                searchText.setText(poi.getTitle());
                searchText.setTag(poi.getCityName());
                // A non-empty title suppresses one address fill, so the geocode triggered by the
                // camera move below does not overwrite the chosen POI title.
                needAddressFill = TextUtils.isEmpty(poi.getTitle());
                LatLonPoint latLonPoint = poi.getLatLonPoint();
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((float) latLonPoint.getLatitude(),
                        (float) latLonPoint.getLongitude()), aMap.getCameraPosition().zoom));
            } else {
                ToastUtil.showMessage(this, "获取数据失败，请重试");
            }
        }
    }

    /**
     * 在地图中心添加一个定位点，该点通过计算得出
     */
    private void addCenterMarker() {
        LatLng center = aMap.getCameraPosition().target;
        // setPositionByPixels pins the marker to this screen position, so it stays centred while
        // the map moves beneath it; anchor (0.5, 1) puts the icon's bottom tip on that point.
        Point pinchePoint = aMap.getProjection().toScreenLocation(center);
        aMap.addMarker(new MarkerOptions()
                .title("").anchor(0.5f, 1)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.ic_pinche_pos))).setPositionByPixels(pinchePoint.x, pinchePoint.y);
    }

    /**
     * 加载地图的围栏信息
     */
    private void loadWeilanInfo() {
        // The city code is recorded before the request runs, so a second call for the same city
        // sends nothing while it is pending or after it succeeded. A failed request clears the
        // record, so the next call for that city sends it again.
        if (TextUtils.equals(lastCityCode, cityCode)) {
            return;
        }
        lastCityCode = cityCode;

        // observeOn the main thread lets showResults touch the map and views, and doOnError clears
        // lastCityCode so a retry for the same city is possible.
        Observable observable = ApiClient.getInstance().createApi(AppConfig.HOST, PincheService.class).getWeilanInfo(cityCode, startStationId)
                .compose(new ResponseTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError(e -> lastCityCode = null);
        rxManager.add(observable.subscribe(new ProgressSubscriber<List<WeilanResult>>(this, false, false,
                list -> showResults(list))));
    }

    /**
     * results is kept for the station-name lookup in confirm. Old polygons are removed from the
     * map before the array is cleared, so fences from a previous city do not linger.
     */
    private void showResults(List<WeilanResult> list) {
        results = list;
        for (int i = 0; i < polygons.size(); i++) {
            polygons.valueAt(i).remove();
        }
        polygons.clear();
        for (WeilanResult weilanResult : list) {
            drawPolygon(weilanResult);
        }
        // Polygons have just changed, so the current point is re-tested.
        updateConfirmEnabled(location);
    }

    private void drawPolygon(WeilanResult weilanResult) {
        // A fence with fewer than three points gets no polygon; it stays in results but can never
        // enable confirm.
        if (weilanResult.coordinate == null || weilanResult.coordinate.size() < 3) {
            return;
        }

        List<LatLng> polygonLatLng = new ArrayList<>();
        for (WeilanInfo weilanInfo : weilanResult.coordinate) {
            LatLng latLng = new LatLng(weilanInfo.latitude, weilanInfo.longitude);
            polygonLatLng.add(latLng);
        }

        PolygonOptions polygon = new PolygonOptions();
        polygon.addAll(polygonLatLng);
        polygon.strokeColor(Color.parseColor("#089A55")).
                fillColor(Color.parseColor("#33089A55")).strokeWidth(5);//strokeWidth为绘制线的宽度

        polygons.put(weilanResult.id, aMap.addPolygon(polygon));
    }

    private void initGeocodeSearch() {
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // On failure the fill flag is set true again, so the next successful lookup writes
                // the address.
                if (i != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null
                        || regeocodeResult.getRegeocodeAddress() == null) {
                    needAddressFill = true;
                    return;
                }
                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                // The city code from each lookup feeds loadWeilanInfo, which sends a request only
                // when the city differs from the last one requested.
                cityCode = regeocodeAddress.getCityCode();
                loadWeilanInfo();
                if (needAddressFill) {
                    String message = regeocodeAddress.getFormatAddress();
                    String province = regeocodeAddress.getProvince();
                    String city = regeocodeAddress.getCity();
                    String district = regeocodeAddress.getDistrict();
                    String township = regeocodeAddress.getTownship();
                    // Strips the province, city, district and township parts from the formatted
                    // address. For example, "province city district township road 1" leaves only
                    // "road 1".
                    String fix = message.replace(province, "").replace(city, "").replace(district, "")
                            .replace(township, "");
                    Log.e("tagTest", "查询经纬度对应详细地址：\n" + message + "  ");
                    searchText.setText(fix);
                    // The tag carries the city name, as in onActivityResult.
                    searchText.setTag(regeocodeResult.getRegeocodeAddress().getCity());
                    //已经与地图拖动产生了交互，更新confirm的可点击状态
                    updateConfirmEnabled(location);
                } else {
                    // Skips this one fill, which belongs to the camera move after a POI pick, and
                    // re-arms filling for later drags.
                    needAddressFill = true;
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }

    //逆转地址  通过经纬度---》具体地址名+LatLonPoint
    private void reverseGeocode(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Searches within 500 metres of the point, using AMap coordinates.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500f,
                GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    private void initDescText() {
        SpannableString spannableString = new SpannableString("您可以拖动地图快速选择地址，也可以联系客服");
        PhoneClickSpan span = new PhoneClickSpan(this);
        // The span covers the last four characters of the sentence, the part that contacts
        // customer service, and PhoneClickSpan handles taps on it.
        spannableString.setSpan(span, spannableString.length() - 4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        descText.setText(spannableString);

        descText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs only when the view carries no tag under click_id; the long-click listener
                // does the same with long_click_id and returns true to consume the event.
                if (v.getTag(R.id.click_id) == null) {
                    Log.e("WeilanActivity", "onClick");
                }
            }
        });
        descText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v.getTag(R.id.long_click_id) == null) {
                    Log.e("WeilanActivity", "onLongClick");
                }
                return true;
            }
        });

        // Span clicks in a TextView need a movement method; without it the span would not receive
        // touches.
        descText.setMovementMethod(SpanTouchMovement.getInstance());
        searchText.setOnClickListener(v -> onSearchClicked(v));
        confirmButton.setOnClickListener(v -> onConfirmClicked(v));
    }

    private void onSearchClicked(View v) {
        // The place search opens only in selection mode; in display mode the text is fixed to the
        // line's address.
        if (queryLine == null) {
            Intent intent = new Intent(this, PlaceActivity.class);
            intent.putExtra("hint", flag == 0 ? "在哪儿接我" : "送我到哪儿");
            startActivityForResult(intent, 18);
        }
    }

    private void onConfirmClicked(View v) {
        // In selection mode the text stays empty until a geocode or POI pick fills it.
        if (TextUtils.isEmpty(searchText.getText())) {
            ToastUtil.showMessage(this, "请选择详细的上车地址");
            return;
        }

        Station station = new Station();
        station.id = selectedId;
        // The station name comes from the fence whose id matches selectedId; if none matches,
        // stationName stays unset. Only when no polygon list has arrived is the address text used
        // as the name.
        if (results != null) {
            for (WeilanResult result : results) {
                if (result.id == selectedId) {
                    station.stationName = result.name;
                    break;
                }
            }
        } else {
            station.stationName = searchText.getText().toString();
        }
        // Coordinates come from location, the last camera target or line address, not from the
        // fence.
        station.longitude = location.longitude;
        station.latitude = location.latitude;
        station.address = searchText.getText().toString();
        station.cityCode = cityCode;

        // 回传数据
        Intent intent = new Intent();
        intent.putExtra("station", station);
        intent.putExtra("flag", flag);
        setResult(RESULT_OK, intent);
        finish();
    }
}
