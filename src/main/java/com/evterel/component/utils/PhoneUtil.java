package com.evterel.component.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Phone calls and contacts: dial a number (the dialler opens with it), pick a contact's number,
 * and read the picked contact back. And the phone's keyboard.
 */
public class PhoneUtil {

    /** A contact picked for a ride: name and number. */
    public static class UserPhone {
        public String name;
        public String phoneNo;
    }

    public static void call(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showMessage(context, "暂无电话号码");
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** Opens the contacts to pick a phone number; the answer comes to fragment's onActivityResult. */
    public static void getContacts(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), requestCode);
    }

    /** The picked contact, or null when nothing was picked. */
    public static UserPhone handleResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return null;
        try (Cursor cursor = context.getContentResolver().query(data.getData(), new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) return null;
            UserPhone phone = new UserPhone();
            phone.name = cursor.getString(0);
            phone.phoneNo = cursor.getString(1) == null ? null : cursor.getString(1).replaceAll("[\\s-]", "");
            return phone;
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
