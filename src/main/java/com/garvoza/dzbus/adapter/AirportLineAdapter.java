/*
 * Drives a list whose row of item type 0 is a search header and whose other rows are preset
 * airport lines. The header holds the chosen start and end stations, plus a travel day kept as
 * dayOffset (0 to 6 days after today) and the date string derived from it. buildDateLabel
 * recomputes both whenever the header binds or the day changes. Tapping the start or end box
 * starts station selection through the fragment and records lastClickedId, so the fragment must
 * later hand the chosen station to setStationForSelection, which fills the matching slot and
 * rebinds row 0. The header's query button and a tapped line row both open the query screen with a
 * start and an end Station, after a login check.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.common.CommonHelper;
import com.evterel.common.entity.Station;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.activity.AllLineActivity;
import com.garvoza.dzbus.activity.QueryStationActivity;
import com.garvoza.dzbus.activity.SelectStationActivity;
import com.garvoza.dzbus.entity.AirportLineBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AirportLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int headerViewType = 1;
    private final int contentViewType = 2;

    private Context context;

    private Fragment fragment;

    private List<AirportLineBean> lines;

    /**
     * Selected day as yyyy-MM-dd, set only by buildDateLabel, so it stays null until the header
     * first binds; the query button sends it as the day extra.
     */
    private String date;

    private Station startStation;
    private Station endStation;

    /**
     * Days after today shown in the header; it stays within 0 to 6 because buildDateLabel disables
     * the before-day view at 0 and the after-day view at 6, and the picker spans the same six
     * days.
     */
    private int dayOffset;

    /**
     * Id of the last tapped start or end box, -1 before any; setStationForSelection reads it to
     * decide which station the selection result fills.
     */
    private int lastClickedId = -1;

    public AirportLineAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        dayOffset = 0;
        lines = new ArrayList<>();
    }

    /**
     * Choosing a new start clears the end, because the end is picked against the start (its city
     * code and name go to the selection screen). With lastClickedId still -1 neither station
     * changes, but row 0 is rebound anyway, which relies on the header sitting at position 0.
     */
    public void setStationForSelection(Station station) {
        if (lastClickedId == R.id.ly_start) {
            startStation = station;
            endStation = null;
        } else if (lastClickedId == R.id.ly_end) {
            endStation = station;
        }
        notifyItemChanged(0);
    }

    public void setLines(List<AirportLineBean> lines) {
        this.lines = lines;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Header rows are recognised by view type 0, the value getItemViewType takes from the
        // bean's item type; any other value gets a line row.
        if (viewType == 0) {
            View headerView = layoutInflater.inflate(R.layout.activity_dz_bus_header, parent, false);
            return new HeaderViewHolder(headerView);
        } else {
            View contentView = layoutInflater.inflate(R.layout.airport_line_item, parent, false);
            return new ContentViewHolder(contentView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return lines.get(position).getItemType();
    }

    /**
     * Also stores the new date string in date and enables or disables the day-step views. Label
     * trace: replacing each '-' in yyyy-MM-dd with 月 gives yyyy月MM月dd, and substring(5) drops the
     * first five characters yyyy月, leaving MM月dd, to which 日, a space and the weekday are
     * appended.
     */
    private String buildDateLabel(View beforeDayView, View afterDayView) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        date = TimeUtil.getTime("yyyy-MM-dd", calendar.getTimeInMillis());
        if (dayOffset > 0) {
            beforeDayView.setEnabled(true);
        } else {
            beforeDayView.setEnabled(false);
        }
        if (dayOffset < 6) {
            afterDayView.setEnabled(true);
        } else {
            afterDayView.setEnabled(false);
        }
        return date.replace("-", "月").substring(5) + "日 " + TimeUtil.getWeekDayXingqi(calendar);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (lines.get(position).getItemType() == 0) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.dateView.setText(buildDateLabel(headerViewHolder.beforeDayView, headerViewHolder.afterDayView));

            // The end text is cleared when endStation is null, since choosing a new start nulls
            // it; the query button turns green and clickable only when both stations are set.
            if (startStation != null) {
                headerViewHolder.startPlaceView.setText(startStation.stationName);
            }
            if (endStation != null) {
                headerViewHolder.endPlaceView.setText(endStation.stationName);
            } else {
                headerViewHolder.endPlaceView.setText("");
            }
            if (startStation != null && endStation != null) {
                headerViewHolder.queryButton.setClickable(true);
                headerViewHolder.queryButton.setBackgroundResource(R.drawable.shape_green_btn);
            } else {
                headerViewHolder.queryButton.setClickable(false);
                headerViewHolder.queryButton.setBackgroundResource(R.drawable.shape_gray_btn);
            }
        } else {
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            AirportLineBean line = lines.get(position);
            // Null names become empty text, so a recycled row does not keep an earlier line's
            // stations.
            if (line.startStation != null) {
                contentViewHolder.startPlaceView.setText(line.startStation);
            } else {
                contentViewHolder.startPlaceView.setText("");
            }
            if (line.endStation != null) {
                contentViewHolder.endPlaceView.setText(line.endStation);
            } else {
                contentViewHolder.endPlaceView.setText("");
            }
            contentViewHolder.itemView.setOnClickListener(v -> openQueryPage(line, v));
        }
    }

    /**
     * A logged-out user is sent to login and nothing else happens. The day extra is always today's
     * date, not the day chosen in the header.
     */
    private void openQueryPage(AirportLineBean line, View v) {
        if (!EmUtil.getIsLogin()) {
            CommonHelper.toLogin(context);
            return;
        }
        Intent intent = new Intent(context, QueryStationActivity.class);
        Station startStation = buildStation(line.startStation, line.startCityCode);
        Station endStation = buildStation(line.endStation, line.endCityCode);
        intent.putExtra("startStation", startStation);
        intent.putExtra("endStation", endStation);
        intent.putExtra("id", line.id);
        intent.putExtra("day", TimeUtil.getTime("yyyy-MM-dd", Calendar.getInstance().getTimeInMillis()));
        context.startActivity(intent);
    }

    /**
     * New Station with only stationName (first argument) and cityCode (second argument) filled.
     */
    @NonNull
    private Station buildStation(String line1, String line2) {
        Station startStation = new Station();
        startStation.stationName = line1;
        startStation.cityCode = line2;
        return startStation;
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView startPlaceView;
        ImageView endImage;
        TextView endPlaceView;
        TextView beforeDayView;
        TextView startDayView;
        TextView dateView;
        TextView afterDayView;
        Button queryButton;
        ImageView allLineImage;

        LinearLayout startLayout;
        LinearLayout endLayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            startPlaceView = (TextView) itemView.findViewById(R.id.tv_start_place);
            endImage = (ImageView) itemView.findViewById(R.id.img_end);
            endPlaceView = (TextView) itemView.findViewById(R.id.tv_end_place);
            beforeDayView = (TextView) itemView.findViewById(R.id.tv_before_day);
            startDayView = (TextView) itemView.findViewById(R.id.tv_start_day);
            dateView = (TextView) itemView.findViewById(R.id.tv_start_date);
            afterDayView = (TextView) itemView.findViewById(R.id.tv_after_day);
            queryButton = (Button) itemView.findViewById(R.id.btn_query_bus);
            allLineImage = (ImageView) itemView.findViewById(R.id.img_to_all_line);

            startLayout = (LinearLayout) itemView.findViewById(R.id.ly_start);
            endLayout = (LinearLayout) itemView.findViewById(R.id.ly_end);

            startLayout.setOnClickListener(this);
            endLayout.setOnClickListener(this);
            allLineImage.setOnClickListener(this);
            queryButton.setOnClickListener(this);
            beforeDayView.setOnClickListener(this);
            afterDayView.setOnClickListener(this);
            dateView.setOnClickListener(this);
        }

        /**
         * Every tap on the header, the day steps included, passes the login check first. The id
         * checks are separate ifs, but a view has one id, so at most one branch runs.
         */
        @Override
        public void onClick(View v) {
            if (!EmUtil.getIsLogin()) {
                CommonHelper.toLogin(context);
                return;
            }
            int id = v.getId();
            // dayOffset moves only within 0 to 6 here, since buildDateLabel disables the step view
            // that would leave that range.
            if (id == R.id.tv_after_day) {
                dayOffset++;
                dateView.setText(buildDateLabel(beforeDayView, afterDayView));
            }
            if (id == R.id.tv_before_day) {
                dayOffset--;
                dateView.setText(buildDateLabel(beforeDayView, afterDayView));
            }

            // The end box needs a start first, because the selection screen is given the start's
            // city code and name. Flag 2 asks for a start and 3 for an end; launching through the
            // fragment with request code 1 sends the result to the fragment, and lastClickedId
            // lets setStationForSelection place it.
            if (id == R.id.ly_start || id == R.id.ly_end) {
                if (id == R.id.ly_end && startStation == null) {
                    ToastUtil.showMessage(context, "请先选择起点");
                    return;
                }
                Intent intent = new Intent(context, SelectStationActivity.class);
                intent.putExtra("flag", id == R.id.ly_start ? 2 : 3);
                if (startStation != null) {
                    intent.putExtra("cityCode", startStation.cityCode);
                    intent.putExtra("name", startStation.stationName);
                }
                fragment.startActivityForResult(intent, 1);
                lastClickedId = id;
            }
            if (id == R.id.img_to_all_line) {
                Intent intent = new Intent(context, AllLineActivity.class);
                context.startActivity(intent);
            }
            if (id == R.id.btn_query_bus) {
                if (startStation != null && endStation != null) {
                    Intent intent = new Intent(context, QueryStationActivity.class);
                    intent.putExtra("startStation", startStation);
                    intent.putExtra("endStation", endStation);
                    intent.putExtra("day", date);
                    context.startActivity(intent);
                } else {
                    ToastUtil.showMessage(context, "请选择出发地和目的地");
                }
            }
            // The picker allows days from now to now plus 6 * 24 * 3600 * 1000 ms (six days),
            // matching dayOffset's range. Showing it casts context to FragmentActivity, so the
            // adapter must be created with one.
            if (id == R.id.tv_start_date) {
                new TimePickerDialog.Builder().setCallBack((timePickerView, millSeconds) -> onDateSelected(timePickerView, millSeconds))
                        .setCancelStringId("取消").setSureStringId("确定").setTitleStringId("出发时间")
                        .setYearText("年").setMonthText("月").setDayText("日").setHourText("时").setMinuteText("分")
                        .setCyclic(false)
                        .setMinMillseconds(System.currentTimeMillis())
                        .setMaxMillseconds(System.currentTimeMillis() + 6 * 24 * 3600 * 1000L)
                        .setCurrentMillseconds(System.currentTimeMillis())
                        .setType(Type.YEAR_MONTH_DAY)
                        .setThemeColor(ContextCompat.getColor(context, R.color.colorGreen))
                        .setWheelItemTextNormalColor(ContextCompat.getColor(context, R.color.colorSub))
                        .setWheelItemTextSelectorColor(ContextCompat.getColor(context, R.color.colorBlack))
                        .setWheelItemTextSize(12)
                        .build()
                        .show(((FragmentActivity) context).getSupportFragmentManager(), "");
            }
        }

        /**
         * Turns the picked time into a whole-day offset by comparing days of the year. Trace:
         * today is day 364 of a 365-day year and the pick is day 2 of the next year; 2 - 364 =
         * -362, plus the 365 days of today's year gives 3.
         */
        private void onDateSelected(TimePickerDialog timePickerView, long millSeconds) {
            Calendar selected = Calendar.getInstance();
            selected.setTimeInMillis(millSeconds);
            int selectedDayofYear = selected.get(Calendar.DAY_OF_YEAR);
            Calendar today = Calendar.getInstance();
            int dayofYear = today.get(Calendar.DAY_OF_YEAR);

            dayOffset = selectedDayofYear - dayofYear;
            if (selected.get(Calendar.YEAR) > today.get(Calendar.YEAR)) {
                // selected day lies in the next year
                dayOffset += today.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
            dateView.setText(buildDateLabel(beforeDayView, afterDayView));
        }
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView startPlaceView;
        TextView endPlaceView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            startPlaceView = (TextView) itemView.findViewById(R.id.tv_start_place);
            endPlaceView = (TextView) itemView.findViewById(R.id.tv_end_place);
        }
    }
}
