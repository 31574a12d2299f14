package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/*
 * Part of the backend stand-in: the personal centre's paths (profile, upload, logout, notices
 * count, the passenger's orders of every business) and the picture storage host the app uploads
 * the avatar to (by default this backend's root), which also serves each picture the seed names
 * (business icons, adverts, cars, drivers) as a placeholder: one square of a colour of its own.
 */
class PersonalRoutes {

    static void register(Backend backend) {
        State state = backend.state;

        // ---- profile ----

        backend.route("GET", "api/v1/passenger/get/*", request -> {
            State.Passenger caller = Routes.caller(state, request);
            long id = Long.parseLong(request.path.substring("api/v1/passenger/get/".length()));
            if (id != caller.id) throw new Backend.ApiError(Backend.ERROR, "无权查看该乘客");
            return profile(state, request, caller);
        });

        // An edit names the version it was made on; an edit on an older version is refused.
        backend.route("POST", "api/v1/passenger/update", request -> {
            State.Passenger caller = Routes.caller(state, request);
            if (Long.parseLong(request.need("id")) != caller.id) throw new Backend.ApiError(Backend.ERROR, "无权修改该乘客");
            if (Integer.parseInt(request.need("version")) != caller.version) {
                throw new Backend.ApiError(Backend.ERROR, "资料已被修改,请刷新后重试");
            }
            if (request.get("name") != null) caller.name = request.need("name");
            if (request.get("sex") != null) caller.sex = Integer.parseInt(request.need("sex"));
            if (request.get("avatar") != null) caller.avatar = request.need("avatar");
            if (request.get("urgentName") != null) caller.urgentName = request.get("urgentName");
            if (request.get("urgentPhone") != null) caller.urgentPhone = request.get("urgentPhone");
            caller.version++;
            Backend.log("passenger " + caller.id + " updated to version " + caller.version);
            return null;
        });

        backend.route("GET", "api/v1/passenger/upload/token", request -> {
            State.Passenger caller = Routes.caller(state, request);
            String token = UUID.randomUUID().toString().replace("-", "");
            state.uploadTokens.put(token, caller.id);
            JsonObject reply = new JsonObject();
            reply.addProperty("qiniuyun", token);
            return new Backend.Flat(reply);
        });

        // The storage host: a multipart form with the upload token and the file, whose name is
        // its key. It keeps the file and answers its hash (SHA-1, as the storage's etag of a
        // small file) and key; the images path serves it back.
        backend.route("POST", "", request -> {
            Map<String, Part> parts = multipart(request);
            Part token = parts.get("token");
            if (token == null || !state.uploadTokens.containsKey(token.text())) {
                throw new Backend.ApiError(Backend.ERROR, "上传凭证无效");
            }
            Part file = parts.get("file");
            if (file == null || file.data.length == 0) throw new Backend.ApiError(Backend.ERROR, "缺少文件");
            String hash = etag(file.data);
            String key = file.filename != null && !file.filename.isEmpty() ? file.filename : hash;
            state.uploads.put(key, file.data);
            Backend.log("upload " + key + " (" + file.data.length + " bytes) " + hash);
            JsonObject reply = new JsonObject();
            reply.addProperty("hash", hash);
            reply.addProperty("key", key);
            return new Backend.Flat(reply);
        });

        List<String> seedPictures = pictures(JsonParser.parseReader(Backend.resource("seed.json")), new ArrayList<>());
        backend.route("GET", "images/*", request -> {
            String key = request.path.substring("images/".length());
            byte[] data = state.uploads.get(key);
            int picture = seedPictures.indexOf(key);
            if (data == null && picture >= 0) data = placeholder(picture);
            if (data == null) throw new Backend.ApiError(Backend.ERROR, "图片不存在");
            return data;
        });

        // ---- personal centre ----

        // ---- settings ----

        backend.route("POST", "api/v1/passenger/logout", request -> {
            State.Passenger caller = Routes.caller(state, request);
            caller.token = null;
            Backend.log("passenger " + caller.id + " logged out");
            return null;
        });

        // ---- my orders, cancelled orders ----

        backend.route("GET", "api/v1/passenger/orders", request -> orderPage(state, request, false));

        backend.route("GET", "api/v1/passenger/orders/cancel", request -> orderPage(state, request, true));

        backend.route("POST", "api/v1/passenger/order/delete", request -> {
            State.Passenger caller = Routes.caller(state, request);
            long orderId = Long.parseLong(request.need("orderId"));
            State.Order order = state.order(orderId);
            if (order == null || order.passengerId != caller.id || state.deletedOrders.contains(orderId)) {
                throw new Backend.ApiError(Backend.ORDER_IS_NULL, "订单不存在");
            }
            state.deletedOrders.add(orderId);
            Backend.log("order " + orderId + " deleted by passenger " + caller.id);
            return null;
        });
    }

    private static JsonObject profile(State state, Backend.Request request, State.Passenger passenger) {
        JsonObject info = new JsonObject();
        info.addProperty("id", passenger.id);
        info.addProperty("name", passenger.name);
        info.addProperty("phone", passenger.phone);
        info.addProperty("avatar", passenger.avatar);
        info.addProperty("sex", passenger.sex);
        info.addProperty("urgentName", passenger.urgentName);
        info.addProperty("urgentPhone", passenger.urgentPhone);
        info.addProperty("isInvitation", state.home(request.headerLong("companyid")).inviteKind != 0 ? 1 : 0);
        info.addProperty("realNameStatus", state.realNameStatus(passenger.id));
        info.addProperty("version", passenger.version);
        return info;
    }

    /**
     * One page (from 1) of the caller's orders that he has not deleted, newest first: all of them,
     * or the cancelled ones.
     */
    private static Backend.Page orderPage(State state, Backend.Request request, boolean cancelledOnly) throws Backend.ApiError {
        State.Passenger caller = Routes.caller(state, request);
        int page = Integer.parseInt(request.need("page"));
        int size = Integer.parseInt(request.need("size"));
        List<State.Order> mine = new ArrayList<>();
        for (State.Order order : state.orders) {
            if (order.passengerId == caller.id && !state.deletedOrders.contains(order.id)
                    && (!cancelledOnly || order.cancelled)) {
                mine.add(order);
            }
        }
        mine.sort(Comparator.comparingLong((State.Order o) -> o.created).thenComparingLong(o -> o.id).reversed());
        List<JsonObject> data = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) data.add(listed(mine.get(i)));
        return new Backend.Page(data, mine.size());
    }

    /**
     * An order as the lists read it: its id as orderId, times in seconds, the fare as the budget
     * and total fee (and as paid once paid), the two addresses.
     */
    private static JsonObject listed(State.Order order) {
        JsonObject json = new JsonObject();
        json.addProperty("orderId", order.id);
        json.addProperty("serviceType", order.serviceType);
        json.addProperty("orderType", order.orderType);
        json.addProperty("status", order.status);
        json.addProperty("created", order.created / 1000);
        json.addProperty("bookTime", order.bookTime);
        json.addProperty("refundMoney", order.refundMoney);
        json.addProperty("driverName", order.driverName);
        JsonObject fee = new JsonObject();
        fee.addProperty("budgetFee", order.money);
        fee.addProperty("totalFee", order.money);
        fee.addProperty("realPay", order.paid ? order.money : 0);
        json.add("orderFee", fee);
        JsonObject start = new JsonObject();
        start.addProperty("address", order.startAddress);
        json.add("startSite", start);
        JsonObject end = new JsonObject();
        end.addProperty("address", order.endAddress);
        json.add("endSite", end);
        return json;
    }

    /** One part of a multipart form. */
    static class Part {
        String filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, Part> multipart(Backend.Request request) throws Backend.ApiError {
        String type = request.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) throw new Backend.ApiError(Backend.ERROR, "需要multipart表单");
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "");
        // ISO-8859-1 keeps every byte as one char, so the file's bytes come back unchanged.
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        for (String chunk : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = chunk.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = chunk.substring(0, headerEnd);
            String content = chunk.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attribute(headers, "name");
            if (name == null) continue;
            Part part = new Part();
            part.filename = attribute(headers, "filename");
            part.data = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name, part);
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** The picture paths (.png, .jpg) among the strings of a seed tree, each once, in order. */
    private static List<String> pictures(JsonElement element, List<String> found) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) pictures(entry.getValue(), found);
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) pictures(item, found);
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String text = element.getAsString();
            if ((text.endsWith(".png") || text.endsWith(".jpg")) && !found.contains(text)) found.add(text);
        }
        return found;
    }

    /** A PNG square of one colour; the hues of successive pictures lie far apart. */
    private static byte[] placeholder(int index) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[96 * 96];
        Arrays.fill(pixels, Color.HSBtoRGB(index * 0.618f % 1, 0.6f, 0.85f));
        image.setRGB(0, 0, 96, 96, pixels, 0, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The storage's etag of a file of one block: 0x16 then the SHA-1 of the file, URL-safe Base64. */
    private static String etag(byte[] data) {
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
            byte[] tagged = new byte[sha1.length + 1];
            tagged[0] = 0x16;
            System.arraycopy(sha1, 0, tagged, 1, sha1.length);
            return Base64.getUrlEncoder().encodeToString(tagged);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
