package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
 * Part of the backend stand-in: what follows an order in every business, answered from the shared
 * order record and the wallet of State: cancelling with a reason (and the refund of a paid fare),
 * rating the driver, paying (the balance for real; WeChat and Alipay get their prepay parameters,
 * and as neither app can pay here the order stays unpaid), the refund details of carpool and bus
 * orders and feedback on an order.
 */
class FollowRoutes {

    static final String BALANCE = "PAY_PASSENGER_BALANCE";
    static final String WECHAT = "CHANNEL_APP_WECHAT";
    static final String ALIPAY = "CHANNEL_APP_ALI";
    static final String REFUND = "PASSENGER_ORDER_REFUND";

    static void register(Backend backend) {
        State state = backend.state;
        state.articles.putAll(state.follow.articles);

        // type 1: the reasons to cancel this order, by its service type.
        backend.route("GET", "api/v1/order/cancel/reason", request -> {
            State.Order order = ownOrder(state, request);
            if (!"1".equals(request.need("type"))) throw new Backend.ApiError(Backend.ERROR, "未知的原因类型");
            List<String> reasons = state.follow.cancelReasons.get(order.serviceType);
            if (reasons == null) reasons = state.follow.cancelReasons.getOrDefault("default", Collections.emptyList());
            List<JsonObject> tags = new ArrayList<>();
            for (String reason : reasons) {
                JsonObject tag = new JsonObject();
                tag.addProperty("tagContent", reason);
                tags.add(tag);
            }
            return tags;
        });

        // A paid fare goes back less the business's fee; a balance payment back to the wallet.
        backend.route("POST", "api/v1/order/cancel", request -> {
            State.Order order = ownOrder(state, request);
            String reason = request.need("reason");
            if (order.cancelled) throw new Backend.ApiError(Backend.ERROR, "订单已取消");
            Rule rule = Rule.of(order.serviceType);
            if (order.status > rule.lastCancellable) throw new Backend.ApiError(Backend.ERROR, "行程已开始,无法取消");
            order.cancelled = true;
            order.cancelReason = reason;
            order.status = rule.cancelled;
            if (order.paid) {
                double rate = state.follow.refundFeeRates.getOrDefault(order.serviceType, 0.0);
                order.refundFee = Math.round(order.money * rate * 100) / 100.0;
                order.refundMoney = Math.round((order.money - order.refundFee) * 100) / 100.0;
                if (BALANCE.equals(order.payChannel) && order.refundMoney > 0) {
                    state.addFundFlow(order.passengerId, REFUND, order.refundMoney, order.id);
                }
            }
            Backend.log("order " + order.id + " cancelled: " + reason);
            return null;
        });

        backend.route("GET", "api/v1/order/evaluate/tags", request -> {
            ownOrder(state, request);
            List<String> tags = state.follow.evaTags.get(String.valueOf(mark(request)));
            List<JsonObject> evas = new ArrayList<>();
            for (String tag : tags == null ? Collections.<String>emptyList() : tags) {
                JsonObject eva = new JsonObject();
                eva.addProperty("content", tag);
                evas.add(eva);
            }
            return evas;
        });

        backend.route("POST", "api/v1/order/evaluate", request -> {
            State.Order order = ownOrder(state, request);
            if (order.cancelled) throw new Backend.ApiError(Backend.ERROR, "订单已取消,无法评价");
            for (State.Rating rating : state.ratings) {
                if (rating.orderId == order.id) throw new Backend.ApiError(Backend.ERROR, "订单已评价");
            }
            State.Rating rating = new State.Rating();
            rating.orderId = order.id;
            rating.passengerId = order.passengerId;
            rating.driverId = order.driverId;
            rating.mark = mark(request);
            rating.content = request.get("content");
            rating.remark = request.get("remark");
            rating.time = System.currentTimeMillis();
            state.ratings.add(rating);
            order.status = Rule.of(order.serviceType).rated;
            Backend.log("order " + order.id + " rated " + rating.mark + " " + rating.content);
            return null;
        });

        backend.route("POST", "api/v1/order/pay", request -> {
            State.Order order = ownOrder(state, request);
            String channel = request.need("channel");
            if (order.cancelled) throw new Backend.ApiError(Backend.ERROR, "订单已取消");
            if (order.paid) throw new Backend.ApiError(Backend.ERROR, "订单已支付");
            JsonObject reply = new JsonObject();
            if (BALANCE.equals(channel)) {
                double balance = state.balance(order.passengerId);
                if (balance < order.money) {
                    throw new Backend.ApiError(Backend.ERROR, String.format("余额不足,当前余额%.2f元", balance));
                }
                State.FundFlow flow = state.addFundFlow(order.passengerId, BALANCE, -order.money, order.id);
                order.paid = true;
                order.payChannel = BALANCE;
                order.status = Rule.of(order.serviceType).paidFrom(order.status);
                Backend.log("order " + order.id + " paid " + order.money + " from the balance, left " + flow.balance);
                reply.addProperty("balance", flow.balance);
            } else if (WECHAT.equals(channel)) {
                String nonce = UUID.randomUUID().toString().replace("-", "");
                String ts = String.valueOf(System.currentTimeMillis() / 1000);
                // A WeChat prepay_id is issued by WeChat Pay's unified-order call, but here it is
                // only built locally from the order id and the time, so WeChat would not accept
                // it.
                String prepayId = "wx" + order.id + ts;
                // The app id and merchant number are made from the app key and the passenger id,
                // not from the ones registered with WeChat Pay.
                reply.addProperty("wx_app_id", "wx" + state.appKey);
                reply.addProperty("wx_mch_id", "mch" + order.passengerId);
                reply.addProperty("wx_pre_id", prepayId);
                reply.addProperty("wx_app_nonce", nonce);
                reply.addProperty("wx_app_ts", ts);
                reply.addProperty("wx_app_pkg", "Sign=WXPay");
                reply.addProperty("wx_app_sign", sign(prepayId + nonce + ts + order.money));
            } else if (ALIPAY.equals(channel)) {
                String biz = String.format("{\"out_trade_no\":\"%d\",\"total_amount\":\"%.2f\",\"subject\":\"%s\"}",
                        order.id, order.money, order.serviceType);
                // Alipay's app order string also carries charset, sign_type, timestamp and
                // version, with URL-encoded values; this one has only app_id, method, biz_content
                // and sign.
                reply.addProperty("ali_app_url", "app_id=" + state.appKey + "&method=alipay.trade.app.pay&biz_content="
                        + biz + "&sign=" + sign(biz));
            } else {
                throw new Backend.ApiError(Backend.ERROR, "不支持的支付方式");
            }
            return reply;
        });

        backend.route("GET", "api/v1/carpool/order/refund/detail", request ->
                refundDetail(ownOrder(state, request), "carpool"));

        backend.route("GET", "api/v1/bus/order/refund/detail", request ->
                refundDetail(ownOrder(state, request), "custom", "country"));

        backend.route("POST", "api/v1/passenger/feedback/submit", request -> {
            State.Order order = ownOrder(state, request);
            State.Feedback feedback = new State.Feedback();
            feedback.id = state.feedbacks.size() + 1;
            feedback.orderId = order.id;
            feedback.passengerId = order.passengerId;
            feedback.content = request.need("content");
            feedback.time = System.currentTimeMillis();
            state.feedbacks.add(feedback);
            return null;
        });
    }

    /** The order the request names, which must be the calling passenger's. */
    private static State.Order ownOrder(State state, Backend.Request request) throws Backend.ApiError {
        State.Passenger passenger = Routes.caller(state, request);
        State.Order order = state.order(request.getLong("orderId"));
        if (order == null || order.passengerId != passenger.id) {
            throw new Backend.ApiError(Backend.ORDER_IS_NULL, "订单不存在");
        }
        return order;
    }

    private static int mark(Backend.Request request) throws Backend.ApiError {
        int mark = (int) request.getDouble("mark");
        if (mark < 1 || mark > 5) throw new Backend.ApiError(Backend.ERROR, "评分须在1到5星之间");
        return mark;
    }

    /** The rows of a refunded order of one of the given service types. */
    private static List<Map<String, String>> refundDetail(State.Order order, String... types) throws Backend.ApiError {
        if (!List.of(types).contains(order.serviceType)) throw new Backend.ApiError(Backend.ORDER_IS_NULL, "订单不存在");
        if (!order.cancelled || !order.paid) throw new Backend.ApiError(Backend.ERROR, "该订单暂无退款");
        List<Map<String, String>> rows = new ArrayList<>();
        rows.add(row("订单金额", yuan(order.money)));
        rows.add(row("支付方式", BALANCE.equals(order.payChannel) ? "余额支付"
                : WECHAT.equals(order.payChannel) ? "微信支付" : "支付宝支付"));
        rows.add(row("退款手续费", yuan(order.refundFee)));
        rows.add(row("退款金额", yuan(order.refundMoney)));
        rows.add(row("退款去向", BALANCE.equals(order.payChannel) ? "已退回余额" : "原路退回"));
        return rows;
    }

    private static Map<String, String> row(String key, String value) {
        return Map.of("key", key, "value", value);
    }

    private static String yuan(double money) {
        return String.format("¥%.2f", money);
    }

    /**
     * This is an uppercase hex SHA-256 of the concatenated text. WeChat Pay and Alipay instead
     * sign sorted key=value pairs with the merchant's key or an RSA private key, so neither
     * service would verify these signatures.
     */
    private static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each business's status numbers, as the app's order list reads them: the last status at which
     * the order can still be cancelled, the cancelled and rated ones, and what paying moves a new
     * (1) or arrived order (special and taxi: 30) on to.
     */
    enum Rule {
        SPECIAL(20, 45, 40, 30, 35),
        CITYLINE(15, 35, 30, 1, 5),
        CARPOOL(20, 45, 40, 1, 5),
        BUS(6, 30, 25, 1, 5);

        final int lastCancellable;
        final int cancelled;
        final int rated;
        final int payable;
        final int paid;

        Rule(int lastCancellable, int cancelled, int rated, int payable, int paid) {
            this.lastCancellable = lastCancellable;
            this.cancelled = cancelled;
            this.rated = rated;
            this.payable = payable;
            this.paid = paid;
        }

        int paidFrom(int status) {
            return status == payable ? paid : status;
        }

        static Rule of(String serviceType) {
            switch (String.valueOf(serviceType)) {
                case "cityline":
                    return CITYLINE;
                case "carpool":
                    return CARPOOL;
                case "custom":
                case "country":
                    return BUS;
                default:
                    return SPECIAL;
            }
        }
    }
}
