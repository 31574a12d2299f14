package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/*
 * Part of the backend stand-in: invoices, for a passenger's paid orders not yet invoiced.
 */
class InvoiceRoutes {

    private static final Pattern EMAIL = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

    static void register(Backend backend) {
        State state = backend.state;

        backend.route("GET", "api/v1/passenger/invoice/orders", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            String serviceType = request.need("serviceType");
            List<JsonObject> orders = new ArrayList<>();
            for (State.Order order : state.orders) {
                if (order.passengerId != passenger.id || !order.paid || order.cancelled
                        || state.invoiced(order.id) || !serviceType.equals(order.serviceType)) continue;
                JsonObject json = new JsonObject();
                json.addProperty("id", order.id);
                json.addProperty("realPay", order.money);
                json.addProperty("created", order.created / 1000);
                json.add("startSite", site(order.startAddress));
                json.add("endSite", site(order.endAddress));
                orders.add(0, json);
            }
            return WalletRoutes.page(orders, request);
        });

        // An application for the named orders: each the caller's, paid and not yet invoiced; the
        // invoice is for their sum, and they leave the list of invoiceable orders.
        backend.route("POST", "api/v1/passenger/invoice/save", request -> {
            State.Passenger passenger = WalletRoutes.own(state, request, request.getLong("passengerId"));
            State.Invoice invoice = new State.Invoice();
            invoice.billKind = (int) request.getLong("billKind");
            invoice.invoiceTitle = request.need("invoiceTitle");
            invoice.taxpayerNum = request.get("taxpayerNum");
            if (invoice.billKind == 1 && (invoice.taxpayerNum == null || invoice.taxpayerNum.isEmpty())) {
                throw new Backend.ApiError(Backend.ERROR, "企业发票须填写税号");
            }
            invoice.email = request.need("email");
            if (!EMAIL.matcher(invoice.email).matches()) throw new Backend.ApiError(Backend.ERROR, "电子邮箱格式错误");
            List<State.Order> orders = new ArrayList<>();
            for (String id : request.need("orderIds").split(",")) {
                State.Order order = state.order(Long.parseLong(id.trim()));
                if (order == null || order.passengerId != passenger.id || !order.paid || order.cancelled
                        || state.invoiced(order.id) || orders.contains(order)) {
                    throw new Backend.ApiError(Backend.ERROR, "订单" + id + "不可开票");
                }
                orders.add(order);
            }
            invoice.id = state.invoices.size() + 1;
            invoice.passengerId = passenger.id;
            invoice.contacter = request.get("contacter");
            invoice.idCard = request.get("idCard");
            invoice.contactPhone = request.get("contactPhone");
            invoice.registerAddress = request.get("registerAddress");
            invoice.account = request.get("account");
            invoice.accountBank = request.get("accountBank");
            invoice.remark = request.get("remark");
            for (State.Order order : orders) {
                invoice.orderIds.add(order.id);
                invoice.invoiceFee += order.money;
            }
            invoice.created = System.currentTimeMillis() / 1000;
            invoice.status = 1;
            state.invoices.add(invoice);
            Backend.log("invoice " + invoice.id + " of passenger " + passenger.id + ": " + invoice.invoiceFee
                    + " for orders " + invoice.orderIds + " to " + invoice.email);
            return null;
        });

        backend.route("GET", "api/v1/passenger/invoice/record", request -> {
            State.Passenger passenger = Routes.caller(state, request);
            List<JsonObject> records = new ArrayList<>();
            for (State.Invoice invoice : state.invoices) {
                if (invoice.passengerId != passenger.id) continue;
                JsonObject json = new JsonObject();
                json.addProperty("invoiceFee", invoice.invoiceFee);
                json.addProperty("created", invoice.created);
                json.addProperty("remark", invoice.remark);
                json.addProperty("status", invoice.status);
                records.add(0, json);
            }
            return WalletRoutes.page(records, request);
        });
    }

    private static JsonObject site(String address) {
        JsonObject site = new JsonObject();
        site.addProperty("address", address == null ? "" : address);
        return site;
    }
}
