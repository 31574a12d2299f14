/*
 * Registers the wallet and coupon routes on the backend. The finance, fund-flow and coupon routes
 * use own to reject any passenger id that is not the caller's. Flows and coupons are listed newest
 * first before page cuts out the requested slice. A recharge only appends a record to
 * state.recharges, numbered by the list's size. It returns payment parameters built from fixed
 * strings, the clock and a hash, and nothing here credits the balance.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/*
 * Part of the backend stand-in: the wallet (balance, recharge, fund flow; the balances and the flow
 * are State's wallet block) and the coupons granted to passengers.
 */
class WalletRoutes {

    static void register(Backend backend) {
        State state = backend.state;

        backend.route("GET", "api/v1/passenger/finance/*", request -> {
            State.Passenger passenger = own(state, request, Long.parseLong(request.path.substring("api/v1/passenger/finance/".length())));
            JsonObject money = new JsonObject();
            money.addProperty("presentBalance", state.balance(passenger.id));
            money.addProperty("passengerPhone", passenger.phone);
            money.addProperty("passengerName", passenger.name);
            return money;
        });

        backend.route("GET", "api/v1/passenger/recharge/config", request -> state.wallet.rechargeAmounts);

        // A recharge order: the parameters that start the channel's payment. The balance grows
        // only when the channel reports the payment, which its stand-ins never do.
        backend.route("POST", "api/v1/passenger/recharge", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            String channel = request.need("channel");
            double money = request.getDouble("money");
            if (!state.wallet.rechargeAmounts.contains(money)) throw new Backend.ApiError(Backend.ERROR, "充值金额无效");
            if (!channel.equals("ALIPAY_PASSENGER_RECHARGE") && !channel.equals("WECHAT_PASSENGER_RECHARGE")) {
                throw new Backend.ApiError(Backend.ERROR, "不支持的支付方式");
            }
            State.Recharge recharge = new State.Recharge();
            recharge.id = state.recharges.size() + 1;
            recharge.passengerId = passenger.id;
            recharge.channel = channel;
            recharge.money = money;
            state.recharges.add(recharge);
            Backend.log("recharge " + recharge.id + " of passenger " + passenger.id + ": " + money + " by " + channel);
            JsonObject params = new JsonObject();
            String tradeNo = "R" + recharge.id;
            if (channel.equals("ALIPAY_PASSENGER_RECHARGE")) {
                params.addProperty("ali_app_url", "out_trade_no=" + tradeNo + "&total_amount=" + money + "&subject=余额充值");
            } else {
                params.addProperty("wx_app_id", "wx-stand-in");
                params.addProperty("wx_mch_id", "mch-stand-in");
                params.addProperty("wx_pre_id", "prepay-" + tradeNo);
                params.addProperty("wx_app_nonce", Long.toHexString(System.nanoTime()));
                params.addProperty("wx_app_ts", String.valueOf(System.currentTimeMillis() / 1000));
                params.addProperty("wx_app_pkg", "Sign=WXPay");
                params.addProperty("wx_app_sign", Integer.toHexString((tradeNo + money).hashCode()));
            }
            return params;
        });

        backend.route("GET", "api/v1/passenger/flowing/list", request -> {
            State.Passenger passenger = own(state, request, request.getLong("passengerId"));
            List<JsonObject> flows = new ArrayList<>();
            for (State.FundFlow flow : state.fundFlows) {
                if (flow.passengerId != passenger.id) continue;
                JsonObject json = new JsonObject();
                json.addProperty("id", flow.id);
                json.addProperty("type", flow.type);
                json.addProperty("cost", flow.cost);
                json.addProperty("time", flow.time / 1000);
                flows.add(0, json);
            }
            return page(flows, request);
        });

        // The passenger's coupons for a service (a blank useType: all), newest first, each with its
        // status now: 1 usable, 2 used, 3 expired.
        backend.route("GET", "api/v1/passenger/coupon/list", request -> {
            State.Passenger passenger = own(state, request, request.getLong("passengerId"));
            String useType = request.get("useType");
            long now = System.currentTimeMillis() / 1000;
            List<JsonObject> coupons = new ArrayList<>();
            for (State.Coupon coupon : state.coupons) {
                if (coupon.passengerId != passenger.id) continue;
                if (useType != null && !useType.isEmpty() && coupon.useType != null && !coupon.useType.isEmpty()
                        && !coupon.useType.equals(useType)) continue;
                JsonObject json = Backend.GSON.toJsonTree(coupon).getAsJsonObject();
                json.addProperty("status", coupon.used ? 2 : coupon.created + coupon.termOfValidity * 86400L < now ? 3 : 1);
                coupons.add(0, json);
            }
            return page(coupons, request);
        });
    }

    /** The caller, who may only ask about himself. */
    static State.Passenger own(State state, Backend.Request request, long passengerId) throws Backend.ApiError {
        State.Passenger passenger = Routes.caller(state, request);
        if (passengerId != passenger.id) throw new Backend.ApiError(Backend.ERROR, "无权查看其他乘客的信息");
        return passenger;
    }

    /** The page the request asks for (page from 1, size rows) of a list. */
    static Backend.Page page(List<?> all, Backend.Request request) {
        int page = Math.max(1, (int) request.getLong("page"));
        int size = Math.max(1, (int) request.getLong("size"));
        int from = Math.min(all.size(), (page - 1) * size);
        return new Backend.Page(new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))), all.size());
    }
}
