/*
 * Serves VehicleModel pages to a pager. Each page inflates a layout, uses Glide bound to the
 * fragment to load AppConfig.IMG_SERVER plus modelPicture, and reports taps on the image to the
 * ImgSelectInterface. The page object is the inflated View itself, which is what isViewFromObject
 * and destroyItem rely on.
 */
package com.quanora.cityline.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.component.AppConfig;
import com.quanora.cityline.R;
import com.quanora.cityline.entity.VehicleModel;

import java.util.List;

public class ZCAdapter extends PagerAdapter {

    /**
     * Null until setVehicleModels is called; getCount reports 0 for null.
     */
    private List<VehicleModel> vehicleModels;
    private Fragment fragment;
    private ImgSelectInterface imgSelectListener;

    public interface ImgSelectInterface {
        void imgSelectClick(VehicleModel vehicleModel);
    }

    public ZCAdapter(Fragment fragment, ImgSelectInterface imgSelectListener) {
        this.fragment = fragment;
        this.imgSelectListener = imgSelectListener;
    }

    public void setVehicleModels(List<VehicleModel> vehicleModels) {
        this.vehicleModels = vehicleModels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return vehicleModels == null ? 0 : vehicleModels.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the View that instantiateItem returned and added, so removing it undoes that
        // add.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (vehicleModels != null && vehicleModels.size() == 0) {//当数据源的大小为0的时候，我们返回标记
            return POSITION_NONE;//这样当调用notifyDataSetChanged()方法的时候，就会将缓存的View都给清空然后从新进行实例化
        } else {
            // For a null or non-empty list, the default answer keeps pages that are already built
            // rather than rebuilding them.
            return super.getItemPosition(object);
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.zc_item_car2, container, false);
        // position comes from the pager and is below getCount, so vehicleModels is non-null here.
        VehicleModel vehicleModel = vehicleModels.get(position);

        ImageView carImg = (ImageView) view.findViewById(R.id.car_img);
        // The placeholder shows until the image loads, and DiskCacheStrategy.ALL caches both the
        // source and the resized image on disk.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.zc_default_car)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(fragment)
                .load(AppConfig.IMG_SERVER + vehicleModel.modelPicture)
                .apply(options)
                .into(carImg);

        carImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes taps do nothing.
                if (imgSelectListener != null) {
                    imgSelectListener.imgSelectClick(vehicleModel);
                }
            }
        });


        // The page must be attached to the container before it is returned, because the pager
        // later hands this same object to destroyItem.
        container.addView(view);
        return view;
    }

}
