/*
 * Collects the invoice details for the orders named in the intent extras "orderIds" and "money".
 * Tapping apply checks the fields in a fixed order, hides the keyboard and builds a fresh
 * confirmation popup. The popup repeats the entries and dims the window behind it. Commit in the
 * popup passes the form values to InvoiceApplicationPresenter. On success invoiceApplicationSuc
 * opens the record screen, closes InvoiceListActivity and finishes this screen. invoiceType is
 * shared between the radio listener, the popup layout and the request.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evterel.component.app.AppManager;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonPopupWindow;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.personal.R;
import com.evterel.personal.presenter.InvoiceApplicationPresenter;
import com.evterel.personal.contract.InvoiceApplicationContract;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InvoiceApplicationActivity extends RxBaseActivity implements RadioGroup.OnCheckedChangeListener,
        InvoiceApplicationContract.View {

    private EditText etTitle;
    private EditText etDutyNumber;
    private TextView tvServiceFee;
    private TextView tvMoney;
    private EditText etMark;
    private EditText etEmail;
    private Button btnApply;
    private RadioGroup rgType;
    private RadioButton rbCompany, rbPersonal;
    private Button btnCommit;
    private LinearLayout llDutyNumber;

    private EditText etName;
    private EditText etIdCardNumber;
    private EditText etTel;
    private EditText etBank;
    private EditText etAccount;
    private EditText etAddress;


    private LinearLayout llTaxNum;
    private TextView tvDialogName;
    private TextView tvDialogIdCardNumber;

    /**
     * These popup views are assigned each time showConfirmDialog builds a new popup, so they are
     * null until apply has been tapped once.
     */
    TextView tvDialogTitleName;
    TextView tvDialogDutyNumber;
    TextView tvDialogEmail;
    ImageView ivDialogCancel;
    /**
     * When this extra is absent, the commit button in the popup does nothing.
     */
    private String orderIds;
    private double money;
    private InvoiceApplicationPresenter presenter;
    private CommonPopupWindow dialog;
    /**
     * The default 1 matches rbCompany, which is checked in initViews before the change listener
     * exists.
     */
    private int invoiceType = 1; //1 申请企业发票 2 申请个人发票
    private View vTaxNum;

    private TextView tvToolbarTitle;
    PopupWindow popupWindow;


    @Override
    public int getLayoutId() {
        return R.layout.activity_p_invoice_application;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView ivIcon = toolbar.findViewById(R.id.icon_iv);
        ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvToolbarTitle = toolbar.findViewById(R.id.toolbar_tv);
        tvToolbarTitle.setText(R.string.invoice_application);

        etTitle = findViewById(R.id.in_title);
        etDutyNumber = findViewById(R.id.in_duty_number);
        tvServiceFee = findViewById(R.id.in_service_fee);
        tvMoney = findViewById(R.id.in_money);
        etMark = findViewById(R.id.in_mark);
        etEmail = findViewById(R.id.in_email);
        btnApply = findViewById(R.id.in_application);

        rgType = findViewById(R.id.rg_type);
        rbCompany = findViewById(R.id.rb_company);
        // Checked before setOnCheckedChangeListener, so onCheckedChanged does not run for the
        // initial state and invoiceType keeps its default of 1.
        rbCompany.setChecked(true);
        rbPersonal = findViewById(R.id.rb_personal);
        rgType.setOnCheckedChangeListener(this);

        llDutyNumber = findViewById(R.id.shuihao_ly);

        etName = findViewById(R.id.et_name);
        etIdCardNumber = findViewById(R.id.et_id_card_number);
        etTel = findViewById(R.id.et_tel);
        etBank = findViewById(R.id.et_bank);
        etAccount = findViewById(R.id.et_account);
        etAddress = findViewById(R.id.et_address);


        orderIds = getIntent().getStringExtra("orderIds");
        // A missing extra gives 0, which shows a blank amount; the check is an exact comparison,
        // so any nonzero value, even 0.001, goes through d2s with the pattern "0.00".
        money = getIntent().getDoubleExtra("money", 0);
        if (money == 0) {
            tvMoney.setText(" ");
        } else {
            tvMoney.setText(CommonUtil.d2s(money, "0.00"));
        }

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: title, tax number (company only), email present, email
                // format, name, phone (only if filled), ID card. The first one that fails shows a
                // toast and stops.
                if (TextUtils.isEmpty(etTitle.getText().toString())) {
                    ToastUtil.showMessage(InvoiceApplicationActivity.this, "请填写发票抬头");
                    return;
                }

                if (rbCompany.isChecked()) {
                    if (TextUtils.isEmpty(etDutyNumber.getText().toString())) {
                        ToastUtil.showMessage(InvoiceApplicationActivity.this, "请填写税号");
                        return;
                    }
                }
                if (TextUtils.isEmpty(etEmail.getText().toString())) {
                    ToastUtil.showMessage(InvoiceApplicationActivity.this, "请填写电子邮箱");
                    return;
                }
                Pattern pattern = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
                Matcher matcher = pattern.matcher(etEmail.getText().toString());
                if (!matcher.matches()) {
                    ToastUtil.showMessage(InvoiceApplicationActivity.this, "电子邮箱校验失败!");
                    return;
                }

                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ToastUtil.showMessage(InvoiceApplicationActivity.this, "请填写姓名");
                    return;
                }
                if (!TextUtils.isEmpty(etTel.getText().toString())) {
                    // The phone is optional; when it is filled, only its length is checked, so any
                    // 11 characters pass.
                    if (etTel.getText().length() != 11) {
                        ToastUtil.showMessage(InvoiceApplicationActivity.this, "请填写正确的手机号码");
                        return;
                    }
                }

                if (TextUtils.isEmpty(etIdCardNumber.getText().toString())) {
                    ToastUtil.showMessage(InvoiceApplicationActivity.this, "请填写身份证号");
                    return;
                }

                PhoneUtil.hideKeyboard(InvoiceApplicationActivity.this);

                // A new CommonPopupWindow replaces dialog on every tap, so popupWindow must be
                // read only after this call to point at the popup that is shown.
                showConfirmDialog();
                popupWindow = dialog.getPopupWindow();
                popupWindow.setAnimationStyle(R.style.animTranslate);
                dialog.showAtLocation(btnApply, Gravity.BOTTOM, 0, 0);
                //弹窗显示时背景变暗
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.3f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        presenter = new InvoiceApplicationPresenter(this, this);
    }

    private void showConfirmDialog() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        dialog = new CommonPopupWindow(this, R.layout.confirm_invoice_application_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                ivDialogCancel = view.findViewById(R.id.in_cancel);
                tvDialogTitleName = view.findViewById(R.id.in_title_name);
                tvDialogDutyNumber = view.findViewById(R.id.in_duty_number);
                tvDialogEmail = view.findViewById(R.id.in_email);
                btnCommit = view.findViewById(R.id.in_application_commit);
                vTaxNum = view.findViewById(R.id.v_tax_num);
                llTaxNum = view.findViewById(R.id.ll_tax_num);

                tvDialogName = view.findViewById(R.id.dialog_tv_name);
                tvDialogIdCardNumber = view.findViewById(R.id.dialog_tv_id_card_number);

            }

            @Override
            protected void initEvent() {
                // invoiceType is read when the popup is built, so the tax-number rows appear only
                // for a company invoice.
                if (invoiceType == 1) {
                    vTaxNum.setVisibility(View.VISIBLE);
                    llTaxNum.setVisibility(View.VISIBLE);
                } else {
                    vTaxNum.setVisibility(View.GONE);
                    llTaxNum.setVisibility(View.GONE);
                }
                // The popup shows a copy of the form as it was when apply was tapped.
                tvDialogTitleName.setText(etTitle.getText().toString());
                tvDialogDutyNumber.setText(etDutyNumber.getText().toString());
                tvDialogEmail.setText(etEmail.getText().toString());
                tvDialogName.setText(etName.getText().toString());
                tvDialogIdCardNumber.setText(etIdCardNumber.getText().toString());
                ivDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                btnCommit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Name and ID card are read from the popup's text views, which were copied
                        // from the form in initEvent. The other fields are read from the form at
                        // the moment commit is tapped. The tax number is sent for both invoice
                        // types.
                        long pasId = EmUtil.getPasId();
                        if (orderIds != null) {
                            presenter.invoiceApplication(etTitle.getText().toString(), etEmail.getText().toString(), invoiceType, etDutyNumber.getText().toString(), orderIds, etMark.getText().toString(), pasId, tvDialogName.getText().toString(), tvDialogIdCardNumber.getText().toString(), etTel.getText().toString(), etAddress.getText().toString(), etAccount.getText().toString(), etBank.getText().toString());
                        }
                    }
                });
            }

            @Override
            protected void initWindow() {
                // The dismiss listener undoes the dimming however the popup closes, including the
                // cancel icon and invoiceApplicationSuc.
                super.initWindow();
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = InvoiceApplicationActivity.this.getWindow().getAttributes();
                        params.alpha = 1f;
                        InvoiceApplicationActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        InvoiceApplicationActivity.this.getWindow().setAttributes(params);
                    }
                });
            }
        };
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Keeps both buttons, the tax-number row and invoiceType in step. Hiding llDutyNumber does
        // not clear etDutyNumber, and its text is still sent with a personal invoice.
        if (group.getId() == R.id.rg_type) {
            if (checkedId == R.id.rb_company) {
                rbCompany.setChecked(true);
                rbPersonal.setChecked(false);
                llDutyNumber.setVisibility(View.VISIBLE);
                invoiceType = 1;
            }

            if (checkedId == R.id.rb_personal) {
                rbCompany.setChecked(false);
                rbPersonal.setChecked(true);
                llDutyNumber.setVisibility(View.GONE);
                invoiceType = 2;
            }
        }

    }

    @Override
    public RxManager getRxManager() {
        return rxManager;
    }

    @Override
    public void invoiceApplicationSuc() {
        ToastUtil.showMessage(this, "申请提交成功!");

        // Order of the steps: open the record screen, finish every InvoiceListActivity through
        // AppManager, dismiss the popup so the window dimming is undone, then finish this screen.
        Intent intent = new Intent(this, InvoiceRecordActivity.class);
        startActivity(intent);

        AppManager.getInstance().finishActivitiesOf(InvoiceListActivity.class);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        this.finish();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
