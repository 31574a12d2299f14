/*
 * Three NumberPickers show fixed string arrays (DAYS, 24 hours, six ten-minute steps), and the
 * Builder presets them to the next ten-minute mark. create() puts them side by side in an
 * AlertDialog. The getters return the picked strings, which formatTime and getTimeMillis turn into
 * text or a timestamp. The pickers and the parsing rely on the same arrays and indices.
 */
package com.evterel.component.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The booking time picker: a day (今天, 明天, 后天), an hour and a minute (in steps of 10).
 * formatTime and getTimeMillis read the three picked texts back. Blank title and button texts
 * give the dialog's own ones.
 */
public class TimeDialog {

    /**
     * The index is the number of days from today, and getTimeMillis uses this order as its day
     * offset.
     */
    static final String[] DAYS = {"今天", "明天", "后天"};

    /**
     * Zero-padded labels spaced by step. numbers(6, 10) gives 00, 10, 20, 30, 40, 50, and
     * numbers(24, 1) gives 00 to 23. A picker's value is an index into this array.
     */
    static String[] numbers(int count, int step) {
        String[] values = new String[count];
        for (int i = 0; i < count; i++) values[i] = String.format(Locale.CHINA, "%02d", i * step);
        return values;
    }

    /** e.g. "明天 08:30". */
    public static String formatTime(String day, String hour, String minute) {
        return day + " " + hour + ":" + minute;
    }

    /** The picked time in milliseconds since the epoch (device time zone). */
    public static long getTimeMillis(String day, String hour, String minute) {
        Calendar calendar = Calendar.getInstance();
        int offset = 0;
        // A day string not in DAYS leaves the offset at 0, which means today.
        for (int i = 0; i < DAYS.length; i++) if (DAYS[i].equals(day)) offset = i;
        // Adds to the day of the month, so Calendar rolls the month and year over. For example,
        // the last day of a month plus one becomes the first day of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        // The hour and minute must be numeric strings such as "08"; anything else makes parseInt
        // throw NumberFormatException.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
        // Seconds and milliseconds are zeroed so the result falls exactly on the picked minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static class Builder {
        private final Activity activity;
        private final NumberPicker dayPicker;
        private final NumberPicker hourPicker;
        private final NumberPicker minutePicker;
        /**
         * Kept per instance so that getHourStr and getMinuteStr can read labels back by picker
         * index.
         */
        private final String[] hours = numbers(24, 1);
        private final String[] minutes = numbers(6, 10);
        private String title;
        private String negativeText;
        private String positiveText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Activity activity) {
            this.activity = activity;
            dayPicker = picker(DAYS);
            hourPicker = picker(hours);
            minutePicker = picker(minutes);
            // the nearest bookable time: the next whole ten minutes from now, in the next hour (or
            // day) from minute 50 on
            Calendar now = Calendar.getInstance();
            Calendar next = (Calendar) now.clone();
            // Always moves forward to the next multiple of ten. 8:23 adds 7 to reach 8:30, 8:30
            // adds 10 to reach 8:40, and 23:55 adds 5 and crosses to 0:00 the next day.
            next.add(Calendar.MINUTE, 10 - now.get(Calendar.MINUTE) % 10);
            // If rounding crossed midnight, the day of the year differs and index 1 is picked;
            // otherwise index 0 (today).
            dayPicker.setValue(next.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) ? 0 : 1);
            hourPicker.setValue(next.get(Calendar.HOUR_OF_DAY));
            // Minute 0 to 50, divided by 10, gives the picker index 0 to 5.
            minutePicker.setValue(next.get(Calendar.MINUTE) / 10);
        }

        /**
         * Values are indices from 0 to length-1, each showing the matching label, so getValue()
         * indexes the same array.
         */
        private NumberPicker picker(String[] values) {
            NumberPicker picker = new NumberPicker(activity);
            picker.setMinValue(0);
            picker.setMaxValue(values.length - 1);
            picker.setDisplayedValues(values);
            return picker;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /**
         * Reads the current choice at any time, for example from the positive button's listener
         * after the user picks.
         */
        public String getDayStr() {
            return DAYS[dayPicker.getValue()];
        }

        public String getHourStr() {
            return hours[hourPicker.getValue()];
        }

        public String getMinuteStr() {
            return minutes[minutePicker.getValue()];
        }

        public AlertDialog create() {
            // Call create() only once per Builder. The pickers are made in the constructor, and
            // Android does not allow adding a view that already has a parent.
            LinearLayout pickers = new LinearLayout(activity);
            pickers.setOrientation(LinearLayout.HORIZONTAL);
            pickers.addView(dayPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            pickers.addView(hourPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            pickers.addView(minutePicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // A null or empty title or button text falls back to the built-in labels. A null
            // listener still lets the button close the dialog.
            return new AlertDialog.Builder(activity)
                    .setTitle(isEmpty(title) ? "预约用车时间" : title)
                    .setView(pickers)
                    .setNegativeButton(isEmpty(negativeText) ? "取消" : negativeText, negativeListener)
                    .setPositiveButton(isEmpty(positiveText) ? "确定" : positiveText, positiveListener)
                    .create();
        }
    }
}
