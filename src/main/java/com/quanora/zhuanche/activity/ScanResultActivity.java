/*
 * Binds the views of the scan result screen: car number and type, driver name, rating and photo,
 * start and end choices, and a route query button. It also wires the toolbar's back control to
 * close the activity, while the text and image views keep what the layout defines.
 */
package com.quanora.zhuanche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;
import com.quanora.zhuanche.R;

public class ScanResultActivity extends RxBaseActivity {

    private CusToolbar      toolbar;
    private TextView        carNumberView;
    private TextView        carTypeView;
    private TextView        driverNameView;
    private TextView        driverStarView;
    private ImageView       driverPhotoView;
    private TextView        choseStartView;
    private TextView        choseEndView;
    private Button          queryLineButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_result;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        toolbar = findViewById(R.id.scan_result_ctb);
        carNumberView = findViewById(R.id.car_number);
        carTypeView = findViewById(R.id.car_type);
        driverNameView = findViewById(R.id.driver_name);
        driverStarView = findViewById(R.id.driver_star);
        driverPhotoView = findViewById(R.id.driver_photo);
        choseStartView = findViewById(R.id.chose_start);
        choseEndView = findViewById(R.id.chose_end);
        queryLineButton = findViewById(R.id.query_line);

        // setTitle returns the toolbar, and that is what lets setLeftBack chain onto it.
        toolbar.setTitle("").setLeftBack(new View
                .OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Swipe handling from the base activity is switched off for this screen, as on the fee detail
     * screen.
     */
    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
