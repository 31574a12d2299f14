package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;

/*
 * Part of the backend stand-in: the paths the app calls, each answered from the state.
 */
class Routes {

    static void register(Backend backend) {
        State state = backend.state;

        backend.route("GET", "api/v1/public/app/company/getByAdcode", request -> {
            State.Company company = state.companyOf(request.need("adCode"));
            if (company == null) throw new Backend.ApiError(Backend.UNOPENED_BUSINESS, "该区域暂未开通业务");
            JsonObject info = new JsonObject();
            info.addProperty("id", company.id);
            info.addProperty("companyName", company.companyName);
            info.addProperty("telephone", company.telephone);
            info.addProperty("adCode", request.get("adCode"));
            info.addProperty("cityCode", request.get("cityCode"));
            return info;
        });

        backend.route("GET", "api/v1/public/app/modeType", request -> state.modeType);

        backend.route("GET", "api/v1/public/app/version/latest", request -> state.version);

        backend.route("GET", "api/v1/public/app/mqtt/config", request -> {
            JsonObject config = new JsonObject();
            config.addProperty("userName", "passenger");
            config.addProperty("password", "");
            config.addProperty("broker", "127.0.0.1");
            config.addProperty("portTcp", String.valueOf(backend.broker.port));
            config.addProperty("topic", "/trip/passenger/" + state.appKey);
            config.addProperty("connectionsUrl", backend.url() + "api/v1/mqtt/connections/");
            config.addProperty("clientId", "passenger-" + request.headerLong("passengerid"));
            return config;
        });

        // The broker's own listing of a client's connections: code 0 is success here.
        backend.route("GET", "api/v1/mqtt/connections/*", request -> {
            String clientId = request.path.substring("api/v1/mqtt/connections/".length());
            List<JsonObject> connections = new ArrayList<>();
            for (String id : backend.broker.clients()) {
                if (id.equals(clientId)) {
                    JsonObject connection = new JsonObject();
                    connection.addProperty("clientid", id);
                    connections.add(connection);
                }
            }
            throw new Backend.Reply(0, connections);
        });

        backend.route("GET", "api/v1/public/app/business/list", request -> {
            State.Company company = state.company(request.headerLong("companyid"));
            return company == null ? new ArrayList<>() : company.businesses;
        });

        backend.route("GET", "api/v1/public/app/advertisement/list", request -> {
            State.Company company = state.company(request.headerLong("companyid"));
            return company == null ? new ArrayList<>() : company.adverts;
        });

        backend.route("POST", "api/v1/bus/driver/code/updateTime", request -> {
            State.Driver driver = state.driver(Long.parseLong(request.need("driverId")));
            if (driver == null) throw new Backend.ApiError(Backend.ERROR, "无效的司机二维码");
            driver.codeTime = System.currentTimeMillis();
            return driver.codeTime;
        });

        // The driver's current run: the stop where he waits, the run that leaves next and the
        // stops from his one to the end of the line, seats left counted from the run's sales.
        backend.route("GET", "api/v1/bus/scan/driver", request -> {
            State.Driver driver = state.driver(Long.parseLong(request.need("driverId")));
            if (driver == null) throw new Backend.ApiError(Backend.ERROR, "无效的司机二维码");
            State.BusLine line = state.busLine(driver.lineId);
            LocalDateTime now = LocalDateTime.now();
            State.BusSchedule run = line == null ? null : state.nextRun(driver, now);
            if (run == null) throw new Backend.ApiError(Backend.ERROR, "该司机暂无班次");
            LocalDateTime departure = now.toLocalDate().atTime(LocalTime.parse(run.hour));
            if (departure.isBefore(now)) departure = departure.plusDays(1);

            JsonObject pojo = new JsonObject();
            pojo.addProperty("driverName", driver.driverName);
            pojo.addProperty("portraitPath", driver.portraitPath);
            pojo.addProperty("isRest", driver.resting ? 1 : 0);
            pojo.addProperty("onStationId", driver.onStationId);
            JsonArray stations = new JsonArray();
            for (State.Station station : line.stations) {
                if (station.id == driver.onStationId) pojo.addProperty("onStationName", station.name);
                if (pojo.has("onStationName")) stations.add(Backend.GSON.toJsonTree(station));
            }
            pojo.add("stationVos", stations);
            JsonObject schedule = new JsonObject();
            schedule.addProperty("id", run.id);
            schedule.addProperty("lineId", run.lineId);
            schedule.addProperty("model", run.model);
            schedule.addProperty("restrict", run.restrict);
            schedule.addProperty("seats", run.seats - run.sold);
            schedule.addProperty("hour", run.hour);
            schedule.addProperty("time", departure.atZone(ZoneId.systemDefault()).toEpochSecond());
            pojo.add("scheduleVo", schedule);
            JsonObject lineVo = new JsonObject();
            lineVo.addProperty("restrict", line.restrict);
            lineVo.addProperty("startStation", line.startStation);
            lineVo.addProperty("endStation", line.endStation);
            pojo.add("lineVo", lineVo);
            return new Backend.Flat(pojo);
        });
    }
}
