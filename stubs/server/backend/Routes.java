package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;

import javax.imageio.ImageIO;

/*
 * Part of the backend stand-in: the paths the app calls, each answered from the state.
 */
class Routes {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend backend) {
        State state = backend.state;

        backend.route("GET", "api/v1/public/app/company/getByAdcode", request -> {
            State.Company company = state.companyOf(request.need("adCode"));
            if (company == null) throw new Backend.ApiError(Backend.UNOPENED_BUSINESS, "该区域暂未开通业务");
            RegionRoutes.visited(state, request, request.get("adCode"));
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
            config.addProperty("clientId", "passenger-" + caller(state, request).id);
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
            List<JsonObject> adverts = new ArrayList<>();
            for (State.Advert advert : company == null ? new ArrayList<State.Advert>() : company.adverts) {
                // the links lead to this backend's pages
                JsonObject copy = Backend.GSON.toJsonTree(advert).getAsJsonObject();
                copy.addProperty("urlAddress", backend.url() + advert.urlAddress);
                adverts.add(copy);
            }
            return adverts;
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

        backend.route("GET", "api/v1/system/captcha/code/*", request -> {
            String randomStr = request.path.substring("api/v1/system/captcha/code/".length());
            String code = "";
            for (int i = 0; i < 4; i++) code += "ABCDEFGHJKMNPQRSTUVWXY3456789".charAt(RANDOM.nextInt(29));
            state.captchas.put(randomStr, code);
            Backend.log("captcha " + randomStr + ": " + code);
            return png(code);
        });

        backend.route("POST", "api/v1/system/sms/send", request -> {
            String code = state.captchas.remove(request.need("randomStr"));
            if (code == null || !code.equalsIgnoreCase(request.need("imgCode"))) {
                throw new Backend.ApiError(Backend.ERROR, "图形验证码错误");
            }
            String phone = request.need("phone");
            String sms = String.format("%06d", RANDOM.nextInt(1_000_000));
            state.smsCodes.put(phone, sms);
            Backend.log("sms " + phone + ": " + sms);
            return null;
        });

        backend.route("GET", "api/v1/public/passenger/isLogin", request -> {
            State.Passenger passenger = state.passengerOf(request.need("phone"));
            return passenger != null && passenger.token != null;
        });

        backend.route("POST", "api/v1/public/passenger/login", request -> {
            String phone = request.need("phone");
            if (!request.need("smsCode").equals(state.smsCodes.get(phone))) {
                throw new Backend.ApiError(Backend.ERROR, "短信验证码错误");
            }
            state.smsCodes.remove(phone);
            return state.login(phone);
        });

        backend.route("GET", "api/v1/public/app/payType", request -> state.payType);

        // The H5 site: one page that shows the article named in its address's fragment
        // ("#/protocol?articleName=…"), which the browser keeps to itself.
        backend.route("GET", "h5/*", request -> new Backend.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body><h3 id=\"t\"></h3><p id=\"c\"></p>"
                + "<script>var a=" + Backend.GSON.toJson(state.articles) + ";"
                + "var m=/articleName=([^&]*)/.exec(location.hash),x=a[m?decodeURIComponent(m[1]):\"\"]||{title:\"文章不存在\",content:\"\"};"
                + "document.getElementById(\"t\").textContent=x.title;document.getElementById(\"c\").textContent=x.content;"
                + "</script></body></html>"));
        ZhuancheRoutes.register(backend);

        RegionRoutes.register(backend);
        HomeRoutes.register(backend);
        PersonalRoutes.register(backend);
        WalletRoutes.register(backend);
        InvoiceRoutes.register(backend);
        PersonalExtraRoutes.register(backend);
        SecurityRoutes.register(backend);
        FollowRoutes.register(backend);
        BusRoutes.register(backend);
        CitylineRoutes.register(backend);
        TaxiRoutes.register(backend);
    }

    /** The logged-in passenger who calls; a request without a valid token is refused. */
    static State.Passenger caller(State state, Backend.Request request) throws Backend.ApiError {
        State.Passenger passenger = state.passengerByToken(request.header("token"));
        if (passenger == null) throw new Backend.ApiError(Backend.TOKEN_INVALID, "登录已失效,请重新登录");
        return passenger;
    }

    /** The captcha image: its code in dark letters on a light ground, with a few lines across. */
    private static byte[] png(String code) {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, 120, 40);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), 10 + i * 26, 30 + RANDOM.nextInt(5));
        }
        for (int i = 0; i < 4; i++) g.drawLine(0, RANDOM.nextInt(40), 120, RANDOM.nextInt(40));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
