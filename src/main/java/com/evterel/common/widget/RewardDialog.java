/*
 * Non-cancelable dialog that announces a reward. bindResource picks a background image by activity
 * type, then fills in the tip, the resource name and an amount whose unit character is drawn
 * smaller. Tapping the close image dismisses the dialog. The action button opens the coupon
 * selection route through ARouter and leaves the dialog open. bindResource uses the views found in
 * initViews, so it must be called after initViews has run.
 */
package com.evterel.common.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.common.R;
import com.evterel.component.entity.RecordResource;
import com.evterel.component.widget.CommonDialog;

public class RewardDialog extends CommonDialog implements View.OnClickListener{

    private ImageView ivBg;
    private TextView tvContent;
    private TextView tvPrise;
    private TextView tvDesc;

    public RewardDialog(@NonNull Context context) {
        super(context, R.layout.dialog_reward);
        this.setCancelable(false);
    }

    @Override
    public void initViews(View view) {
        ivBg = view.findViewById(R.id.dialog_iv_bg);
        tvContent = view.findViewById(R.id.dialog_tv_content);
        tvPrise = view.findViewById(R.id.dialog_tv_prise);
        tvDesc = view.findViewById(R.id.dialog_tv_desc);
        view.findViewById(R.id.dialog_tv_action).setOnClickListener(this);
        view.findViewById(R.id.dialog_iv).setOnClickListener(this);
    }

    public void bindResource(RecordResource recordResource){
        // Types 1 to 4 each pick an image. Any other value leaves whatever image the layout or an
        // earlier bind already set.
        if (recordResource.activityType == 1){
            ivBg.setImageResource(R.mipmap.reward_register);
        }else if (recordResource.activityType == 2){
            ivBg.setImageResource(R.mipmap.reward_order);
        }else if (recordResource.activityType == 3){
            ivBg.setImageResource(R.mipmap.reward_invite);
        }else if (recordResource.activityType == 4){
            ivBg.setImageResource(R.mipmap.reward_common);
        }

        tvContent.setText(recordResource.activityTips);
        tvDesc.setText(recordResource.resourcesName);
        SpannableString spannableString;
        // Type 1 shows discount followed by 折, and every other type shows deductible followed by
        // 元. For example, a discount of 8 gives "8折".
        if (recordResource.resourcesType == 1){
            spannableString = new SpannableString(recordResource.discount + "折");
        }else {
            spannableString = new SpannableString(recordResource.deductible + "元");
        }
        // Only the last character, the unit, is set to 12dp, since the size flag is true; the
        // number keeps the TextView's own size.
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), spannableString.length() -1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrise.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_iv){
            this.dismiss();
        }else {
            // Reached for dialog_tv_action, the only other view registered with this listener.
            ARouter.getInstance().build("/personal/SelectCouponActivity").navigation();
        }
    }
}
