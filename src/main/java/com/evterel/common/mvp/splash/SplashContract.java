/*
 * Ties the splash screen's three roles together. The view exposes its RxManager and its finish and
 * permission hooks, the model returns observables for company info and mode type, and the
 * presenter drives location, company loading and update checks.
 */
package com.evterel.common.mvp.splash;

import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.rxmvp.RxManager;

import rx.Observable;

public interface SplashContract {

    interface View {
        RxManager getRxManager();

        void actFinish();

        void checkPermission();
    }

    interface Model {
        Observable<CompanyInfo> loadCompanyInfo(double lat, double lon, String adCode, String cityCode);

        Observable<Integer> loadModeType();
    }

    interface Presenter {
        void startLoc();

        void loadCompany(double lat, double lon, String adCode, String cityCode);

        void checkUpdate();
    }

}
