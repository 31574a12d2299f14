/*
 * Lets the passenger edit the emergency contact's name and phone. initViews reads the profile
 * version from the intent and prefills both fields from the "userInfo" JSON in preferences. The
 * submit button checks that both fields are filled, then sends version, passenger id, name and
 * phone through UrgentContactUpdater and closes the screen once the update succeeds.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.personal.R;
import com.evterel.personal.model.UrgentContactUpdater;
import com.google.gson.Gson;

/**
 * 紧急联系人: edits the emergency contact's name and phone, prefilled from the cached "userInfo",
 * and sends them with the profile's version through UrgentContactUpdater, like NameActivity.
 */
public class ContactActivity extends RxBaseActivity {

    private EditText nameEdit;
    private EditText phoneEdit;

    /**
     * One updater for the screen's lifetime; each submit builds a new request from it.
     */
    private UrgentContactUpdater updater = new UrgentContactUpdater();
    /**
     * Sent with every update; it stays 0 when the intent carries no "version".
     */
    private int version;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_contact;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.toolbar_tv);
        title.setText("紧急联系人");
        ImageView ivBack = toolbar.findViewById(R.id.icon_iv);
        ivBack.setOnClickListener(v -> finish());

        nameEdit = findViewById(R.id.et_contact_name);
        phoneEdit = findViewById(R.id.et_contact_phone);
        // The default is the field's current value, 0 at this point.
        version = getIntent().getIntExtra("version", version);

        String passengerInfoStr = XApp.getPreferences().getString("userInfo", "");
        // With no cached profile nothing is parsed and both fields start empty.
        if (!TextUtils.isEmpty(passengerInfoStr)) {
            // Null urgentName or urgentPhone shows as an empty field, since TextView treats null
            // text as empty.
            PassengerInfoResult info = new Gson().fromJson(passengerInfoStr, PassengerInfoResult.class);
            nameEdit.setText(info.urgentName);
            phoneEdit.setText(info.urgentPhone);
        }

        findViewById(R.id.contact_bt).setOnClickListener(view -> submitContact());
    }

    private void submitContact() {
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        // Only empty text is refused; text made of spaces passes this check.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
            ToastUtil.showMessage(this, "联系人姓名和电话不能为空");
            return;
        }
        // Arguments go in the order version, passenger id, name, phone.
        rxManager.add(updater.updateUrgentContact(version, EmUtil.getPasId(), name, phone)
                .subscribe(new ProgressSubscriber<>(this, true, true, new NoErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        ToastUtil.showMessage(ContactActivity.this, "更新成功!");
                        // finish is called only from onNext, so if no value arrives the screen
                        // stays open with the input kept.
                        finish();
                    }
                })));
    }

    @Override
    public boolean isEnableSwipe() {
        // Swiping back is turned off, so the toolbar's back icon or the system back closes the
        // screen.
        return false;
    }
}
