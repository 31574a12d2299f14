package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/*
 * Part of the backend stand-in: the intercity line ("cityline"). The stations on the lines of the
 * caller's company, the runs of a day between two stations (each line's daily plan, made into
 * runs for today and the next six days, whose seats go down as tickets are sold), the fences of a
 * run's stations, orders (the shared order record, status 1 unpaid, 5 paid; coupons applied as the
 * app shows them) and the order poll with the driver's place. The driver's part comes from the
 * admin path admin/cityline/order/<id>/status (status=10 a driver sent and coming, 15 on board,
 * 20 driving, 25 arrived; lat, lng place the driver), which pushes "statusChange".
 */
class CitylineRoutes {

    static final String TYPE = "cityline";
    private static final int DAYS = 7;

    static void register(Backend backend) {
        State state = backend.state;
        State.Cityline city = state.cityline;

        backend.route("GET", "api/v1/cityline/station/list", request -> {
            Routes.caller(state, request);
            long companyId = request.headerLong("companyid");
            List<State.CityStation> stations = new ArrayList<>();
            for (State.CityLine line : city.lines) {
                if (line.companyId != companyId) continue;
                for (long id : line.stationIds) {
                    State.CityStation station = station(city, id);
                    if (!stations.contains(station)) stations.add(station);
                }
            }
            List<JsonObject> list = new ArrayList<>();
            for (State.CityStation station : stations) {
                JsonObject json = Backend.GSON.toJsonTree(station).getAsJsonObject();
                json.remove("fence");
                list.add(json);
            }
            return list;
        });

        backend.route("GET", "api/v1/cityline/schedule/list", request -> {
            Routes.caller(state, request);
            long startId = request.getLong("startStationId");
            long endId = request.getLong("endStationId");
            if (startId == endId) throw new Backend.ApiError(Backend.ERROR, "起点站不能与终点站为同一站点");
            LocalDate day = LocalDate.parse(request.need("day"));
            if (day.isBefore(LocalDate.now()) || !day.isBefore(LocalDate.now().plusDays(DAYS))) {
                throw new Backend.ApiError(Backend.ERROR, "只能查询今天起" + DAYS + "天内的班次");
            }
            List<JsonObject> lines = new ArrayList<>();
            for (State.CityLine line : city.lines) {
                if (line.companyId != request.headerLong("companyid") || !serves(line, startId, endId)) continue;
                List<State.CityRun> runs = runsOf(city, line, day);
                if (runs.isEmpty()) continue;
                JsonArray vos = new JsonArray();
                for (State.CityRun run : runs) {
                    JsonObject vo = Backend.GSON.toJsonTree(run).getAsJsonObject();
                    vo.addProperty("lineName", line.lineName);
                    vos.add(vo);
                }
                JsonObject json = new JsonObject();
                json.addProperty("lineId", line.id);
                json.addProperty("lineName", line.lineName);
                json.add("scheduleQueryVos", vos);
                lines.add(json);
            }
            return lines;
        });

        backend.route("GET", "api/v1/cityline/station/fence", request -> {
            Routes.caller(state, request);
            State.CityRun run = run(city, request.getLong("scheduleId"));
            long startId = request.getLong("startStationId");
            long endId = request.getLong("endStationId");
            if (!serves(line(city, run.lineId), startId, endId)) throw new Backend.ApiError(Backend.ERROR, "该班次不经过所选站点");
            JsonObject result = new JsonObject();
            result.add("startStationVo", fence(station(city, startId)));
            result.add("endStationVo", fence(station(city, endId)));
            return result;
        });

        backend.route("POST", "api/v1/cityline/order/create", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            State.CityRun run = run(city, request.getLong("scheduleId"));
            long startId = request.getLong("startStationId");
            long endId = request.getLong("endStationId");
            int tickets = (int) request.getLong("ticketNumber");
            if (startId == endId) throw new Backend.ApiError(Backend.ERROR, "起点站不能与终点站为同一站点");
            if (!serves(line(city, run.lineId), startId, endId)) throw new Backend.ApiError(Backend.ERROR, "该班次不经过所选站点");
            if (run.status != 1 || System.currentTimeMillis() > run.time - run.minute * 60_000L) {
                throw new Backend.ApiError(Backend.ERROR, "该班次已停止售票");
            }
            if (tickets < 1) throw new Backend.ApiError(Backend.ERROR, "请选择乘车人数");
            if (tickets > run.seats) throw new Backend.ApiError(Backend.ERROR, "余票不足,仅剩" + run.seats + "张");
            String phone = request.need("passengerPhone");
            String address = request.need("orderAddress");
            double money = run.ticket * tickets;
            long couponId = request.getLong("couponId");
            State.Coupon coupon = null;
            if (couponId > 0) {
                coupon = usableCoupon(state, passenger, couponId);
                money = coupon.price(money);
            }
            money = Math.round(money * 100) / 100.0;

            State.Order order = state.addOrder(passenger.id, TYPE, money);
            if (coupon != null) coupon.used = true;
            run.seats -= tickets;
            State.CityBooking booking = new State.CityBooking();
            booking.orderId = order.id;
            booking.runId = run.id;
            booking.startStationId = startId;
            booking.endStationId = endId;
            booking.tickets = tickets;
            booking.passengerName = request.get("passengerName");
            booking.passengerPhone = phone;
            booking.remark = request.get("remark");
            booking.couponId = couponId;
            booking.orderAddress = address;
            city.bookings.add(booking);
            order.startAddress = address(city, booking, 1);
            order.endAddress = address(city, booking, 3);
            Backend.log("cityline order " + order.id + ": run " + run.id + " " + tickets + " tickets, ¥" + money
                    + ", seats left " + run.seats);
            return order.id;
        });

        backend.route("GET", "api/v1/cityline/order/get/*", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            State.Order order = state.order(Long.parseLong(request.path.substring(request.path.lastIndexOf('/') + 1)));
            if (order == null || order.passengerId != passenger.id || !TYPE.equals(order.serviceType)) {
                throw new Backend.ApiError(Backend.ORDER_IS_NULL, "订单不存在");
            }
            return orderJson(state, order);
        });

        // The driver's side, played by a tester: POST admin/cityline/order/<id>/status with status.
        backend.route("POST", "admin/cityline/order/*", request -> {
            String[] parts = request.path.split("/");
            State.Order order = state.order(Long.parseLong(parts[3]));
            if (order == null || !TYPE.equals(order.serviceType)) throw new Backend.ApiError(Backend.ORDER_IS_NULL, "订单不存在");
            State.CityBooking booking = booking(city, order.id);
            int status = Integer.parseInt(request.need("status"));
            if (!order.paid || order.cancelled) throw new Backend.ApiError(Backend.ERROR, "订单未支付或已取消");
            if (status != 10 && status != 15 && status != 20 && status != 25) {
                throw new Backend.ApiError(Backend.ERROR, "司机只能把订单改为10、15、20或25");
            }
            if (order.driverId == 0) {
                State.CityDriver driver = null;
                for (State.CityDriver d : city.drivers) {
                    if (d.orderId == 0) {
                        driver = d;
                        break;
                    }
                }
                if (driver == null) throw new Backend.ApiError(Backend.ERROR, "暂无空闲司机");
                driver.orderId = order.id;
                order.driverId = driver.id;
                order.driverName = driver.name;
                order.driverPhone = driver.phone;
                order.driverPhoto = driver.photo;
            }
            double[] start = point(city, booking, 1);
            double[] end = point(city, booking, 3);
            double[] at = status == 25 ? end : status >= 15 ? start : new double[]{start[0] + 0.01, start[1] + 0.01};
            booking.driverLat = request.get("lat") != null ? request.getDouble("lat") : at[0];
            booking.driverLng = request.get("lng") != null ? request.getDouble("lng") : at[1];
            booking.bearing = (float) request.getDouble("bearing");
            order.status = status;
            if (status == 25) {
                for (State.CityDriver d : city.drivers) if (d.orderId == order.id) d.orderId = 0;
            }
            JsonObject data = new JsonObject();
            data.addProperty("orderId", order.id);
            data.addProperty("status", order.status);
            data.addProperty("serviceType", TYPE);
            JsonObject message = new JsonObject();
            message.addProperty("msg", "statusChange");
            message.add("data", data);
            backend.push(order.passengerId, message.toString());
            Backend.log("cityline order " + order.id + " -> status " + order.status);
            return orderJson(state, order);
        });
    }

    /** Whether a line calls at start and, later, at end. */
    private static boolean serves(State.CityLine line, long startId, long endId) {
        int from = line.stationIds.indexOf(startId);
        int to = line.stationIds.indexOf(endId);
        return from >= 0 && to > from;
    }

    /** A line's runs on a day, made from its plan the first time the day is asked for. */
    private static List<State.CityRun> runsOf(State.Cityline city, State.CityLine line, LocalDate day) {
        List<State.CityRun> runs = new ArrayList<>();
        for (State.CityRun run : city.runs) {
            if (run.lineId == line.id && run.day.equals(day.toString())) runs.add(run);
        }
        if (runs.isEmpty()) {
            for (State.CityRunPlan plan : line.runs) {
                State.CityRun run = new State.CityRun();
                run.id = city.runs.size() + 1;
                run.lineId = line.id;
                run.day = day.toString();
                run.hour = plan.hour;
                run.minute = plan.minute;
                run.ticket = plan.ticket;
                run.seats = plan.seats;
                run.status = plan.status;
                run.time = LocalDateTime.of(day, LocalTime.parse(plan.hour)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                city.runs.add(run);
                runs.add(run);
            }
        }
        runs.sort(Comparator.comparing(run -> run.hour));
        return runs;
    }

    private static State.Coupon usableCoupon(State state, State.Passenger passenger, long couponId) throws Backend.ApiError {
        State.Coupon coupon = state.usableCoupon(passenger.id, couponId, TYPE);
        if (coupon != null) return coupon;
        throw new Backend.ApiError(Backend.ERROR, "优惠券不可用");
    }

    private static JsonObject fence(State.CityStation station) {
        JsonArray coordinate = new JsonArray();
        for (double[] corner : station.fence) {
            JsonObject point = new JsonObject();
            point.addProperty("latitude", corner[0]);
            point.addProperty("longitude", corner[1]);
            coordinate.add(point);
        }
        JsonObject vo = new JsonObject();
        vo.addProperty("stationId", station.id);
        vo.add("coordinate", coordinate);
        return vo;
    }

    /** The order as the app's CitylineOrder reads it. */
    private static JsonObject orderJson(State state, State.Order order) throws Backend.ApiError {
        State.Cityline city = state.cityline;
        State.CityBooking booking = booking(city, order.id);
        State.CityRun run = run(city, booking.runId);
        JsonObject json = new JsonObject();
        json.addProperty("orderId", order.id);
        json.addProperty("status", order.status);
        json.addProperty("serviceType", TYPE);
        json.addProperty("money", order.money);
        json.addProperty("ticketNumber", booking.tickets);
        json.addProperty("lineName", line(city, run.lineId).lineName);
        json.addProperty("bookTime", run.day + " " + run.hour);
        json.addProperty("startStation", station(city, booking.startStationId).stationName);
        json.addProperty("endStation", station(city, booking.endStationId).stationName);
        double[] start = point(city, booking, 1);
        double[] end = point(city, booking, 3);
        json.addProperty("startAddress", address(city, booking, 1));
        json.addProperty("endAddress", address(city, booking, 3));
        json.addProperty("startLat", start[0]);
        json.addProperty("startLng", start[1]);
        json.addProperty("endLat", end[0]);
        json.addProperty("endLng", end[1]);
        json.addProperty("driverId", order.driverId);
        if (order.driverId != 0) {
            State.CityDriver driver = null;
            for (State.CityDriver d : city.drivers) if (d.id == order.driverId) driver = d;
            json.addProperty("driverNickName", order.driverName);
            json.addProperty("driverPhone", order.driverPhone);
            json.addProperty("driverPhoto", order.driverPhoto);
            json.addProperty("vehicleNo", driver == null ? "" : driver.vehicleNo);
            json.addProperty("driverLat", booking.driverLat);
            json.addProperty("driverLng", booking.driverLng);
            json.addProperty("bearing", booking.bearing);
        }
        return json;
    }

    /** The order's point of a type (1 boarding, 3 drop-off) as sent, else its station's place. */
    private static double[] point(State.Cityline city, State.CityBooking booking, int type) {
        JsonObject sent = sentPoint(booking, type);
        if (sent != null && sent.has("latitude")) {
            return new double[]{sent.get("latitude").getAsDouble(), sent.get("longitude").getAsDouble()};
        }
        State.CityStation station = station(city, type == 1 ? booking.startStationId : booking.endStationId);
        return new double[]{station.latitude, station.longitude};
    }

    private static String address(State.Cityline city, State.CityBooking booking, int type) {
        JsonObject sent = sentPoint(booking, type);
        if (sent != null && sent.has("address") && !sent.get("address").getAsString().isEmpty()) {
            return sent.get("address").getAsString();
        }
        return station(city, type == 1 ? booking.startStationId : booking.endStationId).address;
    }

    private static JsonObject sentPoint(State.CityBooking booking, int type) {
        for (JsonElement element : JsonParser.parseString(booking.orderAddress).getAsJsonArray()) {
            JsonObject point = element.getAsJsonObject();
            if (point.has("type") && point.get("type").getAsInt() == type) return point;
        }
        return null;
    }

    private static State.CityStation station(State.Cityline city, long id) {
        for (State.CityStation station : city.stations) if (station.id == id) return station;
        return null;
    }

    private static State.CityLine line(State.Cityline city, long id) {
        for (State.CityLine line : city.lines) if (line.id == id) return line;
        return null;
    }

    private static State.CityRun run(State.Cityline city, long id) throws Backend.ApiError {
        for (State.CityRun run : city.runs) if (run.id == id) return run;
        throw new Backend.ApiError(Backend.ERROR, "班次不存在");
    }

    private static State.CityBooking booking(State.Cityline city, long orderId) throws Backend.ApiError {
        for (State.CityBooking booking : city.bookings) if (booking.orderId == orderId) return booking;
        throw new Backend.ApiError(Backend.ORDER_IS_NULL, "订单不存在");
    }
}
