/*
 * Pages through vehicle models in a ViewPager, one car picture per page, and reports taps on a
 * picture through ImgSelectInterface. Glide loads each picture from the image server into the
 * page, tied to the fragment's lifecycle. setVehicleModels and getItemPosition work together to
 * force a rebuild of every page when the list changes. instantiateItem returns the inflated view
 * itself as the page key, and isViewFromObject and destroyItem rely on that.
 */
package com.quanora.zhuanche.adapter;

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
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.entity.VehicleModel;

import java.util.ArrayList;
import java.util.List;

public class ZCAdapter extends PagerAdapter {
    /**
     * Passed to Glide.with so image requests follow this fragment's lifecycle.
     */
    private Fragment fragment;
    private List<VehicleModel> vehicleModels;
    /**
     * May stay null; taps are then ignored.
     */
    private ImgSelectInterface listener;

    public void setImgSelectListener(ImgSelectInterface listener) {
        this.listener = listener;
    }

    public ZCAdapter(Fragment fragment) {
        this.fragment = fragment;
        this.vehicleModels = new ArrayList<>();
    }

    /**
     * Clearing and notifying first makes getItemPosition report POSITION_NONE for every page, so
     * the pager drops old pages before the new list arrives. The previous list is replaced by a new
     * empty list rather than cleared, so the list passed in the previous call keeps its contents.
     */
    public void setVehicleModels(List<VehicleModel> vehicleModels) {
        this.vehicleModels = new ArrayList<>();
        notifyDataSetChanged();
        this.vehicleModels = vehicleModels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as no pages.
        return vehicleModels == null ? 0 : vehicleModels.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page key is the view itself, so removing it from the container removes the page.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE is returned only while the list is empty; otherwise the default position
        // is kept, so a non-empty list change alone would not rebuild the existing pages.
        return vehicleModels != null && vehicleModels.size() == 0 ? POSITION_NONE : super.getItemPosition(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.zc_item_car2, container, false);
        // No bounds check here; the pager only asks for positions below getCount.
        VehicleModel vehicleModel = vehicleModels.get(position);

        ImageView carImg = view.findViewById(R.id.car_img);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.zc_default_car)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(fragment)
                .load(AppConfig.IMG_SERVER + vehicleModel.modelPicture)
                .apply(requestOptions)
                .into(carImg);
        carImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the pages were built still
                // receives taps.
                if (listener != null) {
                    listener.imgSelectClick(vehicleModel);
                }
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Matches because instantiateItem returns the page view as its key.
        return view == object;
    }

    public interface ImgSelectInterface {
        void imgSelectClick(VehicleModel vehicleModel);
    }
}
