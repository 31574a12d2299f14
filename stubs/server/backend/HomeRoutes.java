package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/*
 * Part of the backend stand-in: what the home screen asks for besides businesses and adverts. The
 * passenger's profile (name, phone, avatar, sex, guarded by a version), whether the company wants
 * name and sex completed, new coupons, the invite link and its reward, unread notices and handled
 * feedback whose answer the passenger has not seen. An admin path hands a passenger a coupon, as
 * the operator's console would.
 */
class HomeRoutes {

    static void register(Backend backend) {
        State state = backend.state;

        backend.route("GET", "api/v1/passenger/get/*", request -> {
            State.Passenger passenger = self(state, request, request.path.substring("api/v1/passenger/get/".length()));
            JsonObject info = new JsonObject();
            info.addProperty("id", passenger.id);
            info.addProperty("name", passenger.name);
            info.addProperty("phone", passenger.phone);
            info.addProperty("avatar", passenger.avatar);
            info.addProperty("sex", passenger.sex);
            info.addProperty("version", passenger.version);
            info.addProperty("isInvitation", state.home(request.headerLong("companyid")).inviteReward != null ? 1 : 0);
            return info;
        });

        backend.route("POST", "api/v1/passenger/update", request -> {
            State.Passenger passenger = self(state, request, request.need("id"));
            if (Integer.parseInt(request.need("version")) != passenger.version) {
                throw new Backend.ApiError(Backend.ERROR, "信息已被修改,请刷新后重试");
            }
            if (request.get("name") != null) passenger.name = request.get("name");
            if (request.get("sex") != null) passenger.sex = Integer.parseInt(request.get("sex"));
            passenger.version++;
            return null;
        });

        backend.route("GET", "api/v1/public/app/sexInfo", request -> state.home(request.headerLong("companyid")).sexInfo);

        backend.route("GET", "api/v1/passenger/feedback/count", request -> {
            State.Passenger passenger = self(state, request, request.need("passengerId"));
            int count = 0;
            for (State.Feedback feedback : state.feedbacks) {
                if (feedback.passengerId == passenger.id && feedback.status == 2
                        && !passenger.readFeedbacks.contains(feedback.id)) count++;
            }
            return count;
        });

        backend.route("GET", "api/v1/passenger/notice/unread", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            int count = 0;
            for (State.Notice notice : state.home(request.headerLong("companyid")).notices) {
                if (!passenger.readNotices.contains(notice.id)) count++;
            }
            return count;
        });

        backend.route("GET", "api/v1/passenger/coupon/new", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            List<State.Reward> fresh = new ArrayList<>();
            for (State.Reward coupon : passenger.coupons) {
                if (!coupon.announced) {
                    coupon.announced = true;
                    fresh.add(coupon);
                }
            }
            return fresh;
        });

        backend.route("GET", "api/v1/public/app/share/invite", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            State.Reward reward = state.home(request.headerLong("companyid")).inviteReward;
            JsonObject share = new JsonObject();
            share.addProperty("url", backend.url() + "share/invite/" + passenger.id);
            share.addProperty("title", passenger.name + "邀请您一起出行");
            share.addProperty("minTitle", reward == null ? "" : "注册即可领取" + reward.resourcesName);
            share.addProperty("picture", "");
            return share;
        });

        // The shared page: who invites, and the reward.
        backend.route("GET", "share/invite/*", request -> {
            State.Passenger inviter = state.passenger(Long.parseLong(request.path.substring("share/invite/".length())));
            return new Backend.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h3>"
                    + (inviter == null ? "" : inviter.name) + "邀请您一起出行</h3></body></html>");
        });

        // The invite reward: once per passenger, when his company has one; none afterwards.
        backend.route("POST", "api/v1/resources/public/invite/save", request -> {
            State.Passenger passenger = state.passenger(request.getLong("passengerId"));
            if (passenger == null) throw new Backend.ApiError(Backend.ERROR, "乘客不存在");
            State.Reward reward = state.home(request.headerLong("companyid")).inviteReward;
            int type = Integer.parseInt(request.need("activityType"));
            if (reward == null || reward.activityType != type) return null;
            for (State.Reward coupon : passenger.coupons) {
                if (coupon.activityType == type) return null;
            }
            State.Reward granted = state.grant(passenger, reward);
            granted.announced = true;
            Backend.log("invite reward " + granted.id + " for passenger " + passenger.id);
            return granted;
        });

        // Admin: POST admin/coupon/<passengerId>, a coupon for a passenger (fields as a reward's), announced on his next home screen.
        backend.route("POST", "admin/coupon/*", request -> {
            State.Passenger passenger = state.passenger(Long.parseLong(request.path.substring("admin/coupon/".length())));
            if (passenger == null) throw new Backend.ApiError(Backend.ERROR, "乘客不存在");
            State.Reward like = new State.Reward();
            like.activityType = (int) request.getLong("activityType");
            like.activityTips = request.get("activityTips");
            like.resourcesName = request.need("resourcesName");
            like.resourcesType = (int) request.getLong("resourcesType");
            like.discount = request.getDouble("discount");
            like.deductible = request.getDouble("deductible");
            return state.grant(passenger, like);
        });
    }

    /** The logged-in caller, who may only read or change his own profile. */
    private static State.Passenger self(State state, Backend.Request request, String id) throws Backend.ApiError {
        State.Passenger passenger = Routes.caller(state, request);
        if (Long.parseLong(id) != passenger.id) throw new Backend.ApiError(Backend.ERROR, "乘客不存在");
        return passenger;
    }
}
