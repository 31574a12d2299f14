/*
 * Displays home-screen service entries, each as a round icon loaded by Glide and a label, and
 * routes a tapped entry to its service screen. The adapter registers itself as its own item click
 * listener in the constructor. A tap sends users who are not logged in to the login flow;
 * otherwise the entry's value string selects an ARouter path or a toast. For the "special" value
 * with mode 1, the stored user JSON is parsed first, and certain sex codes open a SexDialog
 * instead of navigating.
 */
package com.evterel.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evterel.common.CommonHelper;
import com.evterel.common.R;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.common.widget.SexDialog;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.google.gson.Gson;

public class HomeAdapter extends BaseQuickAdapter<HomeInfo, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {

    private Context context;
    /**
     * Set through setMode; only the value 1 turns on the sex check before the "special" route.
     */
    private int mode;

    public void setMode(int mode){
        this.mode = mode;
    }

    public HomeAdapter(Context context, int id) {
        super(id);
        this.context = context;
        setOnItemClickListener(this);
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, HomeInfo homeInfo) {
        ImageView imageView = (ImageView) baseViewHolder.getView(R.id.icon_iv);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .transform(new GlideCircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // The icon URL is the image server prefix joined with the entry's icon path, and the
        // circle transform crops it round.
        Glide.with(imageView.getContext())
                .load(AppConfig.IMG_SERVER + homeInfo.getIcon())
                .apply(options)
                .into(imageView);


        baseViewHolder.setText(R.id.select_tv, homeInfo.getLabel());
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        String value;
        // When the user is not logged in, no entry value is read and the tap only starts login.
        if (!EmUtil.getIsLogin()) {
            CommonHelper.toLogin(context);
        } else {
            value = ((HomeInfo) adapter.getData().get(position)).getValue();
            // Entries with a blank value are ignored.
            if (StringUtils.isBlank(value)){
                return;
            }

            if (value.equals("special")) {
                //专车
                String user = XApp.getPreferences().getString("userInfo","");

                // This check runs before parsing. An empty string passes it, skips the sex check,
                // and navigation goes on.
                if (user == null) {
                    ToastUtil.showMessage(context,"正在获取个人信息,请稍候");
                    return;
                }
                PassengerInfoResult result = null;
                if (!TextUtils.isEmpty(user) && mode == 1){
                    result = new Gson().fromJson(user, PassengerInfoResult.class);
                    // A sex code of 0 or 3 shows the dialog and stops here, so the route opens
                    // only for other codes.
                    if (result.sex == 3 || result.sex == 0){
                        SexDialog dialog = new SexDialog(context,null);
                        dialog.show();
                        return;
                    }
                }

                // The entry's label is passed to the target screen as the title extra.
                ARouter.getInstance()
                        .build("/zhuanche/ZhuancheActivity")
                        .withString("title", ((HomeInfo) adapter.getData().get(position)).getLabel())
                        .navigation();
            } else if (value.equals("cityline")) {
                //城际
                ARouter.getInstance()
                        .build("/cityline/CityLineMainActivity")
                        .navigation();

            } else if (value.equals("taxi")) {
                //出租车
                ARouter.getInstance()
                        .build("/taxi/TaxiActivity")
                        .navigation();

            } else if (value.equals("chartered")) {
                //包车
                ToastUtil.showMessage(context, "业务正在重新梳理中,敬请期待...");
            } else if (value.equals("rental")) {
                //租车
                ToastUtil.showMessage(context, "业务正在重新梳理中,敬请期待...");
            } else if (value.equals("country")) {
                //公交
                ARouter.getInstance()
                        .build("/dzbus/DzBusActivity")
                        .navigation();
            } else if (value.equals("custom")) {
                // Shares its route with the "country" value.
                ARouter.getInstance()
                        .build("/dzbus/DzBusActivity")
                        .navigation();
            }else if(value.equals("carpool")) {
                //拼车
                ARouter.getInstance()
                        .build("/pinche/PincheMainActivity")
                        .navigation();
            }else if (value.equals("airline")){
                //接送机
                ARouter.getInstance()
                        .build("/airline/MainActivity")
                        .navigation();
            }
        }


    }

}
