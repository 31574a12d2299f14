/*
 * Shows a list of advertisement entries as swipeable pages in a ViewPager, one ImageView per
 * entry. Images load through Glide from the image server plus a path chosen by the constructor's
 * mode flag. Tapping a page opens the entry's URL in a web screen when one is set. Each page's
 * view is also its key object, which the identity check and the removal rely on. The list changes
 * through setAdvInfos, whose two-step update works with getItemPosition to make the pager rebuild
 * its pages.
 */
package com.evterel.common.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.R;
import com.evterel.common.entity.AdvInfo;
import com.evterel.component.AppConfig;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.utils.GlideRoundTransform;
import com.evterel.component.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvPagerAdapter extends PagerAdapter {
    private List<AdvInfo> advInfos = new ArrayList<>();
    /**
     * Fixed at construction; true loads each entry's elasticFrame image, false its
     * advertisementImg.
     */
    private boolean elasticMode;
    public AdvPagerAdapter(boolean elasticMode) {
        super();
        this.elasticMode = elasticMode;
    }

    /**
     * The current list is emptied and announced first, so getItemPosition returns POSITION_NONE
     * and the pager drops every existing page. The previous list object is replaced by a new empty
     * list rather than cleared, so a caller's list keeps its contents.
     */
    public void setAdvInfos(List<AdvInfo> list) {
        if (advInfos != null) {
            advInfos = new ArrayList<>();
            notifyDataSetChanged();
        }
        this.advInfos = list;
        notifyDataSetChanged();
    }

    public List<AdvInfo> getAdvInfos() {
        return advInfos == null ? new ArrayList<AdvInfo>() : advInfos;
    }

    @Override
    public int getCount() {
        return advInfos.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Only an empty list yields POSITION_NONE. For a non-empty list the base class answer
        // keeps the existing pages, so new data shows only because setAdvInfos passes through the
        // empty step first.
        return advInfos != null && advInfos.size() == 0 ? POSITION_NONE : super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        RequestOptions options = new RequestOptions()
                .transform(new GlideRoundTransform())
                .placeholder(R.mipmap.default_img)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // Both branches build the URL as AppConfig.IMG_SERVER followed by the entry's relative
        // path; only the field read differs.
        if (!elasticMode){
            Glide.with(container.getContext())
                    .load(AppConfig.IMG_SERVER + advInfos.get(position).advertisementImg)
                    .apply(options)
                    .into(imageView);
        }else {
            Glide.with(container.getContext())
                    .load(AppConfig.IMG_SERVER + advInfos.get(position).elasticFrame)
                    .apply(options)
                    .into(imageView);
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        imageView.setOnClickListener(v -> openAdvUrl(position, container, v));

        container.addView(imageView, params);
        // The ImageView is returned as the page key, so isViewFromObject can compare by identity
        // and destroyItem can cast the key back to a View to remove it.
        return imageView;
    }

    private void openAdvUrl(int position, @NonNull ViewGroup container, View v) {
        // An entry with a blank URL makes the tap do nothing; otherwise the web screen opens with
        // the advertisement title resource and that URL.
        if (StringUtils.isBlank(advInfos.get(position).urlAddress)){
            return;
        }
        WebActivity.goWebActivityByUrl(container.getContext(), R.string.advertisement, advInfos.get(position).urlAddress);
    }
}
