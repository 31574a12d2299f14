package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
 * Part of the backend stand-in: the region switch. The cities with their areas come from the
 * companies' areas; a passenger's common areas are the areas the app looked his company up in
 * (latest first); a token is exchanged for one of the chosen company.
 */
class RegionRoutes {

    static void register(Backend backend) {
        State state = backend.state;

        backend.route("GET", "api/v1/public/app/region/list", request -> {
            Map<String, JsonObject> cities = new LinkedHashMap<>();
            for (State.Company company : state.companies) {
                for (State.Area area : company.areas) {
                    JsonObject city = cities.computeIfAbsent(area.city, name -> {
                        JsonObject item = new JsonObject();
                        item.addProperty("city", name);
                        item.addProperty("cityCode", area.cityCode);
                        item.addProperty("cityFirstPinyin", state.cityLetters.getOrDefault(name, "#"));
                        item.add("simpleCompanyAreaVoList", new JsonArray());
                        return item;
                    });
                    JsonObject item = new JsonObject();
                    item.addProperty("companyId", company.id);
                    item.addProperty("adCode", area.adCode);
                    item.addProperty("area", area.area);
                    city.getAsJsonArray("simpleCompanyAreaVoList").add(item);
                }
            }
            return new ArrayList<>(cities.values());
        });

        backend.route("GET", "api/v1/passenger/region/common", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            if (request.getLong("passengerId") != passenger.id) throw new Backend.ApiError(Backend.ERROR, "乘客不存在");
            List<JsonObject> areas = new ArrayList<>();
            for (String adCode : passenger.pastAreas) {
                State.Company company = state.companyOf(adCode);
                if (company == null) continue;
                for (State.Area area : company.areas) {
                    if (!area.adCode.equals(adCode)) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("companyId", company.id);
                    item.addProperty("adCode", area.adCode);
                    item.addProperty("area", area.area);
                    item.addProperty("city", area.city);
                    item.addProperty("cityCode", area.cityCode);
                    areas.add(item);
                }
            }
            return areas;
        });

        backend.route("POST", "api/v1/passenger/token/refresh", request -> {
            State.Passenger passenger = state.passengerByToken(request.need("token"));
            if (passenger == null) throw new Backend.ApiError(Backend.TOKEN_INVALID, "登录已失效,请重新登录");
            State.Company company = state.company(request.getLong("companyId"));
            if (company == null) throw new Backend.ApiError(Backend.UNOPENED_BUSINESS, "该区域暂未开通业务");
            passenger.token = UUID.randomUUID().toString().replace("-", "");
            Backend.log("token of passenger " + passenger.id + " refreshed for company " + company.id);
            JsonObject token = new JsonObject();
            token.addProperty("token", passenger.token);
            return token;
        });
    }

    /** The launch lookup of a logged-in passenger: the area he is in joins his common areas. */
    static void visited(State state, Backend.Request request, String adCode) {
        State.Passenger passenger = state.passengerByToken(request.header("token"));
        if (passenger == null || adCode == null) return;
        passenger.pastAreas.remove(adCode);
        passenger.pastAreas.add(0, adCode);
    }
}
