/*
 * Callbacks through which HomePresenter pushes cached and loaded home data, counts, state and
 * refresh completion to the screen. It also supplies the RxManager with which every presenter
 * request registers its subscription.
 */
package com.evterel.common.mvp.home;

import com.evterel.common.entity.AdvInfo;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.component.rxmvp.RxManager;

import java.util.List;

public interface HomeView {
    /**
     * 更新服务区域
     *
     * @param isEmpty
     */
    void setRegion(boolean isEmpty);

    void setHomeInfo(List<HomeInfo> list);

    /**
     * 设置广告栏信息
     *
     * @param advInfos
     */
    void setBannerList(List<AdvInfo> advInfos);

    RxManager getRxManager();

    void setInfo(PassengerInfoResult result);

    void showFeedBack(int number);

    void showMsgNum(int number);

    void setState(int state);

    void stopRefresh();
}
