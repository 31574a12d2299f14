/*
 * The Builder keeps the settings, and build hands that same Builder to a new dialog, which reads
 * it when the dialog is created and again when sure is tapped, so later Builder changes still take
 * effect.
 */
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.NumberPicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.text.SimpleDateFormat;
import java.util.Locale;

/*
 * Stand-in for jzxiang's TimePickerDialog (com.jzxiang.pickerview, not served): a dialog with one
 * wheel of the days from the minimum to the maximum time (YEAR_MONTH_DAY), starting on the
 * current time's day, each shown with the year, month and day texts; the sure button reports the
 * chosen day (at the current time's time of day) to the call back, the cancel button closes it.
 * The colours, text size and cyclic setting are kept but not drawn.
 */
public class TimePickerDialog extends DialogFragment {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Builder builder;
    private NumberPicker wheel;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int days = (int) ((builder.max - builder.min) / DAY) + 1;
        String[] labels = new String[days];
        SimpleDateFormat format = new SimpleDateFormat("yyyy'" + builder.yearText + "'MM'" + builder.monthText
                + "'dd'" + builder.dayText + "'", Locale.CHINA);
        for (int i = 0; i < days; i++) labels[i] = format.format(builder.min + i * DAY);
        wheel = new NumberPicker(getActivity());
        wheel.setMinValue(0);
        wheel.setMaxValue(days - 1);
        wheel.setDisplayedValues(labels);
        wheel.setWrapSelectorWheel(builder.cyclic);
        wheel.setValue((int) Math.max(0, Math.min(days - 1, (builder.current - builder.min) / DAY)));
        return new AlertDialog.Builder(getActivity())
                .setTitle(builder.title)
                .setView(wheel)
                .setPositiveButton(builder.sure, (dialog, which) -> {
                    if (builder.callBack != null) {
                        builder.callBack.onDateSet(this, builder.current + (wheel.getValue() - (builder.current - builder.min) / DAY) * DAY);
                    }
                })
                .setNegativeButton(builder.cancel, null)
                .create();
    }

    public static class Builder {
        private OnDateSetListener callBack;
        private String cancel = "取消";
        private String sure = "确定";
        private String title = "";
        private String yearText = "";
        private String monthText = "";
        private String dayText = "";
        private boolean cyclic;
        private long min;
        private long max;
        private long current;

        public Builder setCallBack(OnDateSetListener callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder setCancelStringId(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder setSureStringId(String sure) {
            this.sure = sure;
            return this;
        }

        public Builder setTitleStringId(String title) {
            this.title = title;
            return this;
        }

        public Builder setYearText(String yearText) {
            this.yearText = yearText;
            return this;
        }

        public Builder setMonthText(String monthText) {
            this.monthText = monthText;
            return this;
        }

        public Builder setDayText(String dayText) {
            this.dayText = dayText;
            return this;
        }

        /**
         * Ignored, since this stub has no hour or minute wheel.
         */
        public Builder setHourText(String hourText) {
            return this;
        }

        public Builder setMinuteText(String minuteText) {
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long min) {
            this.min = min;
            return this;
        }

        public Builder setMaxMillseconds(long max) {
            this.max = max;
            return this;
        }

        public Builder setCurrentMillseconds(long current) {
            this.current = current;
            return this;
        }

        /**
         * The type is ignored here: this stub always shows one wheel of days, while jzxiang's
         * dialog picks its wheels by type.
         */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setThemeColor(int color) {
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.builder = this;
            return dialog;
        }
    }
}
