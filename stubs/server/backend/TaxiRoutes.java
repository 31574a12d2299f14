package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/*
 * Part of the backend stand-in: the taxi. Free taxis near a point, creating an order (kept as a
 * shared State.Order of service type "taxi", its route and booking beside it in State.taxi), the
 * order by id, the passenger's running taxi orders and where the driver is. Cancel and rating go
 * through FollowRoutes. The driver's side comes from the admin path
 * admin/taxi/order/<id>/status (status=10|15 accept, 20 arrive, 25 start, 30 at the end, 35
 * finish, 45 cancel), which moves the order on and pushes "statusChange" to the passenger.
 */
class TaxiRoutes {

    static void register(Backend backend) {
        State state = backend.state;
        State.Taxi taxi = state.taxi;

        backend.route("GET", "api/v1/taxi/driver/near", request -> {
            double lat = request.getDouble("lat");
            double lng = request.getDouble("lng");
            long companyId = request.headerLong("companyid");
            JsonArray list = new JsonArray();
            for (State.CarDriver driver : taxi.drivers) {
                if (driver.companyId != companyId || busy(state, driver.id)) continue;
                if (ZhuancheRoutes.metres(lat, lng, driver.lat, driver.lng) > taxi.nearRadius) continue;
                list.add(ZhuancheRoutes.near(driver));
            }
            return list;
        });

        backend.route("POST", "api/v1/taxi/order/create", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            long companyId = request.getLong("companyId");
            State.Company company = state.company(companyId);
            boolean served = false;
            if (company != null) {
                for (State.Business business : company.businesses) served |= "taxi".equals(business.value);
            }
            if (!served) throw new Backend.ApiError(Backend.UNOPENED_BUSINESS, "当前城市暂未开通出租车业务");
            List<Map<String, Object>> addresses = Backend.GSON.fromJson(request.need("orderAddress"),
                    new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
            if (address(addresses, 1) == null || address(addresses, 3) == null) {
                throw new Backend.ApiError(Backend.ERROR, "请选择起点和终点");
            }
            State.Order order = state.addOrder(passenger.id, "taxi", 0);
            order.startAddress = (String) address(addresses, 1).get("address");
            order.endAddress = (String) address(addresses, 3).get("address");
            State.TaxiTrip trip = new State.TaxiTrip();
            trip.orderNo = "TX" + (100000 + order.id);
            trip.companyId = companyId;
            trip.bookTime = System.currentTimeMillis() / 1000;
            trip.passengerName = request.get("passengerName");
            trip.passengerPhone = request.get("passengerPhone");
            trip.orderAddressVos = addresses;
            taxi.trips.put(order.id, trip);
            Backend.log("taxi order " + order.id + " created: " + address(addresses, 1).get("address")
                    + " -> " + address(addresses, 3).get("address"));
            return orderJson(state, order);
        });

        backend.route("GET", "api/v1/taxi/order/get/*", request ->
                orderJson(state, own(state, request, Long.parseLong(request.path.substring(request.path.lastIndexOf('/') + 1)))));

        backend.route("GET", "api/v1/taxi/order/running", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            JsonArray list = new JsonArray();
            for (State.Order order : state.orders) {
                if (order.passengerId != passenger.id || !"taxi".equals(order.serviceType)) continue;
                if (order.cancelled || order.status >= 40) continue;
                list.add(orderJson(state, order));
            }
            return list;
        });

        backend.route("GET", "api/v1/taxi/driver/location", request -> {
            State.Order order = own(state, request, request.getLong("orderId"));
            State.CarDriver driver = driver(taxi, request.getLong("driverId"));
            if (driver == null || order.driverId != driver.id) throw new Backend.ApiError(Backend.ERROR, "司机不存在");
            JsonObject loc = new JsonObject();
            loc.addProperty("driverId", driver.id);
            loc.addProperty("latitude", driver.lat);
            loc.addProperty("longitude", driver.lng);
            loc.addProperty("bearing", driver.bearing);
            return loc;
        });

        // The driver's side, played by a tester: POST admin/taxi/order/<id>/status with status.
        backend.route("POST", "admin/taxi/order/*", request -> {
            String[] parts = request.path.split("/");
            State.Order order = state.order(Long.parseLong(parts[3]));
            if (order == null || !"taxi".equals(order.serviceType)) throw new Backend.ApiError(Backend.ORDER_IS_NULL, "订单不存在");
            move(state, order, Integer.parseInt(request.need("status")));
            JsonObject data = new JsonObject();
            data.addProperty("orderId", order.id);
            data.addProperty("status", order.status);
            data.addProperty("serviceType", "taxi");
            JsonObject message = new JsonObject();
            message.addProperty("msg", "statusChange");
            message.add("data", data);
            backend.push(order.passengerId, message.toString());
            Backend.log("taxi order " + order.id + " -> status " + order.status);
            return orderJson(state, order);
        });
    }

    /** Moves an order on as its driver would: forward only, and never a cancelled one. */
    static void move(State state, State.Order order, int status) throws Backend.ApiError {
        State.TaxiTrip trip = state.taxi.trips.get(order.id);
        if (order.cancelled) throw new Backend.ApiError(Backend.ERROR, "订单已取消");
        if (status != 10 && status != 15 && status != 20 && status != 25 && status != 30 && status != 35 && status != 45) {
            throw new Backend.ApiError(Backend.ERROR, "未知的订单状态");
        }
        if (status <= order.status) throw new Backend.ApiError(Backend.ERROR, "订单状态不能回退");
        if (status == 45) {
            order.cancelled = true;
            order.status = status;
            return;
        }
        if (order.driverId == 0) {
            if (status > 15) throw new Backend.ApiError(Backend.ERROR, "订单尚未被接单");
            Map<String, Object> start = address(trip.orderAddressVos, 1);
            State.CarDriver nearest = null;
            for (State.CarDriver driver : state.taxi.drivers) {
                if (driver.companyId != trip.companyId || busy(state, driver.id)) continue;
                if (nearest == null || ZhuancheRoutes.metres(lat(start), lng(start), driver.lat, driver.lng)
                        < ZhuancheRoutes.metres(lat(start), lng(start), nearest.lat, nearest.lng)) nearest = driver;
            }
            if (nearest == null) throw new Backend.ApiError(Backend.ERROR, "附近暂无空闲车辆");
            order.driverId = nearest.id;
            order.driverName = nearest.name;
            order.driverPhone = nearest.phone;
            order.driverPhoto = nearest.photo;
        }
        State.CarDriver driver = driver(state.taxi, order.driverId);
        if (status == 20 || status == 25) {
            Map<String, Object> start = address(trip.orderAddressVos, 1);
            driver.lat = lat(start);
            driver.lng = lng(start);
        } else if (status >= 30) {
            Map<String, Object> end = address(trip.orderAddressVos, 3);
            driver.lat = lat(end);
            driver.lng = lng(end);
        }
        order.status = status;
    }

    /** A driver is busy from accepting an order until it ends (35) or is cancelled. */
    private static boolean busy(State state, long driverId) {
        for (State.Order order : state.orders) {
            if ("taxi".equals(order.serviceType) && order.driverId == driverId && !order.cancelled
                    && order.status >= 10 && order.status < 35) return true;
        }
        return false;
    }

    /** The caller's own taxi order. */
    private static State.Order own(State state, Backend.Request request, long id) throws Backend.ApiError {
        State.Passenger passenger = Routes.caller(state, request);
        State.Order order = state.order(id);
        if (order == null || order.passengerId != passenger.id || !"taxi".equals(order.serviceType)) {
            throw new Backend.ApiError(Backend.ORDER_IS_NULL, "订单不存在");
        }
        return order;
    }

    static JsonObject orderJson(State state, State.Order order) {
        State.TaxiTrip trip = state.taxi.trips.get(order.id);
        JsonObject o = new JsonObject();
        o.addProperty("orderId", order.id);
        o.addProperty("orderNo", trip.orderNo);
        o.addProperty("status", order.status);
        o.addProperty("serviceType", "taxi");
        State.Company company = state.company(trip.companyId);
        o.addProperty("companyPhone", company == null ? "" : company.telephone);
        o.addProperty("bookTime", trip.bookTime);
        o.addProperty("driverId", order.driverId);
        ZhuancheRoutes.putDriver(o, driver(state.taxi, order.driverId));
        o.add("orderAddressVos", Backend.GSON.toJsonTree(trip.orderAddressVos));
        return o;
    }

    private static State.CarDriver driver(State.Taxi taxi, long id) {
        for (State.CarDriver driver : taxi.drivers) if (driver.id == id) return driver;
        return null;
    }

    private static Map<String, Object> address(List<Map<String, Object>> addresses, int type) {
        for (Map<String, Object> address : addresses) {
            Object t = address.get("type");
            if (t instanceof Number && ((Number) t).intValue() == type) return address;
        }
        return null;
    }

    private static double lat(Map<String, Object> address) {
        Object v = address.get("latitude");
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    private static double lng(Map<String, Object> address) {
        Object v = address.get("longitude");
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }
}
