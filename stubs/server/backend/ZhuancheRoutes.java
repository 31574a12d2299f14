/*
 * Serves the special-car routes from state.zhuanche. Each order takes its id from state.addOrder,
 * and its status, payment and money live in that shared record, which status() and orderJson read.
 * charge builds the fare from the start fee, the per-km fee beyond startKm and the per-minute fee,
 * each rounded to cents. budget subtracts the requested wallet coupon, or else the requested or
 * largest special-car coupon not held by a non-cancelled order. The admin status route calls move,
 * which assigns the nearest free driver of the order's company, places him at the start or end,
 * sets the final fee and frees him once the order is paid or cancelled.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Part of the backend stand-in: the special car ("special"). Businesses and vehicle models of the
 * caller's company, free cars near a point, the fare estimate from the route's distance and time
 * and the model's price rule (less the wallet coupon the passenger picked, else the best coupon he
 * has not used), orders made and followed, the driver's place, the fee detail and the first-trip
 * reward. Each order is also one of the shared order records (State.Order: status, paid, fare,
 * driver, addresses), which FollowRoutes pays, cancels and rates; the special car keeps its own
 * fields beside it. The driver's part comes from the admin path admin/order/<id>/status
 * (status=10|15 accept, 20 arrive, 25 start, 30 finish, 35 paid, 40 rated, 45 cancel), which
 * moves the order and pushes "statusChange".
 */
class ZhuancheRoutes {

    static void register(Backend backend) {
        State state = backend.state;
        State.Zhuanche zc = state.zhuanche;

        backend.route("GET", "api/v1/taxi_online/config/app/getByRsa", request -> {
            JsonObject config = new JsonObject();
            config.addProperty("passengerDistance", zc.passengerDistance);
            return config;
        });

        backend.route("GET", "api/v1/taxi_online/business_config/rsa/get/*", request -> {
            long companyId = Long.parseLong(request.path.substring(request.path.lastIndexOf('/') + 1));
            JsonArray list = new JsonArray();
            for (State.ZcBusiness business : zc.businesses) {
                if (business.companyId != companyId) continue;
                JsonObject b = new JsonObject();
                b.addProperty("businessId", business.businessId);
                b.addProperty("businessName", business.businessName);
                b.addProperty("isBook", business.isBook);
                b.addProperty("isTaxiNormal", business.isTaxiNormal);
                JsonArray models = new JsonArray();
                for (State.ZcModel model : business.models) {
                    JsonObject m = new JsonObject();
                    m.addProperty("businessId", business.businessId);
                    m.addProperty("companyId", business.companyId);
                    m.addProperty("modelId", model.modelId);
                    m.addProperty("modelName", model.modelName);
                    m.addProperty("vehicleRemark", model.vehicleRemark);
                    m.addProperty("modelPicture", model.modelPicture);
                    models.add(m);
                }
                b.add("businessVehicleModelVos", models);
                list.add(b);
            }
            JsonObject result = new JsonObject();
            result.add("companyBusinessVos", list);
            return result;
        });

        backend.route("GET", "api/v1/taxi_online/config/rsa/app/passenger", request ->
                zc.womanServiceCompanies.contains(request.headerLong("companyid")) ? "1" : "0");

        backend.route("GET", "api/v1/public/app/driver/near", request -> {
            double lat = request.getDouble("lat");
            double lng = request.getDouble("lng");
            double radius = request.getDouble("distance");
            long size = request.getLong("size");
            JsonArray list = new JsonArray();
            if (!"special".equals(request.get("serviceType"))) return list;
            for (State.CarDriver driver : zc.drivers) {
                if (driver.orderId != 0 || metres(lat, lng, driver.lat, driver.lng) > radius) continue;
                if (list.size() >= size) break;
                list.add(near(driver));
            }
            return list;
        });

        backend.route("GET", "api/v1/taxi_online/order/rsa/budget", request -> {
            State.ZcBusiness business = business(zc, request.getLong("businessId"));
            State.ZcModel model = model(business, request.getLong("modelId"));
            Budget budget = budget(state, model, request.getDouble("distance"), request.getLong("time"),
                    request.getLong("couponId"), request.getLong("passengerId"));
            JsonObject result = new JsonObject();
            result.addProperty("budgetFee", budget.total - budget.couponFee);
            result.addProperty("prepayment", business.prepayment);
            result.addProperty("couponId", budget.couponId);
            result.addProperty("couponFee", budget.couponFee);
            result.add("feeDetail", feeDetail(model, budget, "预估价格以实际行程为准"));
            return result;
        });

        backend.route("POST", "api/v1/taxi_online/order/create", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            State.ZcBusiness business = business(zc, request.getLong("businessId"));
            State.ZcModel model = model(business, request.getLong("modelId"));
            State.ZcOrder order = new State.ZcOrder();
            order.id = state.addOrder(passenger.id, "special", 0).id;
            zc.orders.add(order);
            order.orderNo = "ZC" + (100000 + order.id);
            order.passengerId = passenger.id;
            order.companyId = request.getLong("companyId");
            order.businessId = business.businessId;
            order.modelId = model.modelId;
            order.bookTime = request.getLong("bookTime");
            order.prepayment = Boolean.parseBoolean(request.get("prepayment"));
            order.passengerName = request.get("passengerName");
            order.passengerPhone = request.get("passengerPhone");
            order.distanceKm = request.getDouble("distance");
            order.minutes = request.getLong("time");
            Budget budget = budget(state, model, order.distanceKm, order.minutes, request.getLong("couponId"), passenger.id);
            order.couponId = budget.couponId;
            order.couponFee = budget.couponFee;
            order.couponName = budget.couponName;
            order.budgetFee = round(budget.total - budget.couponFee);
            if (budget.walletCoupon != null) budget.walletCoupon.used = true;
            State.Order shared = state.order(order.id);
            shared.money = order.budgetFee;
            List<Map<String, Object>> addresses = Backend.GSON.fromJson(request.need("orderAddress"),
                    new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
            order.orderAddressVos = addresses;
            shared.startAddress = (String) address(order, 1).get("address");
            shared.endAddress = (String) address(order, 3).get("address");
            Backend.log("special order " + order.id + " created: " + order.distanceKm + " km, " + order.minutes
                    + " min, budget " + order.budgetFee);
            return order.id;
        });

        backend.route("GET", "api/v1/taxi_online/order/get/*", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            State.ZcOrder order = order(zc, Long.parseLong(request.path.substring(request.path.lastIndexOf('/') + 1)));
            if (order == null || order.passengerId != passenger.id) {
                throw new Backend.ApiError(Backend.ORDER_IS_NULL, "订单不存在");
            }
            return orderJson(state, zc, order);
        });

        backend.route("GET", "api/v1/order/running", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            JsonArray list = new JsonArray();
            if (!"special".equals(request.get("serviceType"))) return list;
            for (State.ZcOrder order : zc.orders) {
                if (order.passengerId != passenger.id || status(state, order) >= 40) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", order.id);
                o.addProperty("status", status(state, order));
                o.addProperty("serviceType", "special");
                list.add(o);
            }
            return list;
        });

        backend.route("GET", "api/v1/public/app/driver/location", request -> {
            State.CarDriver driver = driver(zc, request.getLong("driverId"));
            if (driver == null) throw new Backend.ApiError(Backend.ERROR, "司机不存在");
            JsonObject loc = new JsonObject();
            loc.addProperty("driverId", driver.id);
            loc.addProperty("latitude", driver.lat);
            loc.addProperty("longitude", driver.lng);
            loc.addProperty("bearing", driver.bearing);
            return loc;
        });

        backend.route("GET", "api/v1/public/app/driver/info", request -> {
            State.CarDriver driver = driver(zc, request.getLong("driverId"));
            if (driver == null) throw new Backend.ApiError(Backend.ERROR, "司机不存在");
            JsonObject info = new JsonObject();
            info.addProperty("id", driver.id);
            info.addProperty("name", driver.name);
            info.addProperty("phone", driver.phone);
            return info;
        });

        backend.route("GET", "api/v1/taxi_online/order/real_fee", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            State.ZcOrder order = order(zc, request.getLong("id"));
            if (order == null || order.passengerId != passenger.id) {
                throw new Backend.ApiError(Backend.ORDER_IS_NULL, "订单不存在");
            }
            State.ZcModel model = model(business(zc, order.businessId), order.modelId);
            Budget budget = charge(model, order.distanceKm, order.minutes);
            budget.couponId = order.couponId;
            budget.couponFee = order.couponFee;
            budget.couponName = order.couponName;
            return feeDetail(model, budget, status(state, order) >= 30 ? "行程已结束" : "行程进行中,费用以结束时为准");
        });

        backend.route("GET", "api/v1/public/app/city/count", request -> {
            long companyId = request.getLong("companyId");
            int count = 0;
            for (State.ZcOrder order : zc.orders) if (order.companyId == companyId) count++;
            return count;
        });

        // The first-trip reward: granted once, to a passenger whose special-car trip is paid.
        backend.route("POST", "api/v1/resources/public/invite/paySave", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            JsonObject record = new JsonObject();
            record.addProperty("activityType", Integer.parseInt(request.need("activityType")));
            State.ZcOrder first = null;
            for (State.ZcOrder order : zc.orders) {
                if (order.passengerId == passenger.id && state.order(order.id).paid) {
                    if (order.rewarded) return idZero(record);
                    if (first == null) first = order;
                }
            }
            if (first == null) return idZero(record);
            first.rewarded = true;
            record.addProperty("id", first.id);
            record.addProperty("activityTips", "完成首单,获得奖励");
            record.addProperty("resourcesName", "专车抵扣券");
            record.addProperty("resourcesType", 2);
            record.addProperty("deductible", 5);
            return record;
        });

        // The driver's side, played by a tester: POST admin/order/<id>/status with status.
        backend.route("POST", "admin/order/*", request -> {
            String[] parts = request.path.split("/");
            State.ZcOrder order = order(zc, Long.parseLong(parts[2]));
            if (order == null) throw new Backend.ApiError(Backend.ORDER_IS_NULL, "订单不存在");
            int status = Integer.parseInt(request.need("status"));
            move(state, order, status);
            JsonObject data = new JsonObject();
            data.addProperty("orderId", order.id);
            data.addProperty("status", status(state, order));
            data.addProperty("serviceType", "special");
            JsonObject message = new JsonObject();
            message.addProperty("msg", "statusChange");
            message.add("data", data);
            backend.push(order.passengerId, message.toString());
            Backend.log("special order " + order.id + " -> status " + status(state, order));
            return orderJson(state, zc, order);
        });
    }

    /** Moves an order to status as its driver would. */
    static void move(State state, State.ZcOrder order, int status) throws Backend.ApiError {
        State.Zhuanche zc = state.zhuanche;
        State.Order shared = state.order(order.id);
        Map<String, Object> start = address(order, 1);
        Map<String, Object> end = address(order, 3);
        if (status == 10 || status == 15) {
            if (order.driverId == 0) {
                State.CarDriver nearest = null;
                for (State.CarDriver driver : zc.drivers) {
                    if (driver.orderId != 0 || driver.companyId != order.companyId) continue;
                    if (nearest == null || metres(lat(start), lng(start), driver.lat, driver.lng)
                            < metres(lat(start), lng(start), nearest.lat, nearest.lng)) nearest = driver;
                }
                if (nearest == null) throw new Backend.ApiError(Backend.ERROR, "附近暂无空闲车辆");
                nearest.orderId = order.id;
                order.driverId = nearest.id;
                shared.driverId = nearest.id;
                shared.driverName = nearest.name;
                shared.driverPhone = nearest.phone;
                shared.driverPhoto = nearest.photo;
            }
        } else if (status == 20 || status == 25) {
            placeDriver(zc, order, lat(start), lng(start));
        } else if (status == 30) {
            placeDriver(zc, order, lat(end), lng(end));
            State.ZcModel model = model(business(zc, order.businessId), order.modelId);
            Budget budget = charge(model, order.distanceKm, order.minutes);
            order.totalFee = budget.total;
            order.shouldPay = round(Math.max(0, budget.total - order.couponFee));
            shared.money = order.shouldPay;
        } else if (status == 35) {
            shared.paid = true;
        } else if (status == 45) {
            shared.cancelled = true;
        }
        if (status >= 35 || status == 45) {
            State.CarDriver driver = driver(zc, order.driverId);
            if (driver != null) driver.orderId = 0;
        }
        shared.status = status;
    }

    static int status(State state, State.ZcOrder order) {
        return state.order(order.id).status;
    }

    private static void placeDriver(State.Zhuanche zc, State.ZcOrder order, double lat, double lng) {
        State.CarDriver driver = driver(zc, order.driverId);
        if (driver == null) return;
        driver.lat = lat;
        driver.lng = lng;
    }

    static class Budget {
        double startFee;
        double kmFee;
        double minuteFee;
        double total;
        long couponId;
        double couponFee;
        String couponName;
        /** The passenger's wallet coupon the fare is less, if it is one of those. */
        State.Coupon walletCoupon;
        double km;
        long minutes;
    }

    /** The fare by the model's rule: the starting fare covers startKm, then per km and per minute. */
    static Budget charge(State.ZcModel model, double km, long minutes) {
        Budget budget = new Budget();
        budget.km = km;
        budget.minutes = minutes;
        budget.startFee = model.startFee;
        budget.kmFee = round(Math.max(0, km - model.startKm) * model.perKm);
        budget.minuteFee = round(minutes * model.perMinute);
        budget.total = round(budget.startFee + budget.kmFee + budget.minuteFee);
        return budget;
    }

    /**
     * The fare less a coupon: the one asked for when the passenger has it (one of his wallet's for
     * the special car or every service, or a special-car one), else the largest unused.
     */
    static Budget budget(State state, State.ZcModel model, double km, long minutes, long couponId, long passengerId) {
        State.Zhuanche zc = state.zhuanche;
        Budget budget = charge(model, km, minutes);
        if (passengerId == 0) return budget;
        State.Coupon picked = state.usableCoupon(passengerId, couponId, "special");
        if (picked != null) {
            budget.walletCoupon = picked;
            budget.couponId = picked.id;
            budget.couponName = picked.name;
            budget.couponFee = round(budget.total - picked.price(budget.total));
            return budget;
        }
        State.ZcCoupon best = null;
        for (State.ZcCoupon coupon : zc.coupons) {
            if (used(state, coupon.id, passengerId)) continue;
            if (coupon.id == couponId) {
                best = coupon;
                break;
            }
            if (best == null || coupon.money > best.money) best = coupon;
        }
        if (best != null) {
            budget.couponId = best.id;
            budget.couponName = best.name;
            budget.couponFee = round(Math.min(best.money, budget.total));
        }
        return budget;
    }

    private static boolean used(State state, long couponId, long passengerId) {
        for (State.ZcOrder order : state.zhuanche.orders) {
            if (order.passengerId == passengerId && order.couponId == couponId && status(state, order) != 45) return true;
        }
        return false;
    }

    static JsonObject feeDetail(State.ZcModel model, Budget budget, String remark) {
        JsonObject detail = new JsonObject();
        detail.addProperty("modelName", model.modelName);
        JsonArray items = new JsonArray();
        items.add(item("起步价", budget.startFee, "含" + trim(model.startKm) + "公里", budget.startFee));
        items.add(item("里程费", budget.kmFee, "超出里程" + trim(round(Math.max(0, budget.km - model.startKm))) + "公里", budget.kmFee));
        items.add(item("时长费", budget.minuteFee, "时长" + budget.minutes + "分钟", budget.minuteFee));
        detail.add("feeDetail", items);
        JsonArray coupons = new JsonArray();
        if (budget.couponFee > 0) {
            JsonObject coupon = new JsonObject();
            coupon.addProperty("key", budget.couponName == null ? "优惠券" : budget.couponName);
            coupon.addProperty("value", "-" + money(budget.couponFee) + "元");
            coupon.addProperty("fontSize", 14);
            coupon.addProperty("color", "#FF7043");
            coupons.add(coupon);
        }
        detail.add("couponFee", coupons);
        detail.addProperty("budgetFee", money(round(budget.total - budget.couponFee)));
        detail.addProperty("chargingId", model.chargingId);
        detail.addProperty("remark", remark);
        return detail;
    }

    private static JsonObject item(String key, double value, String detailName, double detailFee) {
        JsonObject item = new JsonObject();
        item.addProperty("key", key);
        item.addProperty("value", money(value) + "元");
        JsonArray details = new JsonArray();
        JsonObject d = new JsonObject();
        d.addProperty("detailName", detailName);
        d.addProperty("detailFee", money(detailFee) + "元");
        details.add(d);
        item.add("detail", details);
        return item;
    }

    static JsonObject orderJson(State state, State.Zhuanche zc, State.ZcOrder order) {
        JsonObject o = new JsonObject();
        o.addProperty("orderId", order.id);
        o.addProperty("orderNo", order.orderNo);
        State.Order shared = state.order(order.id);
        o.addProperty("status", shared.status);
        o.addProperty("serviceType", "special");
        o.addProperty("companyId", order.companyId);
        State.Company company = state.company(order.companyId);
        o.addProperty("companyPhone", company == null ? "" : company.telephone);
        o.addProperty("bookTime", order.bookTime);
        o.addProperty("prepayment", order.prepayment);
        o.addProperty("paid", shared.paid);
        o.addProperty("driverId", order.driverId);
        putDriver(o, driver(zc, order.driverId));
        JsonObject fee = new JsonObject();
        fee.addProperty("budgetFee", order.budgetFee);
        fee.addProperty("totalFee", order.totalFee);
        fee.addProperty("couponFee", order.couponFee);
        fee.addProperty("shouldPay", order.shouldPay);
        o.add("orderFee", fee);
        o.add("orderAddressVos", Backend.GSON.toJsonTree(order.orderAddressVos));
        return o;
    }

    private static JsonObject idZero(JsonObject record) {
        record.addProperty("id", 0);
        return record;
    }

    static State.ZcBusiness business(State.Zhuanche zc, long id) throws Backend.ApiError {
        for (State.ZcBusiness business : zc.businesses) if (business.businessId == id) return business;
        throw new Backend.ApiError(Backend.UNOPENED_BUSINESS, "当前城市暂未开通业务");
    }

    static State.ZcModel model(State.ZcBusiness business, long id) throws Backend.ApiError {
        for (State.ZcModel model : business.models) if (model.modelId == id) return model;
        throw new Backend.ApiError(Backend.ERROR, "车型不存在");
    }

    static State.ZcOrder order(State.Zhuanche zc, long id) {
        for (State.ZcOrder order : zc.orders) if (order.id == id) return order;
        return null;
    }

    static State.CarDriver driver(State.Zhuanche zc, long id) {
        for (State.CarDriver driver : zc.drivers) if (driver.id == id) return driver;
        return null;
    }

    private static Map<String, Object> address(State.ZcOrder order, int type) {
        for (Map<String, Object> address : order.orderAddressVos) {
            if (((Number) address.get("type")).intValue() == type) return address;
        }
        return new LinkedHashMap<>();
    }

    private static double lat(Map<String, Object> address) {
        Object v = address.get("latitude");
        return v == null ? 0 : ((Number) v).doubleValue();
    }

    private static double lng(Map<String, Object> address) {
        Object v = address.get("longitude");
        return v == null ? 0 : ((Number) v).doubleValue();
    }

    /** A free driver as the near-driver lists show him: where he is and where he heads. */
    static JsonObject near(State.CarDriver driver) {
        JsonObject near = new JsonObject();
        near.addProperty("driverId", driver.id);
        near.addProperty("lat", driver.lat);
        near.addProperty("lng", driver.lng);
        near.addProperty("bearing", driver.bearing);
        return near;
    }

    /** Metres between two points (haversine). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double round(double yuan) {
        return Math.round(yuan * 100) / 100.0;
    }

    private static String money(double yuan) {
        return String.format("%.2f", yuan);
    }

    private static String trim(double number) {
        return number == Math.floor(number) ? String.valueOf((long) number) : String.valueOf(number);
    }

    /** The driver and his car as an order of the special car or the taxi shows them. */
    static void putDriver(JsonObject o, State.CarDriver driver) {
        if (driver == null) return;
        o.addProperty("driverNickName", driver.name);
        o.addProperty("driverPhone", driver.phone);
        o.addProperty("driverPhoto", driver.photo);
        o.addProperty("driverStar", driver.star);
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("brand", driver.brand);
        vehicle.addProperty("model", driver.model);
        vehicle.addProperty("vehicleColor", driver.vehicleColor);
        vehicle.addProperty("vehicleNo", driver.vehicleNo);
        vehicle.addProperty("photo", driver.vehiclePhoto);
        o.add("vehicleVo", vehicle);
    }
}
