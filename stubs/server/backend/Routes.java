package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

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
    }
}
