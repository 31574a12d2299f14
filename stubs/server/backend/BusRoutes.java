/*
 * Registers the custom-bus handlers on the backend; each handler reads and changes the shared
 * State while Backend.serve holds the lock on it. Runs are not stored: run(state, id) rebuilds one
 * from its schedule each time, and an order keeps only its run id. A schedule of model 2 sells
 * numbered seats, checked against the seats its run's uncancelled orders already hold. Other
 * schedules sell a ticket count, limited by seatsLeft unless restrict is 1. The seat list,
 * running-orders and driver-location handlers wrap whatever handler the same path had when
 * register ran, and pass on requests that are not for "country". If that path had no handler then,
 * handOn answers with an error.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Part of the backend stand-in: the custom bus ("country" orders of kind "custom"). Lines and their
 * stops (busLines of the seed, with the cities, addresses, places and minutes of seed.json's
 * "bus"), their runs over the next seven days (busSchedules, one run a day each), seats left,
 * seats of the seat-sold runs, votes for wanted lines, bus orders (State.Order with the order's
 * own fields in State.bus), the riders of an order, the bus driver's place and the passenger's
 * unpaid orders. A run's id is its schedule's id times 10^8 plus its day as yyyyMMdd; a bare
 * schedule id (a scanned driver's run) means its next departure.
 * Besides the app's paths: POST admin/bus/order/<id>/status (field status: 6 the bus is coming,
 * 8 at the boarding stop, 10 on board, 15 arrived, 20 missed) is the driver moving an order on;
 * it pushes statusChange to the passenger.
 */
class BusRoutes {

    static final String COUNTRY = "country";
    static final String CUSTOM = "custom";
    private static final long DAY_FACTOR = 100_000_000L;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter ID_DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** One run: a schedule on a day, leaving its line's first stop at departure. */
    static class Run {
        long id;
        State.BusSchedule schedule;
        State.BusLine line;
        State.BusLineInfo info;
        LocalDateTime departure;
    }

    static void register(Backend backend) {
        State state = backend.state;
        State.Bus bus = state.bus;

        backend.route("GET", "api/v1/bus/line/hot", request -> {
            List<JsonObject> lines = new ArrayList<>();
            for (State.BusLineInfo info : bus.lines) {
                if (info.hot) lines.add(lineRow(state, info));
            }
            return lines;
        });

        backend.route("GET", "api/v1/bus/line/collect/list", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            List<JsonObject> lines = new ArrayList<>();
            for (State.WantedLine wanted : bus.wantedLines) {
                JsonObject row = new JsonObject();
                row.addProperty("id", wanted.id);
                row.addProperty("startStation", wanted.startStation);
                row.addProperty("endStation", wanted.endStation);
                row.addProperty("startCityCode", wanted.startCityCode);
                row.addProperty("endCityCode", wanted.endCityCode);
                row.addProperty("lineDescribe", wanted.lineDescribe + "(" + wanted.voters.size() + "人想坐)");
                row.addProperty("status", wanted.voters.contains(passenger.id));
                lines.add(row);
            }
            return lines;
        });

        // One vote a passenger for each wanted line.
        backend.route("POST", "api/v1/bus/line/collect/update", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            long lineId = request.getLong("lineId");
            for (State.WantedLine wanted : bus.wantedLines) {
                if (wanted.id != lineId) continue;
                if (wanted.voters.contains(passenger.id)) throw new Backend.ApiError(Backend.ERROR, "您已赞过该线路");
                wanted.voters.add(passenger.id);
                Backend.log("line wanted " + wanted.lineDescribe + ": " + wanted.voters.size() + " votes");
                return null;
            }
            throw new Backend.ApiError(Backend.ERROR, "线路不存在");
        });

        // The cities where a line starts.
        backend.route("GET", "api/v1/bus/city/start", request -> {
            List<JsonObject> cities = new ArrayList<>();
            for (State.BusLineInfo info : bus.lines) addCity(bus, cities, info.startCityCode);
            return cities;
        });

        // The cities a line from the given city reaches.
        backend.route("GET", "api/v1/bus/city/end", request -> {
            String from = request.need("cityCode");
            List<JsonObject> cities = new ArrayList<>();
            for (State.BusLineInfo info : bus.lines) {
                if (info.startCityCode.equals(from)) addCity(bus, cities, info.endCityCode);
            }
            return cities;
        });

        // Lines from the start city to the end city, with their first and last run of the day.
        backend.route("GET", "api/v1/bus/line/list", request -> {
            String from = request.need("startCityCode");
            String to = request.need("endCityCode");
            LocalDate day = day(request.need("day"));
            List<JsonObject> lines = new ArrayList<>();
            for (State.BusLineInfo info : bus.lines) {
                if (!info.startCityCode.equals(from) || !info.endCityCode.equals(to)) continue;
                JsonObject row = new JsonObject();
                row.addProperty("id", info.lineId);
                row.addProperty("shortName", info.shortName);
                row.addProperty("startCityCode", info.startCityCode);
                row.addProperty("startStationId", firstStop(info, from).id);
                row.addProperty("endStationId", lastStop(info, to).id);
                long first = 0;
                long last = 0;
                for (State.BusSchedule schedule : state.busSchedules) {
                    if (schedule.lineId != info.lineId) continue;
                    long at = seconds(day.atTime(LocalTime.parse(schedule.hour)));
                    if (first == 0 || at < first) first = at;
                    if (at > last) last = at;
                }
                row.addProperty("firstHour", first);
                row.addProperty("lastHour", last);
                lines.add(row);
            }
            return lines;
        });

        backend.route("GET", "api/v1/bus/line/station/*", request -> {
            long lineId = Long.parseLong(request.path.substring(request.path.lastIndexOf('/') + 1));
            State.BusLine line = state.busLine(lineId);
            if (line == null) throw new Backend.ApiError(Backend.ERROR, "线路不存在");
            List<JsonObject> stations = new ArrayList<>();
            for (int i = 0; i < line.stations.size(); i++) {
                State.Station station = line.stations.get(i);
                JsonObject row = new JsonObject();
                row.addProperty("id", station.id);
                row.addProperty("name", station.name);
                row.addProperty("describe", station.describe);
                row.addProperty("address", stop(state, lineId, station.id).address);
                row.addProperty("sequence", i + 1);
                row.addProperty("onOff", station.onOff);
                stations.add(row);
            }
            return stations;
        });

        // The runs of a day between two stops, a page of them, seats left counted from the orders.
        backend.route("GET", "api/v1/bus/schedule/list", request -> {
            long startId = request.getLong("startStationId");
            long endId = request.getLong("endStationId");
            LocalDate day = day(request.need("day"));
            int page = Math.max(1, (int) request.getLong("page"));
            int size = Math.max(1, (int) request.getLong("size"));
            List<JsonObject> runs = new ArrayList<>();
            for (State.BusSchedule schedule : state.busSchedules) {
                State.BusLine line = state.busLine(schedule.lineId);
                if (line == null || index(line, startId) < 0 || index(line, endId) <= index(line, startId)) continue;
                runs.add(runRow(state, run(state, schedule, day), startId, endId));
            }
            runs.sort((a, b) -> Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong()));
            int from = Math.min(runs.size(), (page - 1) * size);
            return new Backend.Page(runs.subList(from, Math.min(runs.size(), from + size)), runs.size());
        });

        // A scanned driver's run from his stop to the chosen one.
        backend.route("GET", "api/v1/bus/schedule/scan", request -> {
            Run run = run(state, request.getLong("scheduleId"));
            long startId = request.getLong("startStationId");
            long endId = request.getLong("endStationId");
            if (run.line.id != request.getLong("lineId") || index(run.line, endId) <= index(run.line, startId)) {
                throw new Backend.ApiError(Backend.ERROR, "请选择本次班车后方的站点");
            }
            return new Backend.Flat(runRow(state, run, startId, endId));
        });

        // A run's timetable: each stop with its minutes from the one before, where the bus is.
        backend.route("GET", "api/v1/bus/schedule/detail", request -> {
            Run run = run(state, Long.parseLong(request.need("scheduleId")));
            JsonObject detail = lineDetail(state, run.line, seconds(run.departure));
            Long at = bus.busAt.get(run.id);
            if (at != null) {
                detail.addProperty("currentStationId", at);
                detail.addProperty("currentStationStatus", 2);
            }
            return detail;
        });

        backend.route("GET", "api/v1/bus/line/detail", request -> {
            State.BusLine line = state.busLine(Long.parseLong(request.need("lineId")));
            if (line == null) throw new Backend.ApiError(Backend.ERROR, "线路不存在");
            return lineDetail(state, line, 0);
        });

        backend.route("POST", "api/v1/bus/order/create", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            Run run = run(state, request.getLong("scheduleId"));
            long startId = request.getLong("startStationId");
            long endId = request.getLong("endStationId");
            if (run.line.id != request.getLong("lineId") || index(run.line, startId) < 0
                    || index(run.line, endId) <= index(run.line, startId)) {
                throw new Backend.ApiError(Backend.ERROR, "上下车站点有误");
            }
            String phone = request.need("passengerPhone");
            if (!phone.matches("1[3-9]\\d{9}")) throw new Backend.ApiError(Backend.ERROR, "请输入正确的手机号码");
            long boarding = seconds(run.departure) + minutesTo(state, run.line, startId) * 60L;
            if (System.currentTimeMillis() / 1000 >= boarding - run.info.stopSaleMinute * 60L) {
                throw new Backend.ApiError(Backend.ERROR, "该班次已停售");
            }
            State.BusOrderInfo info = new State.BusOrderInfo();
            double money;
            if (run.schedule.model == 2) {
                List<Map<String, Object>> seats = Backend.GSON.fromJson(request.need("seats"),
                        new TypeToken<List<Map<String, Object>>>() { }.getType());
                info.riders = Backend.GSON.fromJson(request.need("passengers"),
                        new TypeToken<List<Map<String, Object>>>() { }.getType());
                if (seats.isEmpty() || seats.size() != info.riders.size()) {
                    throw new Backend.ApiError(Backend.ERROR, "请为每个座位选择乘车人");
                }
                List<Integer> taken = seatsTaken(state, run.id);
                for (Map<String, Object> seat : seats) {
                    int sort = ((Number) seat.get("sort")).intValue();
                    if (sort < 1 || sort > run.schedule.seats || taken.contains(sort) || info.sorts.contains(sort)) {
                        throw new Backend.ApiError(Backend.ERROR, sort + "号座已售出,请重新选座");
                    }
                    info.sorts.add(sort);
                }
                info.ticketNumber = seats.size();
            } else {
                info.ticketNumber = (int) request.getLong("passengerNumber");
                if (info.ticketNumber < 1) throw new Backend.ApiError(Backend.ERROR, "请选择乘车人数");
                int left = seatsLeft(state, run);
                if (run.schedule.restrict != 1 && info.ticketNumber > left) {
                    throw new Backend.ApiError(Backend.ERROR, "余票不足,剩余" + left + "张");
                }
            }
            money = Math.round(run.info.price * info.ticketNumber * 100) / 100.0;
            State.Order order = state.addOrder(passenger.id, COUNTRY, money);
            State.Station start = station(run.line, startId);
            State.Station end = station(run.line, endId);
            order.startAddress = start.name;
            order.endAddress = end.name;
            State.Driver driver = state.driver(run.schedule.driverId);
            if (driver != null) {
                order.driverId = driver.id;
                order.driverName = driver.driverName;
                order.driverPhone = driver.phone;
                order.driverPhoto = driver.portraitPath;
            }
            info.id = order.id;
            info.orderType = request.get("orderType") == null ? CUSTOM : request.get("orderType");
            info.runId = run.id;
            info.scheduleId = run.schedule.id;
            info.lineId = run.line.id;
            info.startStationId = startId;
            info.endStationId = endId;
            info.bookTime = boarding;
            info.passengerPhone = phone;
            info.orderRemark = request.get("orderRemark");
            info.channelAlias = request.get("orderSource");
            info.rideCode = String.format("%04d", (order.id * 7919) % 10000);
            bus.orders.add(info);
            Backend.log("bus order " + order.id + ": " + info.ticketNumber + " tickets on run " + run.id + ", " + money + " yuan");
            return order.id;
        });

        backend.route("GET", "api/v1/bus/order/get/*", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            long id = Long.parseLong(request.path.substring(request.path.lastIndexOf('/') + 1));
            State.Order order = state.order(id);
            State.BusOrderInfo info = info(bus, id);
            if (order == null || info == null || order.passengerId != passenger.id) {
                throw new Backend.ApiError(Backend.ORDER_IS_NULL, "订单不存在");
            }
            return orderJson(state, order, info);
        });

        backend.route("GET", "api/v1/order/rider/list", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            State.Order order = state.order(request.getLong("orderId"));
            State.BusOrderInfo info = info(bus, request.getLong("orderId"));
            if (order == null || info == null || order.passengerId != passenger.id) {
                throw new Backend.ApiError(Backend.ORDER_IS_NULL, "订单不存在");
            }
            JsonObject riders = new JsonObject();
            StringBuilder sorts = new StringBuilder();
            for (int sort : info.sorts) sorts.append(sorts.length() == 0 ? "" : ",").append(sort);
            riders.addProperty("sorts", sorts.toString());
            riders.addProperty("type", run(state, info.runId).info.seatType);
            riders.add("passengerRiderDetailsVos", Backend.GSON.toJsonTree(info.riders));
            return riders;
        });

        Backend.Handler seatList = backend.handler("GET", "api/v1/order/seat/list");
        backend.route("GET", "api/v1/order/seat/list", request -> {
            if (!COUNTRY.equals(request.get("type"))) return handOn(seatList, request);
            Run run = run(state, request.getLong("id"));
            if (run.schedule.model != 2) throw new Backend.ApiError(Backend.ERROR, "该班次不按座位售票");
            List<Integer> taken = seatsTaken(state, run.id);
            List<JsonObject> seats = new ArrayList<>();
            for (int sort = 1; sort <= run.schedule.seats; sort++) {
                JsonObject seat = new JsonObject();
                seat.addProperty("sort", sort);
                seat.addProperty("desc", sort == 1 ? "副驾" : ((sort - 2) / 4 + 1) + "排");
                seat.addProperty("price", run.info.price);
                seat.addProperty("sold", taken.contains(sort));
                seats.add(seat);
            }
            return seats;
        });

        // The passenger's bus orders still to be paid.
        Backend.Handler running = backend.handler("GET", "api/v1/order/running");
        backend.route("GET", "api/v1/order/running", request -> {
            if (!COUNTRY.equals(request.get("serviceType"))) return handOn(running, request);
            State.Passenger passenger = Routes.caller(state, request);
            List<JsonObject> orders = new ArrayList<>();
            for (State.BusOrderInfo info : bus.orders) {
                State.Order order = state.order(info.id);
                if (order.passengerId != passenger.id || order.cancelled || order.paid) continue;
                JsonObject row = new JsonObject();
                row.addProperty("id", order.id);
                row.addProperty("orderType", info.orderType);
                orders.add(row);
            }
            return orders;
        });

        // A bus driver is at the stop he last reported on his run, else at his line's first stop.
        Backend.Handler location = backend.handler("GET", "api/v1/public/app/driver/location");
        backend.route("GET", "api/v1/public/app/driver/location", request -> {
            State.Driver driver = state.driver(request.getLong("driverId"));
            if (driver == null || !COUNTRY.equals(request.get("serviceType"))) return handOn(location, request);
            Long runId = bus.driverRun.get(driver.id);
            State.BusLine line = runId == null ? state.busLine(driver.lineId) : run(state, runId).line;
            long at = runId == null ? line.stations.get(0).id : bus.busAt.get(runId);
            State.BusStop stop = stop(state, line.id, at);
            JsonObject loc = new JsonObject();
            loc.addProperty("driverId", driver.id);
            loc.addProperty("latitude", stop.latitude);
            loc.addProperty("longitude", stop.longitude);
            loc.addProperty("bearing", 0);
            return loc;
        });

        backend.route("POST", "admin/bus/order/*", request -> {
            String[] parts = request.path.split("/");
            long id = Long.parseLong(parts[3]);
            State.Order order = state.order(id);
            State.BusOrderInfo info = info(bus, id);
            if (order == null || info == null) throw new Backend.ApiError(Backend.ORDER_IS_NULL, "订单不存在");
            int status = Integer.parseInt(request.need("status"));
            if (order.cancelled) throw new Backend.ApiError(Backend.ERROR, "订单已取消");
            if (!order.paid) throw new Backend.ApiError(Backend.ERROR, "订单未支付");
            if (status <= order.status || (status != 6 && status != 8 && status != 10 && status != 15 && status != 20)) {
                throw new Backend.ApiError(Backend.ERROR, "订单状态不能从" + order.status + "变为" + status);
            }
            Run run = run(state, info.runId);
            long now = System.currentTimeMillis() / 1000;
            int at = index(run.line, info.startStationId);
            if (status == 6) bus.busAt.put(run.id, run.line.stations.get(Math.max(0, at - 1)).id);
            if (status == 8) bus.busAt.put(run.id, info.startStationId);
            if (status == 15) bus.busAt.put(run.id, info.endStationId);
            if (bus.busAt.containsKey(run.id)) bus.driverRun.put(order.driverId, run.id);
            if (status == 8) info.arriveTime = now;
            if (status == 15) info.finishTime = now;
            order.status = status;
            JsonObject data = new JsonObject();
            data.addProperty("orderId", order.id);
            data.addProperty("status", status);
            data.addProperty("serviceType", COUNTRY);
            JsonObject message = new JsonObject();
            message.addProperty("msg", "statusChange");
            message.add("data", data);
            backend.push(order.passengerId, message.toString());
            Backend.log("bus order " + order.id + " -> status " + status);
            return orderJson(state, order, info);
        });
    }

    private static Object handOn(Backend.Handler other, Backend.Request request) throws Backend.ApiError {
        if (other == null) throw new Backend.ApiError(Backend.ERROR, "暂不支持该业务");
        return other.handle(request);
    }

    private static JsonObject lineRow(State state, State.BusLineInfo info) {
        State.BusLine line = state.busLine(info.lineId);
        JsonObject row = new JsonObject();
        row.addProperty("id", info.lineId);
        row.addProperty("startStation", cityName(state.bus, info.startCityCode));
        row.addProperty("endStation", cityName(state.bus, info.endCityCode));
        row.addProperty("startCityCode", info.startCityCode);
        row.addProperty("endCityCode", info.endCityCode);
        row.addProperty("lineDescribe", line.startStation + "-" + line.endStation);
        return row;
    }

    private static void addCity(State.Bus bus, List<JsonObject> cities, String cityCode) {
        for (JsonObject city : cities) {
            if (city.get("cityCode").getAsString().equals(cityCode)) return;
        }
        for (State.BusCity city : bus.cities) {
            if (!city.cityCode.equals(cityCode)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", cities.size() + 1);
            row.addProperty("stationName", city.name);
            row.addProperty("cityCode", city.cityCode);
            row.addProperty("firstLetter", city.firstLetter);
            cities.add(row);
        }
    }

    private static String cityName(State.Bus bus, String cityCode) {
        for (State.BusCity city : bus.cities) {
            if (city.cityCode.equals(cityCode)) return city.name;
        }
        return cityCode;
    }

    private static State.BusStop firstStop(State.BusLineInfo info, String cityCode) {
        for (State.BusStop stop : info.stops) if (stop.cityCode.equals(cityCode)) return stop;
        return info.stops.get(0);
    }

    private static State.BusStop lastStop(State.BusLineInfo info, String cityCode) {
        State.BusStop last = info.stops.get(info.stops.size() - 1);
        for (State.BusStop stop : info.stops) if (stop.cityCode.equals(cityCode)) last = stop;
        return last;
    }

    static State.BusLineInfo lineInfo(State state, long lineId) throws Backend.ApiError {
        for (State.BusLineInfo info : state.bus.lines) if (info.lineId == lineId) return info;
        throw new Backend.ApiError(Backend.ERROR, "线路不存在");
    }

    private static State.BusStop stop(State state, long lineId, long stationId) throws Backend.ApiError {
        for (State.BusStop stop : lineInfo(state, lineId).stops) if (stop.id == stationId) return stop;
        throw new Backend.ApiError(Backend.ERROR, "站点不存在");
    }

    private static State.Station station(State.BusLine line, long id) {
        return line.stations.get(index(line, id));
    }

    private static int index(State.BusLine line, long stationId) {
        for (int i = 0; i < line.stations.size(); i++) if (line.stations.get(i).id == stationId) return i;
        return -1;
    }

    /** Minutes from the line's first stop to the given one. */
    private static int minutesTo(State state, State.BusLine line, long stationId) throws Backend.ApiError {
        int minutes = 0;
        for (State.BusStop stop : lineInfo(state, line.id).stops) {
            minutes += stop.minutes;
            if (stop.id == stationId) break;
        }
        return minutes;
    }

    private static LocalDate day(String text) throws Backend.ApiError {
        try {
            return LocalDate.parse(text, DAY);
        } catch (RuntimeException e) {
            throw new Backend.ApiError(1003, "日期格式有误");
        }
    }

    private static long seconds(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static Run run(State state, State.BusSchedule schedule, LocalDate day) throws Backend.ApiError {
        Run run = new Run();
        run.schedule = schedule;
        run.line = state.busLine(schedule.lineId);
        run.info = lineInfo(state, schedule.lineId);
        run.departure = day.atTime(LocalTime.parse(schedule.hour));
        run.id = schedule.id * DAY_FACTOR + Long.parseLong(day.format(ID_DAY));
        return run;
    }

    /** The run a run id names; a bare schedule id names the schedule's next departure. */
    static Run run(State state, long id) throws Backend.ApiError {
        long scheduleId = id >= DAY_FACTOR ? id / DAY_FACTOR : id;
        for (State.BusSchedule schedule : state.busSchedules) {
            if (schedule.id != scheduleId) continue;
            LocalDate day;
            if (id >= DAY_FACTOR) {
                day = LocalDate.parse(String.valueOf(id % DAY_FACTOR), ID_DAY);
            } else {
                LocalDateTime now = LocalDateTime.now();
                day = now.toLocalTime().isAfter(LocalTime.parse(schedule.hour)) ? now.toLocalDate().plusDays(1) : now.toLocalDate();
            }
            return run(state, schedule, day);
        }
        throw new Backend.ApiError(Backend.ERROR, "班次不存在");
    }

    private static List<Integer> seatsTaken(State state, long runId) {
        List<Integer> taken = new ArrayList<>();
        for (State.BusOrderInfo info : state.bus.orders) {
            if (info.runId == runId && !state.order(info.id).cancelled) taken.addAll(info.sorts);
        }
        return taken;
    }

    /** Seats left on a run: the schedule's seats less those the seed counts sold and the orders'. */
    private static int seatsLeft(State state, Run run) {
        int left = run.schedule.seats - run.schedule.sold;
        for (State.BusOrderInfo info : state.bus.orders) {
            if (info.runId == run.id && !state.order(info.id).cancelled) left -= info.ticketNumber;
        }
        return Math.max(0, left);
    }

    /** A run as the run lists show it, for the trip from startId to endId. */
    private static JsonObject runRow(State state, Run run, long startId, long endId) throws Backend.ApiError {
        long time = seconds(run.departure);
        int toStart = minutesTo(state, run.line, startId);
        JsonObject row = new JsonObject();
        row.addProperty("id", run.id);
        row.addProperty("lineId", run.line.id);
        row.addProperty("lineName", run.info.shortName);
        row.addProperty("startId", startId);
        row.addProperty("endId", endId);
        row.addProperty("time", time);
        row.addProperty("departureTime", time + toStart * 60L);
        row.addProperty("arriveTime", time + minutesTo(state, run.line, endId) * 60L);
        row.addProperty("waitTime", toStart);
        row.addProperty("stopSaleMinute", run.info.stopSaleMinute);
        row.addProperty("ticket", run.info.price);
        row.addProperty("price", run.info.price);
        row.addProperty("markingTicket", 2);
        row.addProperty("seats", run.schedule.model == 2
                ? run.schedule.seats - seatsTaken(state, run.id).size() : seatsLeft(state, run));
        row.addProperty("seatType", run.info.seatType);
        row.addProperty("model", run.schedule.model);
        row.addProperty("restrict", run.schedule.restrict);
        row.addProperty("status", 1);
        State.BusStop start = stop(state, run.line.id, startId);
        State.BusStop end = stop(state, run.line.id, endId);
        row.addProperty("startLat", start.latitude);
        row.addProperty("startLng", start.longitude);
        row.addProperty("endLat", end.latitude);
        row.addProperty("endLng", end.longitude);
        return row;
    }

    private static JsonObject lineDetail(State state, State.BusLine line, long firstHour) throws Backend.ApiError {
        JsonObject detail = new JsonObject();
        detail.addProperty("currentStationId", -1);
        detail.addProperty("currentStationStatus", 0);
        detail.addProperty("firstHour", firstHour);
        JsonArray stations = new JsonArray();
        for (State.Station station : line.stations) {
            State.BusStop stop = stop(state, line.id, station.id);
            JsonObject row = new JsonObject();
            row.addProperty("id", station.id);
            row.addProperty("name", station.name);
            row.addProperty("describe", station.describe);
            row.addProperty("time", stop.minutes);
            row.addProperty("latitude", stop.latitude);
            row.addProperty("longitude", stop.longitude);
            stations.add(row);
        }
        detail.add("stations", stations);
        return detail;
    }

    private static State.BusOrderInfo info(State.Bus bus, long id) {
        for (State.BusOrderInfo info : bus.orders) if (info.id == id) return info;
        return null;
    }

    private static JsonObject orderJson(State state, State.Order order, State.BusOrderInfo info) throws Backend.ApiError {
        Run run = run(state, info.runId);
        State.BusStop start = stop(state, info.lineId, info.startStationId);
        State.BusStop end = stop(state, info.lineId, info.endStationId);
        State.Company company = state.company(1);
        JsonObject json = new JsonObject();
        json.addProperty("orderId", order.id);
        json.addProperty("orderId2", order.id);
        json.addProperty("orderNo", String.format("BUS%08d", order.id));
        json.addProperty("serviceType", COUNTRY);
        json.addProperty("orderType", info.orderType);
        json.addProperty("status", order.status);
        json.addProperty("isCancelButton", !order.cancelled && order.status <= 6 ? 1 : 0);
        json.addProperty("channelAlias", info.channelAlias);
        json.addProperty("lineId", info.lineId);
        json.addProperty("scheduleId", info.runId);
        json.addProperty("startStationId", info.startStationId);
        json.addProperty("endStationId", info.endStationId);
        json.addProperty("startStationName", run.line.startStation);
        json.addProperty("endStationName", run.line.endStation);
        json.addProperty("startAddress", order.startAddress);
        json.addProperty("endAddress", order.endAddress);
        JsonArray addresses = new JsonArray();
        for (State.BusStop stop : new State.BusStop[]{start, end}) {
            JsonObject address = new JsonObject();
            address.addProperty("address", stop.address);
            addresses.add(address);
        }
        json.add("orderAddressVos", addresses);
        json.addProperty("startLat", start.latitude);
        json.addProperty("startLng", start.longitude);
        json.addProperty("endLat", end.latitude);
        json.addProperty("endLng", end.longitude);
        json.addProperty("bookTime", info.bookTime);
        json.addProperty("arriveTime", info.arriveTime);
        json.addProperty("finishTime", info.finishTime);
        json.addProperty("created", order.created / 1000);
        json.addProperty("payMinute", state.bus.payMinute);
        json.addProperty("waitMinute", state.bus.waitMinute);
        json.addProperty("money", order.money);
        json.addProperty("refundMoney", order.refundMoney);
        json.addProperty("passengerPhone", info.passengerPhone);
        json.addProperty("orderRemark", info.orderRemark);
        json.addProperty("ticketNumber", info.ticketNumber);
        StringBuilder sorts = new StringBuilder();
        for (int sort : info.sorts) sorts.append(sorts.length() == 0 ? "" : ",").append(sort);
        json.addProperty("sorts", sorts.toString());
        json.addProperty("rideCode", info.rideCode);
        json.addProperty("companyId", company == null ? 0 : company.id);
        json.addProperty("companyPhone", company == null ? "" : company.telephone);
        State.Driver driver = state.driver(order.driverId);
        if (driver != null) {
            json.addProperty("driverId", driver.id);
            json.addProperty("driverNickName", driver.driverName);
            json.addProperty("driverPhone", driver.phone);
            json.addProperty("driverPhoto", driver.portraitPath);
            json.addProperty("driverStar", 5);
            json.addProperty("vehicleNo", "皖A" + String.format("%05d", driver.id * 131));
            json.addProperty("brand", "宇通");
            json.addProperty("model", "客车");
            json.addProperty("vehicleColor", "白色");
        }
        return json;
    }
}
