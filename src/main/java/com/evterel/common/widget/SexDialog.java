/*
 * Bottom sheet that collects a passenger's name and sex and submits them to updateInfo together
 * with the stored profile version. The name is pre-filled from the cached userInfo JSON in
 * preferences. After a successful response, that JSON is read again, updated with the new name and
 * sex, and written back before the sheet closes. The sheet cannot be cancelled. It closes through
 * the close icon (hidden when hideCancel is true), a dismiss() call, a successful submit, or a
 * missing profile version.
 */
package com.evterel.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomSheetDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SexDialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ImageView cancelIv;
    private EditText nameEt;
    private RadioGroup sexGroup;
    /**
     * Holds the id of the checked RadioButton, not a sex code. A value of 0 means nothing has been
     * picked since construction; the code 1 or 2 is derived only when submitting.
     */
    private int checkedSex;
    private Button submitBtn;

    private BottomSheetDialog sheetDialog;
    private Context context;
    private ImageView clearIv;
    /**
     * Parsed once in the constructor; its version is required for submitting.
     */
    private PassengerInfoResult passengerInfo;

    public boolean isShowing() {
        if (sheetDialog == null) {
            return false;
        }
        return sheetDialog.isShowing();
    }

    public SexDialog(Context context, ViewGroup parent) {
        this(context, parent, false);
    }

    public SexDialog(Context context, ViewGroup parent, boolean hideCancel) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.home_dialog_sex, parent, false);
        cancelIv = view.findViewById(R.id.sex_iv_cancel);
        cancelIv.setOnClickListener(this::onCancelClick);
        if (hideCancel) {
            cancelIv.setVisibility(View.GONE);
        }
        nameEt = view.findViewById(R.id.sex_et_name);
        sexGroup = view.findViewById(R.id.sex_rg);
        sexGroup.setOnCheckedChangeListener(this);
        submitBtn = view.findViewById(R.id.sex_bt);
        submitBtn.setOnClickListener(this);
        sheetDialog = new BottomSheetDialog(context, R.style.BottomSheetEdit);
        sheetDialog.setCancelable(false);
        sheetDialog.setContentView(view);
        // Making the design_bottom_sheet container transparent leaves only the inflated layout's
        // own background visible.
        if (sheetDialog.getWindow() != null)
            sheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        clearIv = view.findViewById(R.id.sex_iv);

        String userInfo = XApp.getPreferences().getString("userInfo", "");

        clearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEt.setText("");
            }
        });

        // The watcher is added before the name is pre-filled, so setting the cached name also
        // makes the clear icon visible.
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearIv.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (!TextUtils.isEmpty(userInfo)) {
            Gson gson = new Gson();
            passengerInfo = gson.fromJson(userInfo, PassengerInfoResult.class);
            // If parsing gives null or a profile without a name, the field stays empty. A null
            // passengerInfo later blocks submitting.
            if (passengerInfo != null && !TextUtils.isEmpty(passengerInfo.name)) {
                nameEt.setText(passengerInfo.name);
                nameEt.setSelection(passengerInfo.name.length());
            }
        }

    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public void show() {
        if (sheetDialog != null) {
            sheetDialog.show();
        }
    }

    public void dismiss() {
        if (sheetDialog != null) {
            sheetDialog.dismiss();
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkedSex = checkedId;
    }

    @Override
    public void onClick(View v) {
        // Checks run in this order: both missing gets a combined message, then a missing name,
        // then a missing sex. Only the first failing check is reported.
        if (TextUtils.isEmpty(nameEt.getText()) && checkedSex == 0) {
            ToastUtil.showMessage(context, "未填写姓名和选择性别，请填写及选择后提交");
            return;
        }
        if (TextUtils.isEmpty(nameEt.getText())) {
            ToastUtil.showMessage(context, "未填写姓名，请填写后提交");
            return;
        }

        if (checkedSex == 0) {
            ToastUtil.showMessage(context, "未选择性别，请选择后提交");
            return;
        }

        // Without a cached profile there is no version to send, so the sheet shows a failure toast
        // and closes instead of submitting.
        int version = -1;
        if (passengerInfo != null) {
            version = passengerInfo.version;
        }
        if (version == -1) {
            ToastUtil.showMessage(context, "获取用户信息失败");
            dismiss();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("version", String.valueOf(version));
        params.put("id", String.valueOf(EmUtil.getPasId()));
        params.put("name", nameEt.getText().toString());
        // The sex code is 1 when the male button is checked and 2 for any other checked button.
        params.put("sex", String.valueOf(checkedSex == R.id.sex_rb_male ? 1 : 2));

        ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .updateInfo(params)
                .compose(new ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber(context, true, true, new NoErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // Reads the cache again instead of reusing passengerInfo, so fields
                        // changed elsewhere since construction are kept and only name and sex are
                        // overwritten. If the cache has become empty, nothing is written, but the
                        // success toast is still shown.
                        String userInfo = XApp.getPreferences().getString("userInfo", "");
                        if (!TextUtils.isEmpty(userInfo)) {
                            Gson gson = new Gson();
                            PassengerInfoResult result = gson.fromJson(userInfo, PassengerInfoResult.class);
                            result.name = nameEt.getText().toString();
                            result.sex = (checkedSex == R.id.sex_rb_male ? 1 : 2);
                            XApp.getEditor().putString("userInfo", gson.toJson(result)).apply();
                        }
                        ToastUtil.showMessage(context, "提交成功!");
                        dismiss();
                    }
                }));
    }
}
