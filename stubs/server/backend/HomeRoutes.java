package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/*
 * Part of the backend stand-in: what the home screen asks for besides businesses and adverts. The
 * passenger's profile (name, phone, avatar, sex, guarded by a version), whether the company wants
 * name and sex completed, new coupons, the invite link and its reward. (The badges of unread
 * notices and feedback replies are PersonalExtraRoutes'.) An admin path hands a passenger a
 * coupon, as the operator's console would.
 */
class HomeRoutes {

    static void register(Backend backend) {
        State state = backend.state;

        backend.route("GET", "api/v1/public/app/sexInfo", request -> state.home(request.headerLong("companyid")).sexInfo);

        // The passenger's coupons (the wallet's) whose pop-up he has not seen yet.
        backend.route("GET", "api/v1/passenger/coupon/new", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            List<JsonObject> fresh = new ArrayList<>();
            for (State.Coupon coupon : state.coupons) {
                if (coupon.passengerId == passenger.id && !passenger.announcedCoupons.contains(coupon.id)) {
                    passenger.announcedCoupons.add(coupon.id);
                    fresh.add(recordResource(state, coupon));
                }
            }
            return fresh;
        });

        backend.route("GET", "api/v1/public/app/share/invite", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            State.CouponKind reward = kind(state, state.home(request.headerLong("companyid")).inviteKind);
            JsonObject share = new JsonObject();
            share.addProperty("url", backend.url() + "share/invite/" + passenger.id);
            share.addProperty("title", passenger.name + "邀请您一起出行");
            share.addProperty("minTitle", reward == null ? "" : "注册即可领取" + reward.name);
            share.addProperty("picture", "");
            return share;
        });

        // The shared page: who invites, and the reward.
        backend.route("GET", "share/invite/*", request -> {
            State.Passenger inviter = state.passenger(Long.parseLong(request.path.substring("share/invite/".length())));
            return new Backend.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h3>"
                    + (inviter == null ? "" : inviter.name) + "邀请您一起出行</h3></body></html>");
        });

        // The invite reward (activity 3): a coupon of the company's invite kind, once per passenger;
        // none afterwards or where the company has none.
        backend.route("POST", "api/v1/resources/public/invite/save", request -> {
            State.Passenger passenger = state.passenger(request.getLong("passengerId"));
            if (passenger == null) throw new Backend.ApiError(Backend.ERROR, "乘客不存在");
            State.CompanyHome home = state.home(request.headerLong("companyid"));
            if (home.inviteKind == 0 || Integer.parseInt(request.need("activityType")) != 3) return null;
            for (State.Coupon coupon : state.coupons) {
                State.CouponActivity activity = state.couponActivities.get(coupon.id);
                if (coupon.passengerId == passenger.id && activity != null && activity.activityType == 3) return null;
            }
            State.Coupon coupon = state.reward(passenger.id, home.inviteKind, 3, home.inviteTips);
            passenger.announcedCoupons.add(coupon.id);
            Backend.log("invite reward: coupon " + coupon.id + " for passenger " + passenger.id);
            return recordResource(state, coupon);
        });

        // Admin: POST admin/coupon/<passengerId> with kindId (a seed coupon kind) and, optionally,
        // activityType and activityTips: a coupon for the passenger, popping up on his next home screen.
        backend.route("POST", "admin/coupon/*", request -> {
            State.Passenger passenger = state.passenger(Long.parseLong(request.path.substring("admin/coupon/".length())));
            if (passenger == null) throw new Backend.ApiError(Backend.ERROR, "乘客不存在");
            long kindId = Long.parseLong(request.need("kindId"));
            if (kind(state, kindId) == null) throw new Backend.ApiError(Backend.ERROR, "没有这种优惠券");
            int activityType = request.get("activityType") == null ? 4 : (int) request.getLong("activityType");
            return recordResource(state, state.reward(passenger.id, kindId, activityType, request.get("activityTips")));
        });
    }

    /** A coupon as the app's reward pop-up reads it (RecordResource). */
    private static JsonObject recordResource(State state, State.Coupon coupon) {
        State.CouponActivity activity = state.couponActivities.get(coupon.id);
        JsonObject resource = new JsonObject();
        resource.addProperty("id", coupon.id);
        resource.addProperty("activityType", activity == null ? 4 : activity.activityType);
        resource.addProperty("activityTips", activity == null ? null : activity.activityTips);
        resource.addProperty("resourcesName", coupon.name);
        resource.addProperty("resourcesType", coupon.couponType);
        resource.addProperty("discount", coupon.discount);
        resource.addProperty("deductible", coupon.deductible);
        return resource;
    }

    private static State.CouponKind kind(State state, long id) {
        for (State.CouponKind kind : state.wallet.couponKinds) {
            if (kind.id == id) return kind;
        }
        return null;
    }

    /** The logged-in caller, who may only read or change his own profile. */
    private static State.Passenger self(State state, Backend.Request request, String id) throws Backend.ApiError {
        State.Passenger passenger = Routes.caller(state, request);
        if (Long.parseLong(id) != passenger.id) throw new Backend.ApiError(Backend.ERROR, "乘客不存在");
        return passenger;
    }
}
