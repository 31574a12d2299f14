package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/*
 * Part of the backend stand-in: the personal centre's list of the feedback passengers sent
 * (FollowRoutes takes it in) with the company's replies, the company's notices, and the real-name
 * check.
 */
class PersonalExtraRoutes {

    static void register(Backend backend) {
        State state = backend.state;

        // The passenger's own feedback, newest first.
        backend.route("GET", "api/v1/passenger/feedback/list", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            if (request.getLong("passengerId") != passenger.id) throw new Backend.ApiError(Backend.ERROR, "无权查看");
            List<JsonObject> own = new ArrayList<>();
            for (State.Feedback feedback : state.feedbacks) {
                if (feedback.passengerId == passenger.id) own.add(0, item(state, feedback));
            }
            return page(own, request);
        });

        // Opening a replied feedback reads its reply.
        backend.route("GET", "api/v1/passenger/feedback/detail", request -> {
            State.Feedback feedback = feedback(state, Routes.caller(state, request), request.getLong("id"));
            if (feedback.replyContent != null) feedback.isRead = 0;
            return item(state, feedback);
        });

        // The home screen's badge: replies not read yet.
        backend.route("GET", "api/v1/passenger/feedback/count", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            int count = 0;
            for (State.Feedback feedback : state.feedbacks) {
                if (feedback.passengerId == passenger.id && feedback.isRead == 1) count++;
            }
            return count;
        });

        // The company's side: it replies to a feedback, which is then handled.
        backend.route("POST", "admin/feedback/*", request -> {
            long id = Long.parseLong(request.path.substring("admin/feedback/".length()).replace("/reply", ""));
            for (State.Feedback feedback : state.feedbacks) {
                if (feedback.id == id) {
                    feedback.replyContent = request.need("replyContent");
                    feedback.status = 2;
                    feedback.isRead = 1;
                    Backend.log("feedback " + id + " replied");
                    return item(state, feedback);
                }
            }
            throw new Backend.ApiError(Backend.ERROR, "反馈不存在");
        });

        // The notices of the passenger's company, newest first; listing them marks them seen.
        backend.route("GET", "api/v1/passenger/notice/list", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            List<State.Notice> notices = notices(state, request.headerLong("companyid"));
            for (State.Notice notice : notices) {
                state.noticesSeen.merge(passenger.id, notice.id, Math::max);
            }
            return page(notices, request);
        });

        // The home screen's badge: the company's notices newer than the last one seen.
        backend.route("GET", "api/v1/passenger/notice/unread", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            long seen = state.noticesSeen.getOrDefault(passenger.id, 0L);
            int count = 0;
            for (State.Notice notice : notices(state, request.headerLong("companyid"))) {
                if (notice.id > seen) count++;
            }
            return count;
        });

        // A real-name submission: the name, a well-formed ID number and both photos.
        backend.route("POST", "api/v1/passenger/realName/registration", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            if (request.getLong("passengerId") != passenger.id) throw new Backend.ApiError(Backend.ERROR, "无权操作");
            String idCard = request.need("idCard").toUpperCase();
            if (!validIdCard(idCard)) throw new Backend.ApiError(Backend.ERROR, "身份证号码有误");
            State.RealName realName = new State.RealName();
            realName.passengerId = passenger.id;
            realName.name = request.need("name");
            realName.idCard = idCard;
            realName.frontPic = request.need("identityFrontPicUrl");
            realName.backPic = request.need("identityReversePicUrl");
            realName.created = System.currentTimeMillis() / 1000;
            state.realNames.put(passenger.id, realName);
            Backend.log("real name of passenger " + passenger.id + " confirmed");
            return realName.created;
        });

        // What a confirmed passenger submitted, the number masked.
        backend.route("GET", "api/v1/passenger/realName/isConfirmed", request -> {
            State.RealName realName = state.realNames.get(Routes.caller(state, request).id);
            if (realName == null) throw new Backend.ApiError(Backend.ERROR, "未实名认证");
            JsonObject info = new JsonObject();
            info.addProperty("name", realName.name);
            info.addProperty("idCard", realName.idCard.substring(0, 4) + "**********" + realName.idCard.substring(14));
            info.addProperty("created", realName.created);
            return info;
        });
    }

    private static State.Feedback feedback(State state, State.Passenger passenger, long id) throws Backend.ApiError {
        for (State.Feedback feedback : state.feedbacks) {
            if (feedback.id == id && feedback.passengerId == passenger.id) return feedback;
        }
        throw new Backend.ApiError(Backend.ERROR, "反馈不存在");
    }

    /** A feedback as the app lists it: with its order's business and number, the time in seconds. */
    private static JsonObject item(State state, State.Feedback feedback) {
        State.Order order = state.order(feedback.orderId);
        JsonObject item = Backend.GSON.toJsonTree(feedback).getAsJsonObject();
        item.addProperty("serviceType", order == null ? "" : order.serviceType);
        item.addProperty("orderNo", String.valueOf(feedback.orderId));
        item.addProperty("created", feedback.time / 1000);
        return item;
    }

    private static List<State.Notice> notices(State state, long companyId) {
        List<State.Notice> notices = new ArrayList<>();
        for (State.Notice notice : state.notices) {
            if (notice.companyId == companyId) notices.add(notice);
        }
        notices.sort((a, b) -> Long.compare(b.created, a.created));
        return notices;
    }

    /** One 1-based page of a list, with the list's size. */
    private static Backend.Page page(List<?> all, Backend.Request request) {
        int size = (int) Math.max(1, request.getLong("size"));
        int from = (int) Math.min(all.size(), (Math.max(1, request.getLong("page")) - 1) * size);
        return new Backend.Page(new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))), all.size());
    }

    /** 18 characters, the last a check digit (or X) over the first 17 (GB 11643). */
    static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }
}
