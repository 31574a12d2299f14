/*
 * Lets the user switch service region. loadRegionList fetches the region list and, when logged in,
 * the user's common areas. It sorts the regions by pinyin, puts a location row first and builds
 * the side-bar letter index. Tapping a city opens AreaSelectActivity; an area returned from there,
 * or an area tapped directly, goes to applyRegion. applyRegion runs an AMap district search for
 * the area's centre and refreshes the token for the new company when logged in. It then saves
 * CompanyInfo, posts RegionChangeEvent and finishes with RESULT_OK. The search callback reaches
 * the Rx chain through districtSubscriber, which onDistrictSearched completes.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.adapter.RegionSelectAdapter;
import com.evterel.common.entity.NewToken;
import com.evterel.common.entity.RegionAreaItem;
import com.evterel.common.entity.RegionChangeEvent;
import com.evterel.common.entity.RegionItem;
import com.evterel.common.widget.RegionItemComparator;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ApiException;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.result.EmResult2;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SideBar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 切换区域
 */

public class RegionSelectActivity extends RxBaseActivity implements DistrictSearch.OnDistrictSearchListener {

    private SwipeRecyclerView recyclerView;
    private RegionSelectAdapter adapter;
    /**
     * Replaced with the server list inside loadRegionList's flatMap, then sorted and given the
     * location row at index 0 in onNext.
     */
    private List<RegionItem> regionItems;
    private RegionItemComparator pinyinComparator;
    private SideBar sideBar;
    private TextView sideBarHint;
    private LinearLayoutManager layoutManager;
    /**
     * Subscriber of the latest applyRegion chain; onDistrictSearched pushes the search result into
     * it.
     */
    private Subscriber<? super DistrictResult> districtSubscriber;
    /**
     * Reset to null and set again by each applyRegion chain's doOnNext, then read in that chain's
     * onNext.
     */
    private LatLonPoint districtCenter;

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar toolbar = (CusToolbar) findViewById(R.id.regionSelectCtb);
        toolbar.setLeftIcon(R.mipmap.center_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("选择城市");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_region_select;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; a RegionAreaItem in the "data" extra is applied exactly
        // like a direct area tap.
        if (resultCode == RESULT_OK) {
            RegionAreaItem regionAreaItem = (RegionAreaItem) data.getSerializableExtra("data");
            if (regionAreaItem != null) {
                applyRegion(regionAreaItem);
            }
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        regionItems = new ArrayList<>();
        pinyinComparator = new RegionItemComparator();

        recyclerView = (SwipeRecyclerView) findViewById(R.id.regionSelectRv);
        sideBar = (SideBar) findViewById(R.id.regionSelectSb);
        sideBarHint = (TextView) findViewById(R.id.regionSelectTv);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                loadRegionList();
            }

            @Override
            public void onLoadMore() {

            }
        });
        recyclerView.setLoadMoreEnable(false);

        adapter = new RegionSelectAdapter(this);
        adapter.setOnItemClickListener((view1, item) -> onRegionItemClick(view1, item));

        recyclerView.setAdapter(adapter);

        sideBar.setOnTouchingLetterChangedListener(s -> scrollToLetter(s));
        sideBar.setTextView(sideBarHint);

        // Loads once on start; later loads come from pull-to-refresh.
        loadRegionList();
    }

    private void onRegionItemClick(View view, RegionItem item) {
        // A null item comes with a view whose tag holds a RegionAreaItem, and that area is applied
        // at once. A city item instead opens AreaSelectActivity, and its choice returns through
        // onActivityResult.
        if (item == null) {
            RegionAreaItem regionAreaItem = (RegionAreaItem) view.getTag();
            if (regionAreaItem != null) {
                applyRegion(regionAreaItem);
            }
        } else {
            Intent intent = new Intent(this, AreaSelectActivity.class);
            intent.putExtra("region", item.simpleCompanyAreaVoList);
            startActivityForResult(intent, 100);
        }
    }

    private void applyRegion(RegionAreaItem regionAreaItem) {
        rxManager.add(Observable.create(new Observable.OnSubscribe<DistrictResult>() {
            @Override
            public void call(Subscriber<? super DistrictResult> subscriber) {

                // Saved so the asynchronous search listener can emit into this chain.
                districtSubscriber = subscriber;
                DistrictSearch districtSearch = new DistrictSearch(RegionSelectActivity.this);
                DistrictSearchQuery query = new DistrictSearchQuery();
                query.setKeywords(regionAreaItem.city);
                query.setShowBoundary(true);
                districtSearch.setQuery(query);
                districtSearch.setOnDistrictSearchListener(RegionSelectActivity.this);
                districtSearch.searchDistrictAsyn();
            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).doOnNext(new Action1<DistrictResult>() {
            @Override
            public void call(DistrictResult districtResult) {
                districtCenter = null;
                List<DistrictItem> list = districtResult.getDistrict();
                for (DistrictItem districtItem : list) {
                    List<DistrictItem> districtItems = districtItem.getSubDistrict();

                    for (DistrictItem items : districtItems) {
                        if (TextUtils.equals(items.getCitycode(), regionAreaItem.cityCode) &&
                                TextUtils.equals(items.getAdcode(), regionAreaItem.adCode)) {
                            districtCenter = items.getCenter();
                        }
                    }
                }
                // The chain ends in an error when no sub-district matches both codes.
                if (districtCenter == null) {
                    throw new ApiException("获取中心点失败,请重试");
                }
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Func1<DistrictResult, Observable<NewToken>>() {
            @Override
            public Observable<NewToken> call(DistrictResult districtResult) {

                if (!EmUtil.getIsLogin()) {
                    return Observable.just(new NewToken());
                }

                return ApiClient.getInstance().createApi(AppConfig.COMMON_URL, CommonService.class)
                        .refreshToken(XApp.getPreferences().getString("sp_token", ""), regionAreaItem.companyId)
                        .compose(new ResponseTransformer());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgressSubscriber(this, true, false, new NoErrSubscriberListener<NewToken>() {
            @Override
            public void onNext(NewToken data) {
                // The token is saved only when logged in, because the logged-out NewToken is
                // empty.
                if (EmUtil.getIsLogin()) {
                    XApp.getEditor().putString("sp_token", data.token).apply();
                }

                CompanyInfo companyInfo = new CompanyInfo();
                companyInfo.id = regionAreaItem.companyId;
                companyInfo.cityCode = regionAreaItem.cityCode;
                companyInfo.adCode = regionAreaItem.adCode;
                // districtCenter is non-null here, because doOnNext throws whenever no
                // sub-district matched.
                companyInfo.lat = districtCenter.getLatitude();
                companyInfo.lon = districtCenter.getLongitude();
                companyInfo.city = regionAreaItem.city;
                companyInfo.area = regionAreaItem.area;
                // The saved JSON holds the current company and region; RegionChangeEvent notifies
                // other EventBus subscribers of the same object.
                XApp.getEditor().putString("SP_COMPANY_INFO", new Gson().toJson(companyInfo)).apply();
                EventBus.getDefault().post(new RegionChangeEvent(companyInfo));

                ToastUtil.showMessage(RegionSelectActivity.this, "服务区域改变成功");
                setResult(RESULT_OK);
                finish();
            }
        })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    private void scrollToLetter(String s) {
        // indexOfPinyin returns -1 for a letter with no row, and then the list does not scroll.
        int position = adapter.indexOfPinyin(s);
        if (position != -1) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    private void loadRegionList() {
        Observable observable = ApiClient.getInstance().createApi(AppConfig.COMMON_URL, CommonService.class)
                .getRegionList()
                .compose(new ResponseTransformer())
                .flatMap(new Func1<List<RegionItem>, Observable<EmResult2<ArrayList<RegionAreaItem>>>>() {
                    @Override
                    public Observable<EmResult2<ArrayList<RegionAreaItem>>> call(List<RegionItem> regionItems) {
                        // The field is overwritten here, and onNext reads it later once the second
                        // request finishes.
                        RegionSelectActivity.this.regionItems = regionItems;
                        if (!EmUtil.getIsLogin()) {
                            // 未登录时没有常用区域，直接给出成功的空结果
                            EmResult2<ArrayList<RegionAreaItem>> emResult2 = new EmResult2<>();
                            emResult2.setCode(1);
                            return Observable.just(emResult2);
                        }
                        // The ResponseTransformer after this flatMap unwraps the result of either
                        // branch, so onNext receives the common-area list.
                        return ApiClient.getInstance().createApi(AppConfig.COMMON_URL, CommonService.class)
                                .getCommonList(EmUtil.getPasId());
                    }

                }).compose(new ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        rxManager.add(observable.subscribe(new ProgressSubscriber(this, false, false, new HaveErrSubscriberListener<ArrayList<RegionAreaItem>>() {
            @Override
            public void onNext(ArrayList<RegionAreaItem> commonRegion) {

                // With no regions, a toast is shown and the screen closes.
                if (regionItems == null || regionItems.size() == 0) {
                    ToastUtil.showMessage(RegionSelectActivity.this, "暂未开通任何区域");
                    RegionSelectActivity.this.onBackPressed();
                    return;
                }

                // City code and name are copied down to each area, so an area alone carries what
                // applyRegion needs.
                for (RegionItem regionItem : regionItems) {
                    for (RegionAreaItem item : regionItem.simpleCompanyAreaVoList) {
                        item.cityCode = regionItem.cityCode;
                        item.city = regionItem.city;
                    }
                }

                // Sorting before the insert keeps the location row at index 0 whatever the
                // comparator does.
                Collections.sort(regionItems, pinyinComparator);
                regionItems.add(0, createLocationItem(commonRegion));
                adapter.setRegionItems(regionItems);

                StringBuilder indexString = new StringBuilder();
                // Each first letter is added once, in list order. For rows "↑", "B", "B", "C" this
                // builds "↑,B,C,", which splits into ↑, B and C, since split drops the trailing
                // empty string.
                for (int i = 0, length = regionItems.size(); i < length; i++) {
                    RegionItem company = regionItems.get(i);
                    if (!indexString.toString().contains(company.cityFirstPinyin)) {
                        indexString.append(company.cityFirstPinyin)
                                .append(",");
                    }
                }
                sideBar.setLetters(indexString.toString().split(","));
                sideBar.setVisibility(View.VISIBLE);

                recyclerView.complete();
            }

            @Override
            public void onError(int code) {
                recyclerView.complete();
            }
        })));
    }

    private RegionItem createLocationItem(ArrayList<RegionAreaItem> commonRegion) {
        RegionItem regionItem = new RegionItem();
        // The arrow becomes the side bar's first letter, and touching it scrolls to this row.
        regionItem.cityFirstPinyin = "↑";
        // The label joins the last located city and district with "-", and the row lists the
        // common areas.
        regionItem.city = EmUtil.getLastLoc().city + "-" + EmUtil.getLastLoc().district;
        regionItem.simpleCompanyAreaVoList = commonRegion;
        return regionItem;
    }

    @Override
    public void onDistrictSearched(DistrictResult districtResult) {
        // On AMap success the result is emitted and the chain completed; any other code ends the
        // chain with an ApiException.
        if (districtResult.getAMapException().getErrorCode() == AMapException.CODE_AMAP_SUCCESS) {
            districtSubscriber.onNext(districtResult);
            districtSubscriber.onCompleted();
        } else {
            districtSubscriber.onError(new ApiException("获取信息失败,请重试"));
        }
    }
}
