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
import java.util.List;

/*
 * Part of the backend stand-in: carpool ("carpool") and the airport lines, which are carpool lines
 * marked as such. Service fences of a city, the lines between two fences and their runs over the
 * next seven days (a run is a line's daily time slot on one day; its id, the app's timeSlotId, is
 * the slot's id * 100000 + the day's epoch day % 100000), tickets and seats left, orders (the
 * shared State.Order beside the carpool record: unpaid 1, paid 5, then the driver's 10 accepted,
 * 15 on his way, 20 arrived, 25 started, 30 arrived at the end, 35 missed; an unpaid order whose
 * pay time (created + payMinute) has passed is cancelled as 55 when next read), the driver's place,
 * and the riders of seat orders. The driver's side comes from admin/carpool/<orderId>/status
 * (status=10|15|20|25|30|35, or 45 to cancel), which moves the order and pushes "statusChange" (or
 * "cancel"). The running orders, the driver's place, the city's order count and the seats of a run are shared paths:
 * their carpool requests are answered here, the others handed to whoever answered the path before.
 */
class PincheRoutes {

    static final String CARPOOL = "carpool";
    private static final ZoneId ZONE = ZoneId.systemDefault();

    static void register(Backend backend) {
        State state = backend.state;
        State.Carpool cp = state.carpool;

        backend.route("GET", "api/v1/carpool/fence/list", request -> {
            String cityCode = request.get("cityCode");
            long startId = request.getLong("startStationId");
            List<JsonObject> fences = new ArrayList<>();
            for (State.CarpoolFence fence : cp.fences) {
                if (!fence.cityCode.equals(cityCode)) continue;
                boolean served = false;
                for (State.CarpoolLine line : cp.lines) {
                    served |= startId == 0 ? line.startFenceId == fence.id
                            : line.startFenceId == startId && line.endFenceId == fence.id;
                }
                if (!served) continue;
                JsonObject f = new JsonObject();
                f.addProperty("id", fence.id);
                f.addProperty("name", fence.name);
                f.add("coordinate", Backend.GSON.toJsonTree(fence.coordinate));
                fences.add(f);
            }
            return fences;
        });

        backend.route("GET", "api/v1/carpool/station/list", request -> {
            List<JsonObject> stations = new ArrayList<>();
            for (State.CarpoolFence fence : cp.fences) stations.add(station(fence));
            return stations;
        });

        backend.route("GET", "api/v1/carpool/airline/list", request -> {
            List<JsonObject> lines = new ArrayList<>();
            for (State.CarpoolLine line : cp.lines) {
                if (!line.airline) continue;
                JsonObject l = new JsonObject();
                l.addProperty("id", line.id);
                l.addProperty("startStation", fence(cp, line.startFenceId).name);
                l.addProperty("endStation", fence(cp, line.endFenceId).name);
                l.add("startStationVo", station(fence(cp, line.startFenceId)));
                l.add("endStationVo", station(fence(cp, line.endFenceId)));
                lines.add(l);
            }
            return lines;
        });

        // The runs of the lines from one fence to the other on a day, one entry per line.
        backend.route("GET", "api/v1/carpool/schedule/list", request -> {
            long startId = request.getLong("startId");
            long endId = request.getLong("endId");
            LocalDate day = LocalDate.parse(request.need("day"));
            LocalDate today = LocalDate.now(ZONE);
            if (day.isBefore(today) || day.isAfter(today.plusDays(6))) {
                throw new Backend.ApiError(Backend.ERROR, "只能查询七天内的班次");
            }
            List<JsonObject> results = new ArrayList<>();
            for (State.CarpoolLine line : cp.lines) {
                if (line.startFenceId != startId || line.endFenceId != endId) continue;
                JsonArray runs = new JsonArray();
                for (State.CarpoolSlot slot : line.slots) {
                    long runId = runId(slot, day);
                    JsonObject run = new JsonObject();
                    run.addProperty("timeSlotId", runId);
                    run.addProperty("lineId", line.id);
                    run.addProperty("lineName", line.lineName);
                    run.addProperty("timeSlot", slot.timeSlot);
                    run.addProperty("day", day.toString());
                    run.addProperty("ticket", line.price);
                    run.addProperty("markingPrice", line.markingPrice);
                    run.addProperty("markingTicket", line.markingTicket);
                    run.addProperty("type", line.seatType);
                    run.addProperty("model", line.model);
                    run.addProperty("seats", seatCount(line) - seatsSold(state, runId).size());
                    run.addProperty("tickets", ticketsLeft(state, line, slot, runId));
                    run.addProperty("stopTime", departure(slot, day) - line.stopSaleMinute * 60L);
                    runs.add(run);
                }
                JsonObject result = new JsonObject();
                result.add("scheduleQueryVos", runs);
                results.add(result);
            }
            return results;
        });

        backend.route("GET", "api/v1/carpool/ticket/max", request -> {
            Run run = run(cp, request.getLong("timeSlotId"));
            if (run.line.id != request.getLong("lineId")) throw new Backend.ApiError(Backend.ERROR, "班次不存在");
            int left = ticketsLeft(state, run.line, run.slot, run.id);
            return left < 0 ? run.line.maxTicket : Math.min(left, run.line.maxTicket);
        });

        Backend.Handler seatList = backend.handler("GET", "api/v1/order/seat/list");
        backend.route("GET", "api/v1/order/seat/list", request -> {
            if (!CARPOOL.equals(request.get("type"))) {
                if (seatList == null) throw new Backend.ApiError(Backend.ERROR, "暂不支持该班次的选座");
                return seatList.handle(request);
            }
            Run run = run(cp, request.getLong("id"));
            List<Integer> sold = seatsSold(state, run.id);
            List<JsonObject> seats = new ArrayList<>();
            for (int sort = 1; sort <= seatCount(run.line); sort++) {
                JsonObject seat = new JsonObject();
                seat.addProperty("sort", sort);
                seat.addProperty("desc", sort == 1 ? "副驾" : sort <= 4 ? "后排" : "第三排");
                seat.addProperty("price", run.line.price);
                seat.addProperty("sold", sold.contains(sort));
                seats.add(seat);
            }
            return seats;
        });

        backend.route("POST", "api/v1/carpool/order/create", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            Run run = run(cp, request.getLong("timeSlotId"));
            if (run.line.startFenceId != request.getLong("startStationId") || run.line.endFenceId != request.getLong("endStationId")) {
                throw new Backend.ApiError(Backend.ERROR, "班次不经过所选的上下车点");
            }
            if (state.company(request.getLong("companyId")) == null) {
                throw new Backend.ApiError(Backend.UNOPENED_BUSINESS, "该地暂无服务区域");
            }
            long now = System.currentTimeMillis() / 1000;
            if (departure(run.slot, run.day) - run.line.stopSaleMinute * 60L <= now) {
                throw new Backend.ApiError(Backend.ERROR, "该班次已停止售票");
            }
            String phone = request.need("passengerPhone");
            if (!phone.matches("1\\d{10}")) throw new Backend.ApiError(Backend.ERROR, "请输入正确的手机号码");
            State.CarpoolOrder carpool = new State.CarpoolOrder();
            JsonArray seats = array(request.get("seats"));
            for (JsonElement seat : seats) {
                int sort = seat.getAsJsonObject().get("sort").getAsInt();
                if (seatsSold(state, run.id).contains(sort)) throw new Backend.ApiError(Backend.ERROR, sort + "号座已售出");
                carpool.seats.add(sort);
            }
            int tickets = seats.size() > 0 ? seats.size() : (int) request.getLong("ticketNumber");
            int left = ticketsLeft(state, run.line, run.slot, run.id);
            if (tickets < 1) throw new Backend.ApiError(Backend.ERROR, "请选择购票数");
            if (tickets > run.line.maxTicket || (left >= 0 && tickets > left)) {
                throw new Backend.ApiError(Backend.ERROR, "余票不足");
            }
            State.CarpoolFence start = fence(cp, run.line.startFenceId);
            State.CarpoolFence end = fence(cp, run.line.endFenceId);
            for (JsonElement element : array(request.need("orderAddress"))) {
                JsonObject point = element.getAsJsonObject();
                double lat = point.get("latitude").getAsDouble();
                double lng = point.get("longitude").getAsDouble();
                String address = point.has("address") ? point.get("address").getAsString() : "";
                int type = point.get("type").getAsInt();
                State.CarpoolFence fence = type == 1 ? start : end;
                if (!inside(fence, lat, lng)) {
                    throw new Backend.ApiError(Backend.ERROR, (type == 1 ? "上车点" : "下车点") + "不在服务范围内");
                }
                if (type == 1) {
                    carpool.startLat = lat;
                    carpool.startLng = lng;
                    carpool.startAddress = address;
                } else {
                    carpool.endLat = lat;
                    carpool.endLng = lng;
                    carpool.endAddress = address;
                }
            }
            if (carpool.startAddress == null || carpool.endAddress == null) {
                throw new Backend.ApiError(Backend.ERROR, "请选择上下车点");
            }
            State.Order order = state.addOrder(passenger.id, CARPOOL, Math.round(run.line.price * tickets * 100) / 100.0);
            carpool.id = order.id;
            order.startAddress = carpool.startAddress;
            order.endAddress = carpool.endAddress;
            carpool.companyId = request.getLong("companyId");
            carpool.lineId = run.line.id;
            carpool.runId = run.id;
            carpool.startFenceId = start.id;
            carpool.endFenceId = end.id;
            carpool.ticketNumber = tickets;
            carpool.phone = phone;
            carpool.remark = request.get("orderRemark");
            carpool.bookTime = departure(run.slot, run.day);
            synchronized (cp.orders) {
                cp.orders.add(carpool);
            }
            addRiders(cp, passenger, array(request.get("passengers")));
            Backend.log("carpool order " + order.id + ": " + run.line.lineName + " " + run.day + " " + run.slot.timeSlot
                    + " x" + tickets + " = " + order.money);
            return order.id;
        });

        backend.route("GET", "api/v1/carpool/order/get", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            State.Order order = state.order(request.getLong("orderId"));
            if (order == null || order.passengerId != passenger.id || !CARPOOL.equals(order.serviceType)) {
                throw new Backend.ApiError(Backend.ORDER_IS_NULL, "订单不存在");
            }
            return orderJson(state, expire(state, order));
        });

        Backend.Handler running = backend.handler("GET", "api/v1/order/running");
        backend.route("GET", "api/v1/order/running", request -> {
            if (!CARPOOL.equals(request.get("serviceType"))) return handOn(running, request);
            State.Passenger passenger = Routes.caller(state, request);
            List<JsonObject> orders = new ArrayList<>();
            for (State.Order order : new ArrayList<>(state.orders)) {
                if (order.passengerId != passenger.id || !CARPOOL.equals(order.serviceType)) continue;
                expire(state, order);
                if (order.cancelled || order.status >= 30) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", order.id);
                o.addProperty("orderType", CARPOOL);
                orders.add(o);
            }
            return orders;
        });

        Backend.Handler location = backend.handler("GET", "api/v1/public/app/driver/location");
        backend.route("GET", "api/v1/public/app/driver/location", request -> {
            State.CarpoolDriver driver = driver(cp, request.getLong("driverId"));
            if (driver == null || !CARPOOL.equals(request.get("serviceType"))) {
                if (location == null) throw new Backend.ApiError(Backend.ERROR, "司机不存在");
                return location.handle(request);
            }
            JsonObject loc = new JsonObject();
            loc.addProperty("driverId", driver.id);
            loc.addProperty("latitude", driver.lat);
            loc.addProperty("longitude", driver.lng);
            loc.addProperty("bearing", driver.bearing);
            return loc;
        });

        Backend.Handler cityCount = backend.handler("GET", "api/v1/public/app/city/count");
        backend.route("GET", "api/v1/public/app/city/count", request -> {
            int count = 0;
            synchronized (cp.orders) {
                for (State.CarpoolOrder order : cp.orders) if (order.companyId == request.getLong("companyId")) count++;
            }
            return cityCount == null ? count : ((Number) cityCount.handle(request)).intValue() + count;
        });

        backend.route("GET", "api/v1/passenger/rider/list", request -> riders(cp, Routes.caller(state, request)));

        backend.route("POST", "api/v1/passenger/rider/add", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            JsonObject rider = new JsonObject();
            rider.addProperty("name", request.need("name"));
            rider.addProperty("phone", request.need("phone"));
            JsonArray one = new JsonArray();
            one.add(rider);
            addRiders(cp, passenger, one);
            List<State.Rider> riders = riders(cp, passenger);
            return riders.get(riders.size() - 1);
        });

        // The driver's side, played by a tester: POST admin/carpool/<orderId>/status with status.
        backend.route("POST", "admin/carpool/*", request -> {
            String[] parts = request.path.split("/");
            State.Order order = state.order(Long.parseLong(parts[2]));
            if (order == null || !CARPOOL.equals(order.serviceType)) throw new Backend.ApiError(Backend.ORDER_IS_NULL, "订单不存在");
            State.CarpoolOrder carpool = carpool(cp, order.id);
            int status = Integer.parseInt(request.need("status"));
            if (order.cancelled) throw new Backend.ApiError(Backend.ERROR, "订单已取消");
            if (status == 45) {
                cancel(state, order);
            } else {
                if (!order.paid) throw new Backend.ApiError(Backend.ERROR, "订单未支付");
                if (status <= order.status) throw new Backend.ApiError(Backend.ERROR, "订单状态只能向前");
                State.CarpoolLine line = line(cp, carpool.lineId);
                State.CarpoolDriver driver = driver(cp, line.driverId);
                long now = System.currentTimeMillis() / 1000;
                if (status >= 10 && order.driverId == 0) {
                    order.driverId = driver.id;
                    order.driverName = driver.name;
                    order.driverPhone = driver.phone;
                    order.driverPhoto = driver.photo;
                }
                if (status == 15) {
                    // On his way: a little short of the boarding point.
                    driver.lat = carpool.startLat + 0.01;
                    driver.lng = carpool.startLng + 0.01;
                } else if (status == 20 || status == 25) {
                    driver.lat = carpool.startLat;
                    driver.lng = carpool.startLng;
                    if (status == 20) carpool.arriveTime = now;
                } else if (status == 30) {
                    driver.lat = carpool.endLat;
                    driver.lng = carpool.endLng;
                    carpool.finishTime = now;
                }
                order.status = status;
            }
            JsonObject data = new JsonObject();
            data.addProperty("orderId", order.id);
            data.addProperty("status", order.status);
            data.addProperty("serviceType", CARPOOL);
            JsonObject message = new JsonObject();
            message.addProperty("msg", status == 45 ? "cancel" : "statusChange");
            message.add("data", data);
            backend.push(order.passengerId, message.toString());
            Backend.log("carpool order " + order.id + " -> status " + order.status);
            return orderJson(state, order);
        });
    }

    /** A run: a line's slot on a day. */
    static class Run {
        long id;
        State.CarpoolLine line;
        State.CarpoolSlot slot;
        LocalDate day;
    }

    static long runId(State.CarpoolSlot slot, LocalDate day) {
        return slot.id * 100000 + day.toEpochDay() % 100000;
    }

    static Run run(State.Carpool cp, long runId) throws Backend.ApiError {
        long base = LocalDate.now(ZONE).toEpochDay() / 100000 * 100000;
        for (State.CarpoolLine line : cp.lines) {
            for (State.CarpoolSlot slot : line.slots) {
                if (slot.id != runId / 100000) continue;
                Run run = new Run();
                run.id = runId;
                run.line = line;
                run.slot = slot;
                run.day = LocalDate.ofEpochDay(base + runId % 100000);
                return run;
            }
        }
        throw new Backend.ApiError(Backend.ERROR, "班次不存在");
    }

    /** The run's departure in seconds: the day at the slot's first time. */
    static long departure(State.CarpoolSlot slot, LocalDate day) {
        LocalTime time = LocalTime.parse(slot.timeSlot.split("-")[0]);
        return LocalDateTime.of(day, time).atZone(ZONE).toEpochSecond();
    }

    /** Passenger seats of the line's car: four of a five-seat car, six of a seven-seat one. */
    static int seatCount(State.CarpoolLine line) {
        return line.seatType == 1 ? 4 : 6;
    }

    /** Tickets of the run still to sell, -1 without limit; cancelled orders give theirs back. */
    static int ticketsLeft(State state, State.CarpoolLine line, State.CarpoolSlot slot, long runId) {
        if (slot.tickets < 0) return -1;
        int sold = 0;
        for (State.CarpoolOrder carpool : live(state, runId)) sold += carpool.ticketNumber;
        return Math.max(0, slot.tickets - sold);
    }

    static List<Integer> seatsSold(State state, long runId) {
        List<Integer> seats = new ArrayList<>();
        for (State.CarpoolOrder carpool : live(state, runId)) seats.addAll(carpool.seats);
        return seats;
    }

    /** The run's orders that are not cancelled. */
    private static List<State.CarpoolOrder> live(State state, long runId) {
        List<State.CarpoolOrder> orders = new ArrayList<>();
        synchronized (state.carpool.orders) {
            for (State.CarpoolOrder carpool : state.carpool.orders) {
                State.Order order = state.order(carpool.id);
                if (carpool.runId == runId && order != null && !order.cancelled) orders.add(carpool);
            }
        }
        return orders;
    }

    /** An unpaid order past its pay time is cancelled (55) as it is read. */
    static State.Order expire(State state, State.Order order) {
        if (!order.paid && !order.cancelled && order.status == 1
                && order.created / 1000 + state.carpool.payMinute * 60L <= System.currentTimeMillis() / 1000) {
            order.cancelled = true;
            order.cancelReason = "支付超时";
            order.status = 55;
            Backend.log("carpool order " + order.id + " not paid in time: cancelled");
        }
        return order;
    }

    /** The driver's cancel: a paid fare goes back whole, to the wallet when paid from it. */
    private static void cancel(State state, State.Order order) {
        order.cancelled = true;
        order.cancelReason = "司机取消";
        order.status = 45;
        if (order.paid) {
            order.refundMoney = order.money;
            if (FollowRoutes.BALANCE.equals(order.payChannel)) {
                state.addFundFlow(order.passengerId, FollowRoutes.REFUND, order.refundMoney, order.id);
            }
        }
    }

    static JsonObject orderJson(State state, State.Order order) throws Backend.ApiError {
        State.Carpool cp = state.carpool;
        State.CarpoolOrder carpool = carpool(cp, order.id);
        State.CarpoolLine line = line(cp, carpool.lineId);
        JsonObject o = new JsonObject();
        o.addProperty("orderId", order.id);
        o.addProperty("orderId2", order.id);
        o.addProperty("orderNo", String.format("PC%08d", order.id));
        o.addProperty("serviceType", CARPOOL);
        o.addProperty("status", order.status);
        o.addProperty("isCancelButton", !order.cancelled && order.status <= FollowRoutes.Rule.CARPOOL.lastCancellable ? 1 : 0);
        o.addProperty("companyId", carpool.companyId);
        State.Company company = state.company(carpool.companyId);
        o.addProperty("companyPhone", company == null ? "" : company.telephone);
        o.addProperty("money", order.money);
        o.addProperty("refundMoney", order.refundMoney);
        o.addProperty("created", order.created / 1000);
        o.addProperty("payMinute", cp.payMinute);
        o.addProperty("waitMinute", cp.waitMinute);
        o.addProperty("bookTime", carpool.bookTime);
        o.addProperty("arriveTime", carpool.arriveTime);
        o.addProperty("finishTime", carpool.finishTime);
        o.addProperty("timeSlot", run(cp, carpool.runId).slot.timeSlot);
        o.addProperty("ticketNumber", carpool.ticketNumber);
        o.addProperty("passengerPhone", carpool.phone);
        o.addProperty("orderRemark", carpool.remark);
        o.addProperty("startStationName", fence(cp, carpool.startFenceId).name);
        o.addProperty("endStationName", fence(cp, carpool.endFenceId).name);
        o.addProperty("startAddress", carpool.startAddress);
        o.addProperty("endAddress", carpool.endAddress);
        o.addProperty("startLat", carpool.startLat);
        o.addProperty("startLng", carpool.startLng);
        o.addProperty("endLat", carpool.endLat);
        o.addProperty("endLng", carpool.endLng);
        State.CarpoolDriver driver = driver(cp, order.driverId);
        o.addProperty("driverId", order.driverId);
        if (driver != null) {
            o.addProperty("driverNickName", driver.name);
            o.addProperty("driverPhone", driver.phone);
            o.addProperty("driverPhoto", driver.photo);
            o.addProperty("driverStar", driver.star);
            o.addProperty("brand", driver.brand);
            o.addProperty("model", driver.model);
            o.addProperty("vehicleColor", driver.vehicleColor);
            o.addProperty("vehicleNo", driver.vehicleNo);
        }
        o.addProperty("lineName", line.lineName);
        return o;
    }

    /** A fence as a station: its middle, for the station list and the airport lines. */
    private static JsonObject station(State.CarpoolFence fence) {
        double lat = 0;
        double lng = 0;
        for (State.CarpoolPoint point : fence.coordinate) {
            lat += point.latitude / fence.coordinate.size();
            lng += point.longitude / fence.coordinate.size();
        }
        JsonObject s = new JsonObject();
        s.addProperty("id", fence.id);
        s.addProperty("stationName", fence.name);
        s.addProperty("address", fence.address);
        s.addProperty("cityCode", fence.cityCode);
        s.addProperty("firstLetter", fence.firstLetter);
        s.addProperty("latitude", lat);
        s.addProperty("longitude", lng);
        return s;
    }

    /** Whether the point lies inside the fence's polygon (ray casting). */
    static boolean inside(State.CarpoolFence fence, double lat, double lng) {
        boolean in = false;
        List<State.CarpoolPoint> p = fence.coordinate;
        for (int i = 0, j = p.size() - 1; i < p.size(); j = i++) {
            if ((p.get(i).latitude > lat) != (p.get(j).latitude > lat)
                    && lng < (p.get(j).longitude - p.get(i).longitude) * (lat - p.get(i).latitude)
                    / (p.get(j).latitude - p.get(i).latitude) + p.get(i).longitude) {
                in = !in;
            }
        }
        return in;
    }

    /** The passenger's riders; the passenger is the first. */
    private static synchronized List<State.Rider> riders(State.Carpool cp, State.Passenger passenger) {
        return cp.riders.computeIfAbsent(passenger.id, id -> {
            List<State.Rider> riders = new ArrayList<>();
            State.Rider self = new State.Rider();
            self.id = 1;
            self.name = passenger.name;
            self.phone = passenger.phone;
            riders.add(self);
            return riders;
        });
    }

    /** Keeps the riders of an order (name and phone) the passenger does not have yet. */
    private static synchronized void addRiders(State.Carpool cp, State.Passenger passenger, JsonArray given) {
        List<State.Rider> riders = riders(cp, passenger);
        for (JsonElement element : given) {
            JsonObject r = element.getAsJsonObject();
            String name = r.has("name") ? r.get("name").getAsString() : "";
            String phone = r.has("phone") ? r.get("phone").getAsString() : "";
            boolean known = false;
            for (State.Rider rider : riders) known |= rider.name.equals(name) && rider.phone.equals(phone);
            if (known || name.isEmpty()) continue;
            State.Rider rider = new State.Rider();
            rider.id = riders.size() + 1;
            rider.name = name;
            rider.phone = phone;
            riders.add(rider);
        }
    }

    private static JsonArray array(String json) {
        if (json == null || json.isEmpty()) return new JsonArray();
        JsonElement element = JsonParser.parseString(json);
        return element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    private static Object handOn(Backend.Handler previous, Backend.Request request) throws Backend.ApiError {
        if (previous == null) return new ArrayList<>();
        return previous.handle(request);
    }

    static State.CarpoolFence fence(State.Carpool cp, long id) {
        for (State.CarpoolFence fence : cp.fences) if (fence.id == id) return fence;
        return null;
    }

    static State.CarpoolLine line(State.Carpool cp, long id) {
        for (State.CarpoolLine line : cp.lines) if (line.id == id) return line;
        return null;
    }

    static State.CarpoolDriver driver(State.Carpool cp, long id) {
        for (State.CarpoolDriver driver : cp.drivers) if (driver.id == id) return driver;
        return null;
    }

    static State.CarpoolOrder carpool(State.Carpool cp, long id) {
        synchronized (cp.orders) {
            for (State.CarpoolOrder order : cp.orders) if (order.id == id) return order;
        }
        return null;
    }
}
