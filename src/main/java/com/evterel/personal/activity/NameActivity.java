/*
 * Lets the passenger edit their name. The field is prefilled from the userInfo JSON kept in
 * preferences. Confirming sends the new name through NameUpdater along with the passenger id and
 * the version taken from the intent. An empty field is rejected with a toast before any request.
 * On success a toast is shown and the screen closes. Subscriptions go into an RxManager created in
 * initViews and cleared in onDestroy.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.EditTextWatcher;
import com.evterel.personal.R;
import com.evterel.personal.model.NameUpdater;
import com.google.gson.Gson;

public class NameActivity extends RxBaseActivity {

    private EditText nameEdit;
    private LinearLayout rootLayout;
    /**
     * Created in initViews. This is the instance that submitName adds to and onDestroy clears.
     */
    private RxManager rxManager;

    private NameUpdater personalApi = new NameUpdater();
    /**
     * Read from the "version" extra. When the extra is absent, the field keeps its default of 0.
     */
    private int version;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_name;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        rxManager = new RxManager();
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.toolbar_tv);
        title.setText("姓名");
        ImageView ivBack = toolbar.findViewById(R.id.icon_iv);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameEdit = findViewById(R.id.et_name);
        rootLayout = findViewById(R.id.activity_name);
        version = getIntent().getIntExtra("version", version);
        nameEdit.addTextChangedListener(new EditTextWatcher(nameEdit));
        String passengerInfoStr = XApp.getPreferences().getString("userInfo", "");
        // An empty or missing userInfo string leaves the field blank.
        if (!TextUtils.isEmpty(passengerInfoStr)) {
            PassengerInfoResult pInfoResult = new Gson().fromJson(passengerInfoStr, PassengerInfoResult.class);
            nameEdit.setText(pInfoResult.name);
            if (!TextUtils.isEmpty(pInfoResult.name)) {
                // Places the cursor at the end of the name, but no further than position 6. A
                // 4-character name puts it at 4, and a 10-character name puts it at 6.
                int cursor = pInfoResult.name.length() < 6 ? pInfoResult.name.length() : 6;
                nameEdit.setSelection(cursor);
            }
        }

        findViewById(R.id.name_bt).setOnClickListener(view -> onConfirmClick(view));
    }

    private void onConfirmClick(View view) {
        submitName();
    }

    private void submitName() {
        // Only a completely empty string is rejected. Text made of spaces is sent.
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            ToastUtil.showMessage(this, "昵称不能为空");
            return;
        }

        // Sends the version, passenger id and current text. With NoErrSubscriberListener, only the
        // success path is handled in this class.
        rxManager.add(personalApi.updateName(version, EmUtil.getPasId(), nameEdit.getText().toString())
                .subscribe(new ProgressSubscriber(this, true, true, new NoErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        ToastUtil.showMessage(NameActivity.this, "更新成功!");
                        finish();
                    }

                }))
        );
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where the activity is destroyed before initViews created
        // the manager.
        if (rxManager != null) {
            rxManager.clear();
        }
        super.onDestroy();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
