/*
 * Shows a user's order history in a RecyclerView whose rows are either a header (view type 100000)
 * or an order (view type 100001), taken from each IType's getIType value. Binding an order row
 * turns its serviceType and status into a business label, a status label from getStatusText, an
 * amount, and whether the row may be swiped open for deletion. It also sets a row click that
 * routes through ARouter to a screen chosen by that same pair. Deleting goes through confirmDelete
 * and then deleteOrder's server call, and only a successful reply removes the matching bean from
 * the shared orders list.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.common.CommonService;
import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseMapper;
import com.evterel.component.result.EmResult;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CommonDialog;
import com.evterel.component.widget.SwipeMenuLayout;
import com.evterel.personal.R;
import com.evterel.personal.activity.MyCancelOrderListActivity;
import com.evterel.personal.entity.MyOrderBean;
import com.evterel.personal.interfaces.IType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the very list passed to setOrders, not a copy, so removals in deleteOrder also change
     * the caller's list; it starts empty so getItemCount returns 0 before data arrives.
     */
    private List<IType> orders;
    private Context context;

    public MyOrdersAdapter(Context context) {
        this.context = context;
        orders = new ArrayList<>();
    }

    /**
     * Replaces the whole data set and redraws every row; the list must be non-null because
     * getItemCount calls size on it.
     */
    public void setOrders(List<IType> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * The view type comes straight from each item, so RecyclerView keeps header and order holders
     * in separate recycle pools.
     */
    @Override
    public int getItemViewType(int position) {
        return orders.get(position).getIType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Only 100000 gets the header layout; every other type is inflated as an order row.
        if (i == 100000) {//头部item
            View businessItemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adapter_my_orders_header, viewGroup, false);

            return new HeaderViewHolder(businessItemView);
        } else {
            View businessItemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_p_my_order_list, viewGroup, false);

            return new OrderViewHolder(businessItemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        IType iType = orders.get(position);

        // A null entry is skipped without binding anything.
        if (iType == null) {
            return;
        }

        // Any type other than 100001 is bound as the header, so the cast below relies on 100000
        // being the only other type in the list.
        if (viewHolder.getItemViewType() == 100001) {
            MyOrderBean order = (MyOrderBean) iType;
            // The list names the order's id orderId, as the business screens read it from the
            // JSON handed to them; id, which this adapter uses, is the same (as in the cancelled
            // orders).
            order.id = order.orderId;
            OrderViewHolder holder = (OrderViewHolder) viewHolder;

            // Holders are recycled, so swiping is switched off first and turned on again only by
            // the serviceType and status checks below; without this a reused row could keep a
            // previous order's delete menu.
            holder.swipeMenu.setSwipeEnable(false);

            // Each known serviceType sets its own business label and passes its key to
            // getStatusText; country also splits on orderType, custom versus any other value.
            if (order.serviceType != null) {
                if (order.serviceType.equals("special")) {
                    holder.businessTypeText.setText("专车");
                    holder.orderTypeText.setText(getStatusText("special", order.status));
                } else if (order.serviceType.equals("cityline")) {
                    holder.businessTypeText.setText("城际专线");
                    holder.orderTypeText.setText(getStatusText("cityline", order.status));
                } else if (order.serviceType.equals("taxi")) {
                    holder.businessTypeText.setText("出租车");
                    holder.orderTypeText.setText(getStatusText("taxi", order.status));
                } else if (order.serviceType.equals("chartered")) {
                    holder.businessTypeText.setText("定制包车");
                    holder.orderTypeText.setText(getStatusText("chartered", order.status));
                } else if (order.serviceType.equals("rental")) {
                    holder.businessTypeText.setText("包车租车");
                    holder.orderTypeText.setText(getStatusText("rental", order.status));
                } else if (order.serviceType.equals("country")) {
                    if (TextUtils.equals(order.orderType, "custom")) {
                        holder.businessTypeText.setText("定制班车");
                    } else {
                        holder.businessTypeText.setText("客运班车");
                    }
                    holder.orderTypeText.setText(getStatusText("country", order.status));
                } else if (order.serviceType.equals("carpool")) {
                    holder.businessTypeText.setText("定制拼车");
                    holder.orderTypeText.setText(getStatusText("carpool", order.status));
                }
            } else {
                holder.businessTypeText.setText("");
                holder.orderTypeText.setText("");
            }

            // Null is mapped to an empty string so the equals checks below, and those in the click
            // lambda that captures this local, cannot throw.
            String serviceType = order.serviceType != null ? order.serviceType : "";
            // For special and taxi, status 30 and above allows deletion and shows realPay; e.g. a
            // special order at status 35 reads 已结算, can be swiped and shows its realPay, while
            // below 30 the amount is hidden but keeps its space.
            if (serviceType.equals("special") || serviceType.equals("taxi")) {
                if (order.status >= 30) {
                    holder.swipeMenu.setSwipeEnable(true);

                    holder.moneyText.setVisibility(View.VISIBLE);
                    // Cleared first so a row whose orderFee is null does not keep the amount of a
                    // previously bound order.
                    holder.moneyText.setText("");
                    if (order.orderFee != null) {
                        holder.moneyText.setText("支付金额：" + order.orderFee.realPay + "元");
                    }
                } else {
                    holder.moneyText.setVisibility(View.INVISIBLE);
                }
            } else if (serviceType.equals("cityline") || serviceType.equals("carpool")) {
                // cityline and carpool always show an amount, using budgetFee rather than realPay.
                holder.moneyText.setVisibility(View.VISIBLE);
                holder.moneyText.setText("");
                if (order.orderFee != null) {
                    holder.moneyText.setText("支付金额：" + order.orderFee.budgetFee + "元");
                }

                // Deletion is allowed only at cityline status 30 or 35, or carpool status 40, 45
                // or 55.
                if (serviceType.equals("cityline")) {
                    if (order.status == 30 || order.status == 35) {
                        holder.swipeMenu.setSwipeEnable(true);
                    }
                } else {
                    if (order.status == 40 || order.status == 45 || order.status == 55) {
                        holder.swipeMenu.setSwipeEnable(true);
                    }
                }
            } else if (serviceType.equals("country")) {
                // country rows never show an amount and can be deleted only at status 25, 30 or
                // 35.
                holder.moneyText.setVisibility(View.INVISIBLE);

                if (order.status == 25 || order.status == 30 || order.status == 35) {
                    holder.swipeMenu.setSwipeEnable(true);
                }
            } else if (serviceType.equals("chartered") || serviceType.equals("rental")) {
                // chartered and rental rows hide the amount and stay non-swipable.
                holder.moneyText.setVisibility(View.INVISIBLE);
            }

            holder.timeText.setText(TimeUtil.YearMonHm(order.created));
            holder.startText.setText(order.getStartSite().address);
            holder.endText.setText(order.getEndSite().address);

            // The target depends on the same serviceType and status pair: rating-ready orders open
            // EvaActivity with the id and an empty driverPhoto, status 1 country and carpool
            // orders open a confirm or create screen with the id, and other orders are serialized
            // whole with Gson into a string extra. For example a cityline order at 25 opens
            // EvaActivity, while at 30 it opens CitylineActivity with the JSON.
            holder.businessLayout.setOnClickListener(view -> {
                if (serviceType.equals("special") || serviceType.equals("taxi")) {
                    if (order.status == 35) {
                        ARouter.getInstance().build("/common/EvaActivity")
                                .withLong("orderId", order.id)
                                .withString("driverPhoto", "")
                                .withString("driverName", order.driverName)
                                .navigation();
                    } else {
                        if (serviceType.equals("special")) {
                            ARouter.getInstance().build("/zhuanche/ZhuancheActivity")
                                    .withString("zhuancheOrder", new Gson().toJson(order))
                                    .navigation();
                        } else {
                            ARouter.getInstance().build("/taxi/TaxiActivity")
                                    .withString("taxiOrder", new Gson().toJson(order))
                                    .navigation();
                        }

                    }
                } else if (serviceType.equals("cityline")) {
                    if (order.status == 25) {
                        ARouter.getInstance().build("/common/EvaActivity")
                                .withLong("orderId", order.id)
                                .withString("driverPhoto", "")
                                .withString("driverName", order.driverName)
                                .navigation();
                    } else {
                        ARouter.getInstance().build("/cityline/CitylineActivity")
                                .withString("citylineOrder", new Gson().toJson(order))
                                .navigation();
                    }
                } else if (serviceType.equals("chartered") || serviceType.equals("rental")) {
                    if (order.status == 35) {
                        ARouter.getInstance().build("/common/EvaActivity")
                                .withLong("orderId", order.id)
                                .withString("driverPhoto", "")
                                .withString("driverName", order.driverName)
                                .navigation();
                    }
                } else if (serviceType.equals("country")) {
                    if (order.status == 1) {
                        // This route takes the id under order_id plus a type of 1, unlike the
                        // other routes.
                        ARouter.getInstance().build("/dzbus/DZBusConfirmOrderActivity")
                                .withLong("order_id", order.id)
                                .withInt("type", 1)
                                .navigation();
                    } else {
                        ARouter.getInstance().build("/dzbus/BusActivity")
                                .withString("busOrder", new Gson().toJson(order))
                                .navigation();
                    }
                } else if (serviceType.equals("carpool")) {
                    if (order.status == 1) {
                        ARouter.getInstance().build("/pinche/CreateInfoActivity")
                                .withLong("orderId", order.id)
                                .navigation();
                    } else {
                        ARouter.getInstance().build("/pinche/PincheActivity")
                                .withString("pincheOrder", new Gson().toJson(order))
                                .navigation();
                    }
                }
            });

            // The swipe menu is closed before the dialog appears, so the row is back in place
            // whether the user confirms or cancels.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipeMenu.close();
                    confirmDelete(order.id);
                }
            });
        } else {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.cancelListText.setOnClickListener(this::openCancelList);
        }
    }

    /**
     * Bound to the header's cancel-list text; starts the cancelled-orders activity from the
     * adapter's context.
     */
    private void openCancelList(View v) {
        Intent intent = new Intent(context, MyCancelOrderListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Deletion starts only from the positive button of the dialog_del layout, whose views are
     * looked up by ids from the common module's R class; the negative button just dismisses.
     */
    private void confirmDelete(long orderId) {
        new CommonDialog(context, R.layout.dialog_del) {
            @Override
            public void initViews(View view) {
                TextView posView = (TextView) view.findViewById(com.evterel.common.R.id.dialog_del_pos);
                TextView negaView = (TextView) view.findViewById(com.evterel.common.R.id.dialog_del_nega);
                negaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                posView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOrder(orderId);
                        dismiss();
                    }
                });
            }
        }.show();
    }

    /**
     * The call runs on an io thread and its reply is handled on the main thread, where adapter
     * notifications must happen. Errors go to onError instead of onNext, so a failed delete leaves
     * the list unchanged.
     */
    private void deleteOrder(long orderId) {
        ApiClient.getInstance()
                .createApi(AppConfig.HOST, CommonService.class)
                .deleteOrder(orderId)
                .map(new ResponseMapper())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<EmResult>(context, true, false, new NoErrSubscriberListener<EmResult>() {
                    @Override
                    public void onNext(EmResult emResult) {
                        handleResult(emResult);
                    }

                    public void handleResult(EmResult emResult) {
                        // Searches the current list by id, skipping the header, and removes the
                        // first match; the break ends the loop right after remove, since
                        // continuing a for-each over a java.util list such as ArrayList after
                        // removing from it throws ConcurrentModificationException.
                        for (IType item : orders) {
                            if (item.getIType() == 100001) {
                                MyOrderBean order = (MyOrderBean) item;
                                if (order.id == orderId) {
                                    orders.remove(item);
                                    // If the order is no longer in the list, e.g. after setOrders
                                    // swapped it, nothing is removed or redrawn.
                                    notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Maps a status code to its label within one service's table; special, taxi, chartered and
     * rental share the first table. Codes only mean something per service: 30 is 到达目的地 for special
     * but 已评价 for cityline and 已消单 for country. Any unlisted status or service returns the empty
     * string.
     */
    private String getStatusText(String serviceType, int status) {
        String statusText = "";
        if (serviceType.equals("special") || serviceType.equals("taxi") || serviceType.equals("chartered") || serviceType.equals("rental")) {

            if (status == 1) {  //新订单
                statusText = "新订单";
            } else if (status == 5) {  //已派单
                statusText = "已派单";
            } else if (status == 10) {  //已接单
                statusText = "已接单";
            } else if (status == 15) {
                statusText = "前往预约地";
            } else if (status == 20) {
                statusText = "到达预约地";
            } else if (status == 25) {
                statusText = "前往目的地";
            } else if (status == 30) {
                statusText = "到达目的地";
            } else if (status == 35) {
                statusText = "已结算";
            } else if (status == 40) {  //已评价
                statusText = "已评价";
            } else if (status == 45) {
                statusText = "已销单";
            }

        } else if (serviceType.equals("cityline")) {
            if (status == 1) {  //新订单
                statusText = "新订单";
            } else if (status == 5) {
                statusText = "已支付";
            } else if (status == 10) {
                statusText = "等待接人";
            } else if (status == 15) {
                statusText = "等待出发";
            } else if (status == 20) {
                statusText = "跳过执行";
            } else if (status == 25) {
                statusText = "已到达";
            } else if (status == 30) {  //已评价
                statusText = "已评价";
            } else if (status == 35) {
                statusText = "已退票";
            }
        } else if (serviceType.equals("country")) {
            if (status == 1) {
                statusText = "未支付";
            } else if (status == 5) {
                statusText = "未开始";
            } else if (status == 6) {  //待上车
                statusText = "等待上车";
            } else if (status == 8) {
                statusText = "验票中";
            } else if (status == 10) {
                statusText = "行程中";
            } else if (status == 15) {
                statusText = "已到达";
            } else if (status == 20) {
                statusText = "已跳过";
            }
            else if (status == 25) {
                statusText = "已评价";
            } else if (status == 30) {
                statusText = "已消单";
            }
        } else if (serviceType.equals("carpool")) {
            if (status == 1) {
                statusText = "未支付";
            } else if (status == 5) {
                statusText = "未开始";
            } else if (status == 10) {
                statusText = "已指派";
            } else if (status == 15) {
                statusText = "前往预约地";
            } else if (status == 20) {
                statusText = "行程未开始";
            } else if (status == 25) {
                statusText = "执行中";
            } else if (status == 30) {
                statusText = "未评价";
            } else if (status == 35) {
                statusText = "已跳过";
            } else if (status == 40) {
                statusText = "已评价";
            } else if (status == 45) {
                statusText = "已取消";
            }
        }
        return statusText;
    }

    /**
     * Counts the header too, since it is an entry in the same list.
     */
    @Override
    public int getItemCount() {
        return orders.size();
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {

        LinearLayout businessLayout;
        SwipeMenuLayout swipeMenu;
        TextView deleteView;
        TextView businessTypeText;
        TextView orderTypeText;
        TextView moneyText;

        TextView timeText;
        TextView startText;
        TextView endText;

        /**
         * Looks up every row view once at creation so binding does no view lookups.
         */
        public OrderViewHolder(View itemView) {
            super(itemView);
            businessLayout = (LinearLayout) itemView.findViewById(R.id.order_business_ll);
            swipeMenu = (SwipeMenuLayout) itemView.findViewById(R.id.order_business_sml);
            deleteView = (TextView) itemView.findViewById(R.id.order_tv_del);

            businessTypeText = (TextView) itemView.findViewById(R.id.order_business_type_tv);
            orderTypeText = (TextView) itemView.findViewById(R.id.order_type_tv);
            timeText = (TextView) itemView.findViewById(R.id.order_time_tv);
            startText = (TextView) itemView.findViewById(R.id.order_start_tv);
            endText = (TextView) itemView.findViewById(R.id.order_end_tv);
            moneyText = (TextView) itemView.findViewById(R.id.order_money_tv);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView cancelListText;
        LinearLayout topLayout;

        /**
         * The listener on cancelListText is set again on every bind rather than here.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            cancelListText = (TextView) itemView.findViewById(R.id.order_business_tv_cancel_list);
            topLayout = (LinearLayout) itemView.findViewById(R.id.order_business_ll_top);

        }
    }
}
