/*
 * Moves the app from the splash screen to the main screen once a company is known. The update
 * check's callbacks lead to startLoc, which may load a company from the last cached location and
 * also starts the location service. loadCompany fetches the company for a location, then requests
 * the mode type, and on success stores the combined info as JSON before opening the main activity.
 * The subscription field guards the load so only one runs at a time; it is cleared on errors other
 * than "unopened business", which lets a later location fix retry.
 */
package com.evterel.common.mvp.splash;

import android.content.Context;
import android.content.Intent;

import com.evterel.common.CommonHelper;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.network.ErrorCode;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.update.UpdateHelper;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.google.gson.Gson;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class SplashPresenter implements SplashContract.Presenter {

    private Context context;
    private SplashContract.View view;
    private SplashContract.Model model;
    /**
     * Stays non-null while a load is pending or after one succeeds, and is reset to null only by
     * the error path.
     */
    private Subscription subscription;
    /**
     * Filled in by doOnNext when company info arrives, and read later when the mode type arrives.
     */
    private CompanyInfo companyInfo;

    public SplashPresenter(Context context, SplashContract.View view) {
        this.view = view;
        this.context = context;
        this.model = new SplashModelImpl(context);
    }

    @Override
    public void startLoc() {
        EmLoc emLoc = EmUtil.getLastLoc();
        // The cached location is used only when its poiName is not the placeholder "未知" (unknown).
        if (!emLoc.poiName.equals("未知")) {
            loadCompany(emLoc.latitude, emLoc.longitude, emLoc.adCode, emLoc.cityCode);
        }
        // The service is started whether or not a cached location was used. The fixes it produces
        // come back through the activity's receiveLoc, which the subscription guard deduplicates.
        XApp.getInstance().startLocService();
    }

    @Override
    public void loadCompany(double lat, double lon, String adCode, String cityCode) {
        Log.e("SplashPresenter", "loadCompany " + adCode + "   " + cityCode);
        // Returns early if a load is already held, so a second location fix never starts a
        // parallel request.
        if (subscription != null) return;

        subscription = model.loadCompanyInfo(lat, lon, adCode, cityCode)
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object o) {
                        updateCompanyInfo((CompanyInfo) o);
                    }

                    public void updateCompanyInfo(CompanyInfo companyInfo) {
                        // The request's coordinates and codes overwrite the response fields, but
                        // city and area come from the last cached location, not from the request.
                        companyInfo.lat = lat;
                        companyInfo.lon = lon;
                        companyInfo.adCode = adCode;
                        companyInfo.cityCode = cityCode;
                        companyInfo.city = EmUtil.getLastLoc().city;
                        companyInfo.area = EmUtil.getLastLoc().district;
                        Log.e("SplashPresenter", "call " + companyInfo.cityCode + "   " + companyInfo.adCode);
                        SplashPresenter.this.companyInfo = companyInfo;
                    }
                })
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return loadModeTypeFor((CompanyInfo) o);
                    }

                    public Observable<Integer> loadModeTypeFor(CompanyInfo companyInfo) {
                        // The mode-type request ignores its companyInfo argument; the flatMap is
                        // only there to run it after company info has arrived.
                        return model.loadModeType();
                    }

                }).subscribe(new ProgressSubscriber(context, false, false,
                        new HaveErrSubscriberListener() {
                            @Override
                            public void onNext(Object o) {
                                onModeTypeLoaded((Integer) o);
                            }

                            public void onModeTypeLoaded(Integer integer) {
                                // Relies on doOnNext having stored the company info before the
                                // flatMap emitted.
                                companyInfo.modeType = integer;
                                navigateToMain(companyInfo);
                            }

                            @Override
                            public void onError(int code) {
                                // An unopened-business error still proceeds, using the default
                                // company. Any other error drops the subscription so the next
                                // loadCompany call can try again.
                                if (code == ErrorCode.UNOPENED_BUSINESS_ERR.getCode()) {
                                    navigateToMain(null);
                                } else {
                                    if (subscription != null) {
                                        if (!subscription.isUnsubscribed()) {
                                            subscription.unsubscribe();
                                        }
                                        subscription = null;
                                    }
                                }
                            }
                        }));
        // The subscription is registered with the view's RxManager, tying its lifetime to the
        // activity.
        view.getRxManager().add(subscription);
    }

    private void navigateToMain(CompanyInfo companyInfo) {
        if (companyInfo == null) {
            // A null argument, coming from the unopened-business path, is replaced with the
            // default company, so a company is always saved.
            companyInfo = EmUtil.getDefaultCompany();
        }
        // The info is saved under SP_COMPANY_INFO before the main activity is started.
        XApp.getEditor().putString("SP_COMPANY_INFO", new Gson().toJson(companyInfo)).apply();

        Intent intent = new Intent(context, CommonHelper.getMainActivityClass());
        context.startActivity(intent);
        view.actFinish();
    }

    @Override
    public void checkUpdate() {
        // Both outcomes, a next step and no new version, continue to startLoc, so the location
        // step follows whichever of these callbacks the helper invokes.
        new UpdateHelper(context, new UpdateHelper.OnNextListener() {
            @Override
            public void onNext() {
                startLoc();
            }

            @Override
            public void onNoVersion() {
                startLoc();
            }
        });

    }
}
