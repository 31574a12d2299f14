/*
 * Base home screen that sets up a side drawer of account links, a toolbar with user-center and
 * scan icons, and a HomePresenter that loads data and reports back through the HomeView callbacks.
 * initViews registers with EventBus, creates the presenter and binds the drawer views, and for a
 * logged-in user also loads MQTT config and shows a reward dialog from the launch intent. onResume
 * reloads adverts and home info, loads passenger data only when logged in, and posts an invite
 * record after an invite share. Subclasses supply refreshHomeData and onMsgCountChanged.
 * startTimer runs refreshHomeData and advances the advert pager every three seconds on the UI
 * thread until stopTimer, and onDestroy undoes the MQTT and EventBus setup from initViews.
 */
package com.evterel.common.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.CommonHelper;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.adapter.AdvPagerAdapter;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.common.mvp.home.HomePresenter;
import com.evterel.common.mvp.home.HomeView;
import com.evterel.common.widget.InviteShareHelper;
import com.evterel.common.widget.RewardDialog;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.MqttReconnectEvent;
import com.evterel.component.entity.RecordResource;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.permission.PermissionHelper;
import com.evterel.component.push.MqttManager;
import com.evterel.component.push.OrderChangeObserver;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideRoundTransform;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CommonDialog;
import com.evterel.component.widget.CusToolbar;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Serves as the click listener for drawer entries, the dismiss listener for dialogs, and the view
 * that the presenter reports to.
 */
public abstract class BaseHomeActivity extends RxBaseActivity implements DialogInterface.OnDismissListener,
  View.OnClickListener, HomeView, LocObserver, OrderChangeObserver {
  protected DrawerLayout drawerLayout;
  protected CusToolbar toolbar;

  protected InviteShareHelper shareDialog;
  protected HomePresenter homePresenter;

  /**
   * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so the
   * first press always shows the toast.
   */
  private long lastBackTime;

  /**
   * startTimer replaces this and the timer together, and stopTimer sets both back to null.
   */
  protected TimerTask timerTask;
  protected Timer timer;
  /**
   * Last avatar URL loaded, compared in setInfo so the image is fetched again only when it
   * changes.
   */
  protected String avatarUrl;
  /**
   * Last state reported by the presenter through setState.
   */
  protected int state;

  /***************** Drawer ****************/
  protected ImageView feedBackIv, avatarIv;
  protected TextView nameTv, phoneTv, orderListTv, couponTv, walletTv, informationTv, moreTv, inviteTv;
  protected TextView informationCountTv;
  protected LinearLayout feedBackLl;

  @Override
  public void initViews(Bundle savedInstanceState) {
    // Needed so that onReconnectEvent receives events; onDestroy unregisters.
    EventBus.getDefault().register(this);
    // Every presenter call elsewhere in this class, including those from the timer and onResume,
    // depends on this assignment.
    homePresenter = new HomePresenter(this, this, this);
    bindViews();
    // Guests skip the MQTT config load and the reward dialog.
    if (EmUtil.getIsLogin()) {
      homePresenter.loadMqttConfig();
      // This is null when the launching intent has no "recordResource" extra; it is passed on
      // unchanged.
      RecordResource recordResource = (RecordResource) getIntent().getSerializableExtra("recordResource");
      homePresenter.showRewardDialog(recordResource);
    }
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.drawerIv) {
      ARouter.getInstance().build("/personal/ThePersonalDataActivity").navigation();
    } else if (view.getId() == R.id.drawerTvOrderList) {
      ARouter.getInstance().build("/personal/MyOrderListActivity").navigation();
    } else if (view.getId() == R.id.drawerTvWallet) {
      ARouter.getInstance().build("/personal/MyWalletActivity").navigation();
    } else if (view.getId() == R.id.drawerLlFeedBack) {
      ARouter.getInstance().build("/personal/FeedBackListActivity").navigation();
    } else if (view.getId() == R.id.drawerTvInformation) {
      ARouter.getInstance().build("/personal/MyNoticeMessageActivity").navigation();
    } else if (view.getId() == R.id.drawerTvInvite) {
      // The invite share needs storage read and write permission; if either is denied, a toast is
      // shown instead of the share dialog.
      new PermissionHelper(this)
        .request(Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .subscribe(new Action1<Boolean>() {
          @Override
          public void call(Boolean aBoolean) {
            onPermissionResult(aBoolean);
          }

          public void onPermissionResult(Boolean aBoolean) {
            if (aBoolean) {
              // Kept in a field so that onResume can check isSharing once the user returns from
              // sharing.
              shareDialog = new InviteShareHelper(BaseHomeActivity.this);
              shareDialog.show();
            } else {
              ToastUtil.showMessage(BaseHomeActivity.this, "未能获得必要权限，分享失败");
            }
          }
        });
    } else if (view.getId() == R.id.drawerTvMore) {
      ARouter.getInstance().build("/personal/SettingActivity").navigation();
    }
  }

  public void bindViews() {
    drawerLayout = (DrawerLayout) findViewById(R.id.home_drawer);
    drawerLayout.addDrawerListener(drawerListener);
    // The drawer starts locked closed so it cannot be swiped open; it opens only through
    // openDrawer in onUserCenterClick.
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    avatarIv = (ImageView) findViewById(R.id.drawerIv);
    avatarIv.setOnClickListener(this);
    nameTv = (TextView) findViewById(R.id.drawerTvName);
    phoneTv = (TextView) findViewById(R.id.drawerTvPhone);
    orderListTv = (TextView) findViewById(R.id.drawerTvOrderList);
    orderListTv.setOnClickListener(this);
    walletTv = (TextView) findViewById(R.id.drawerTvWallet);
    walletTv.setOnClickListener(this);
    feedBackLl = (LinearLayout) findViewById(R.id.drawerLlFeedBack);
    feedBackLl.setOnClickListener(this);
    feedBackIv = (ImageView) findViewById(R.id.drawerIvFeedBack);
    informationTv = (TextView) findViewById(R.id.drawerTvInformation);
    informationTv.setOnClickListener(this);
    inviteTv = (TextView) findViewById(R.id.drawerTvInvite);
    inviteTv.setOnClickListener(this);
    moreTv = (TextView) findViewById(R.id.drawerTvMore);
    moreTv.setOnClickListener(this);
    couponTv = (TextView) findViewById(R.id.drawerTvCoupon);
    informationCountTv = findViewById(R.id.drawerTvInformationCount);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the stored intent makes getIntent return the new one, so the reward dialog uses
    // the new recordResource rather than the launch one.
    setIntent(intent);
    RecordResource recordResource = (RecordResource) getIntent().getSerializableExtra("recordResource");
    homePresenter.showRewardDialog(recordResource);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Balances the MQTT and EventBus setup done in initViews.
    MqttManager.release();
    EventBus.getDefault().unregister(BaseHomeActivity.this);
    drawerLayout.removeDrawerListener(drawerListener);
  }

  public int getMsgCount() {
    return homePresenter.getDialogCount();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Only CommonDialog dismissals remove a dialog from the presenter, but every dismissal reports
    // the current count to the subclass.
    if (dialog instanceof CommonDialog) {
      homePresenter.removeDialog();
    }
    onMsgCountChanged(getMsgCount());
  }

  public abstract void onMsgCountChanged(int count);

  @Override
  public RxManager getRxManager() {
    return rxManager;
  }

  @Override
  public void setInfo(PassengerInfoResult infoResult) {
    // A null name shows a placeholder prompt in place of the nickname.
    if (infoResult.name != null) {
      nameTv.setText(infoResult.name);
    } else {
      nameTv.setText("快去设置昵称吧!");
    }
    // Compares the full URL so that repeated setInfo calls do not reload an unchanged avatar.
    if (!TextUtils.equals(avatarUrl, AppConfig.IMAGE_HOST + infoResult.avatar)) {
      avatarUrl = (AppConfig.IMAGE_HOST + infoResult.avatar);
      RequestOptions options = new RequestOptions()
        .centerCrop()
        .transform(new GlideRoundTransform())
        .diskCacheStrategy(DiskCacheStrategy.ALL);

      Glide.with(this)
        .load(avatarUrl)
        .apply(options)
        .into(avatarIv);
    }

    // Masks the middle digits: for "13812345678", substring(0, 3) gives "138" and substring(7)
    // gives "5678", so the result is "138****5678"; a phone shorter than seven characters makes
    // substring throw.
    phoneTv.setText(infoResult.phone.substring(0, 3) + "****" + infoResult.phone.substring(7));

    // The coupon entry is shown only when isInvitation equals 1.
    couponTv.setVisibility(infoResult.isInvitation == 1 ? View.VISIBLE : View.GONE);
  }

  DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {

    @Override
    public void onDrawerOpened(View drawerView) {
      super.onDrawerOpened(drawerView);
      // A clickable drawer view consumes taps, so they do not reach views behind the open drawer.
      drawerView.setClickable(true);
      // While the drawer is open it is unlocked so it can be swiped shut; closing it locks it
      // again.
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
      super.onDrawerClosed(drawerView);
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
  };

  @Override
  public boolean isEnableSwipe() {
    return false;
  }

  public void handleBackPress() {
    // Two presses within 2000 ms exit: a press at time T shows the toast and stores T, and a
    // second press before T+2000 calls super.onBackPressed.
    if (System.currentTimeMillis() - lastBackTime < 2000) {
      super.onBackPressed();
    } else {
      ToastUtil.showMessage(this, "再次点击退出APP");
      lastBackTime = System.currentTimeMillis();
    }
  }

  public void startTimer() {
    // Stopping first keeps repeated startTimer calls from leaving an older timer still running.
    stopTimer();
    timer = new Timer();
    timerTask = new TimerTask() {
      @Override
      public void run() {
        // TimerTask runs on the Timer's background thread, so the refresh is posted to the UI
        // thread, where views and the presenter are touched.
        runOnUiThread(() -> refreshAndLoad());
      }

      private void refreshAndLoad() {
        refreshHomeData();
        // The advert pager is advanced only while the presenter holds a home dialog.
        if (homePresenter.getHomeDialog() != null && homePresenter.getHomeDialog() != null) {
          scrollAdvPager(homePresenter.getHomeDialog().getViewPager(), homePresenter.getHomeDialog().getAdapter());
        }
      }
    };

    // The first run comes 3000 ms after scheduling, and later runs follow every 3000 ms.
    timer.schedule(timerTask, 3000, 3000);
  }

  protected abstract void refreshHomeData();

  /**
   * 处理翻页的逻辑
   */
  protected void scrollAdvPager(ViewPager holderPager, AdvPagerAdapter nativePagerAdapter) {
    int currentItem = holderPager.getCurrentItem();
    // With three pages, page 0 goes to 1 and 1 goes to 2 with animation, while 2 jumps back to 0
    // without animation; with one page or none, nothing moves.
    if (nativePagerAdapter.getCount() > 1) {
      int nextItem = 0;
      if (currentItem < nativePagerAdapter.getCount() - 1) {
        nextItem = currentItem + 1;
      }
      if (nextItem != 0) {
        holderPager.setCurrentItem(nextItem, true);
      } else {
        holderPager.setCurrentItem(nextItem, false);
      }
    }
  }

  @Override
  public void setState(int state) {
    this.state = state;
    Log.e("HomePresenter", "setState " + state);
  }

  /**
   * 取消计时器
   */
  public void stopTimer() {
    // The Timer and the task are cancelled separately and set to null, so calling stop or start
    // again is harmless.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }
  }


  @Override
  public void showMsgNum(int count) {
    // A count of zero hides the badge; any other value, including a negative one, is shown as
    // text.
    if (count == 0) {
      informationCountTv.setVisibility(View.GONE);
    } else {
      informationCountTv.setVisibility(View.VISIBLE);
      informationCountTv.setText(count + "");
    }
  }

  @Override
  public void showFeedBack(int count) {
    // The feedback indicator is visible only for a positive count.
    if (count > 0) {
      feedBackIv.setVisibility(View.VISIBLE);
    } else {
      feedBackIv.setVisibility(View.GONE);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReconnectEvent(MqttReconnectEvent event) {
    // Runs on the main thread and asks the presenter to release MQTT when a reconnect event is
    // posted.
    homePresenter.releaseMqtt();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Adverts and home info reload on every resume, for guests as well as logged-in users.
    homePresenter.loadAdvInfo();
    homePresenter.loadHomeInfo();
    if (EmUtil.getIsLogin()) {
      homePresenter.loadPassengerInfo();
      homePresenter.loadUnreadMsgNum();
      homePresenter.loadFeedbackCount();
      homePresenter.loadNewCoupons();
      homePresenter.loadSexInfo();
    }
    // The sharing flag is cleared before saveInvite, so each share posts the invite record only
    // once.
    if (shareDialog != null && shareDialog.isSharing()) {  //分享了邀请码
      shareDialog.setSharing(false);
      saveInvite();
    }
  }

  @Override
  public void initToolBar() {
    toolbar = (CusToolbar) findViewById(R.id.cus_toolbar);
    toolbar.setTitle("");
    ((TextView) toolbar.findViewById(R.id.title)).setTextSize(14);
    ((TextView) toolbar.findViewById(R.id.title)).setTextColor(ContextCompat.getColor(this, R.color.colorBlackLight));
    toolbar.initStyle();
    // The left icon opens the drawer and the right icon starts scanning; both send guests to login
    // first.
    toolbar.setLeftIcon(R.mipmap.ic_user_center, this::onUserCenterClick);
    toolbar.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Title taps are handled entirely by CommonHelper.
        CommonHelper.handleTitleClick(BaseHomeActivity.this);
      }
    });
    toolbar.setRightIcon(R.mipmap.ic_user_scan, this::onScanClick);
  }

  private void onUserCenterClick(View view) {
    if (!EmUtil.getIsLogin()) {
      CommonHelper.toLogin(this);
    } else {
      drawerLayout.openDrawer(Gravity.START);
    }
  }

  private void onScanClick(View view) {
    if (!EmUtil.getIsLogin()) {
      CommonHelper.toLogin(this);
    } else {
      // Scanning needs camera permission before ScanActivity is started; if it is denied, a toast
      // is shown.
      new PermissionHelper(this)
        .request(Manifest.permission.CAMERA)
        .subscribe(this::onCameraResult);
    }
  }

  private void onCameraResult(Boolean aBoolean) {
    if (aBoolean) {
      startActivity(new Intent(this, ScanActivity.class));
    } else {
      ToastUtil.showMessage(this, "请打开相机权限");
    }
  }

  public void saveInvite() {
    // Sends the literal 3 with the passenger phone, driverId and passenger name from preferences,
    // which default to "", 0 and "" when they are absent.
    Observable<RecordResource> observable = ApiClient.getInstance()
      .createApi(AppConfig.HOST, CommonService.class)
      .inviteSave(3, XApp.getPreferences().getString("passenger_phone", ""),
        XApp.getPreferences().getLong("driverId", 0L), XApp.getPreferences().getString("passenger_name", ""))
      .compose(new ResponseTransformer<>())
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
    // The subscription is added to rxManager, and the returned resource goes to showRewardDialog.
    rxManager.add(observable.subscribe(new ProgressSubscriber<>(this, false, false, resource -> showRewardDialog(resource))));
  }

  private void showRewardDialog(RecordResource resource) {
    // A reward dialog appears only for a non-null resource with a positive id.
    if (resource != null && resource.id > 0L) {
      RewardDialog dialog = new RewardDialog(this);
      dialog.bindResource(resource);
      dialog.show();
    }
  }
}
