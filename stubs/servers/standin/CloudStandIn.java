/*
 * Runs a local HTTP server and a WebSocket server on the loopback address, both working on one
 * in-memory store that is guarded by this object's monitor. Each HTTP body is parsed as a JSON
 * object and passed to its handler inside a synchronized block, and the handler's reply is written
 * back with status 200. A WebSocket client logs in through its handshake path; on success the
 * matching User is attached to the connection, and upload() later uses that attachment to pick
 * which connections receive a reading. The constructor returns only after the WebSocket server
 * reports it has started, and the no-argument constructor passes port zero for both servers, so
 * the addresses in use must be read back through apiAddress() and pushAddress(). Messages from the
 * app can record command text, update a known device's name and loop time, or remove a device from
 * the user named by id.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

/**
 * Stand-in for the cloud: the HTTP APIs (register, device add, history search) and the push
 * WebSocket server (/User/{name}/{password}), sharing one in-memory store of users, devices and
 * readings. Readings enter through upload() or POST /StandIn/Upload, are kept for history and
 * pushed to the logged-in owners of the device.
 * Manual start: java ... standin.CloudStandIn 8080 8888
 */
public class CloudStandIn implements AutoCloseable {
    private static final String[] FIELDS = {"Temperature", "Humidity", "Anion", "PositiveIon", "WindDirection",
            "WindSpeed", "Rainfall", "Pressure", "UltravioletRays", "Oxygen", "Pm1", "Pm25", "Pm10", "Radiation",
            "TVOC", "CarbonDioxide"};
    private static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("yyyy-M-d[ H:m[:s]]");
    private static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static class User {
        long id;
        String loginName, password;
        Set<Long> devices = new LinkedHashSet<>();
    }

    private static class Device {
        Long DeviceID;
        String DeviceName;
        int _DeviceLoopShowTime = 1000;
        boolean _DeviceIsShow = true;
    }

    private final Gson gson = new Gson();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Long, Device> devices = new HashMap<>();
    private final Map<Long, List<JsonObject>> readings = new HashMap<>();
    private final List<String> commands = new ArrayList<>();
    private final HttpServer http;
    private final WebSocketServer push;

    public CloudStandIn() throws Exception {
        this(0, 0);
    }

    private CloudStandIn(int apiPort, int pushPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", apiPort), 0);
        http.createContext("/api/ApiRegister/Register", ex -> answer(ex, this::register));
        http.createContext("/api/ApiDevice/Add", ex -> answer(ex, this::addDevice));
        http.createContext("/api/History/SearchHistory", ex -> answer(ex, this::searchHistory));
        http.createContext("/StandIn/Upload", ex -> answer(ex, body -> {
            upload(body.toString());
            return result(0, "ok");
        }));
        http.start();
        final CountDownLatch started = new CountDownLatch(1);
        push = new WebSocketServer(new InetSocketAddress("127.0.0.1", pushPort)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                login(conn, handshake.getResourceDescriptor());
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                fromApp(conn, message);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        push.setReuseAddr(true);
        push.start();
        started.await();
    }

    public String apiAddress() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String pushAddress() {
        return "127.0.0.1:" + push.getPort();
    }

    /** Keeps one reading (DeviceData JSON) and pushes it to the logged-in owners of its device. */
    public synchronized void upload(String deviceDataJson) {
        JsonObject data = JsonParser.parseString(deviceDataJson).getAsJsonObject();
        long deviceId = (data.has("DeviceID") ? data.get("DeviceID") : data.get("DeviceDataID")).getAsLong();
        data.addProperty("DeviceID", deviceId);
        data.addProperty("DeviceDataID", deviceId);
        data.addProperty("DeviceDataDateTime", OUT.format(data.has("DeviceDataDateTime")
                ? LocalDateTime.parse(data.get("DeviceDataDateTime").getAsString(), IN) : LocalDateTime.now()));
        readings.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(data);
        for (WebSocket conn : push.getConnections()) {
            User user = conn.getAttachment();
            if (user != null && user.devices.contains(deviceId)) {
                conn.send(data.toString());
            }
        }
    }

    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    public void close() {
        http.stop(0);
        try {
            push.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        CloudStandIn cloud = new CloudStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("ServerInfo.Api=" + cloud.apiAddress());
        System.out.println("ServerInfo.Push=" + cloud.pushAddress());
    }

    // ---- HTTP ----

    private void answer(HttpExchange ex, Function<JsonObject, JsonElement> handler) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement reply;
        synchronized (this) {
            reply = handler.apply(JsonParser.parseString(body).getAsJsonObject());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static JsonObject result(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().trim() : "";
    }

    /** null unless s is a device number */
    private static Long number(String s) {
        return s.matches("\\d{1,18}") ? Long.valueOf(s) : null;
    }

    private JsonElement register(JsonObject p) {
        for (String key : new String[]{"UserLoginName", "UserLoginPassword", "UserName", "UserPhone"}) {
            if (text(p, key).isEmpty()) {
                return result(1, key + "不能为空");
            }
        }
        if (users.containsKey(text(p, "UserLoginName"))) {
            return result(2, "用户名已存在");
        }
        String deviceText = text(p, "DeviceID");
        Long deviceId = number(deviceText);
        if (!deviceText.isEmpty() && deviceId == null) {
            return result(3, "设备编号有误");
        }
        User user = new User();
        user.id = users.size() + 1;
        user.loginName = text(p, "UserLoginName");
        user.password = text(p, "UserLoginPassword");
        users.put(user.loginName, user);
        if (deviceId != null) {
            link(user, deviceId);
        }
        return result(0, "注册成功");
    }

    private void link(User user, long deviceId) {
        Device device = devices.computeIfAbsent(deviceId, k -> new Device());
        device.DeviceID = deviceId;
        if (device.DeviceName == null) {
            device.DeviceName = "设备" + deviceId;
        }
        user.devices.add(deviceId);
    }

    private User userById(String id) {
        for (User user : users.values()) {
            if (String.valueOf(user.id).equals(id)) {
                return user;
            }
        }
        return null;
    }

    private JsonElement addDevice(JsonObject p) {
        User user = userById(text(p, "ThisUserID"));
        Long deviceId = number(text(p, "InputDeviceID"));
        if (user == null) {
            return result(1, "用户不存在");
        }
        if (deviceId == null) {
            return result(2, "请输入正确的设备编号");
        }
        if (user.devices.contains(deviceId)) {
            return result(3, "该设备已添加");
        }
        link(user, deviceId);
        return result(0, "设备" + deviceId + "添加成功");
    }

    private JsonElement searchHistory(JsonObject p) {
        LocalDateTime from = LocalDate.parse(text(p, "StartTime"), IN).atStartOfDay();
        LocalDateTime to = LocalDate.parse(text(p, "EndTime"), IN).plusDays(1).atStartOfDay();
        Long deviceId = number(text(p, "DeviceID"));
        String type = text(p, "Type");
        // bucket start -> readings in it
        TreeMap<LocalDateTime, List<JsonObject>> buckets = new TreeMap<>();
        for (JsonObject r : readings.getOrDefault(deviceId, new ArrayList<>())) {
            LocalDateTime t = LocalDateTime.parse(r.get("DeviceDataDateTime").getAsString(), OUT);
            if (t.isBefore(from) || !t.isBefore(to)) {
                continue;
            }
            LocalDateTime b = type.equals("Day") ? t.truncatedTo(ChronoUnit.DAYS)
                    : type.equals("Hour") ? t.truncatedTo(ChronoUnit.HOURS)
                    : type.equals("Minutes") ? t.truncatedTo(ChronoUnit.HOURS).plusMinutes(t.getMinute() / 10 * 10)
                    : type.equals("Minute") ? t.truncatedTo(ChronoUnit.MINUTES) : null;
            if (b == null) {
                continue; // no such interval
            }
            buckets.computeIfAbsent(b, k -> new ArrayList<>()).add(r);
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<LocalDateTime, List<JsonObject>> bucket : buckets.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("deviceDataID", deviceId);
            row.addProperty("deviceID", deviceId);
            row.addProperty("deviceDataDateTime", OUT.format(bucket.getKey()));
            for (String field : FIELDS) {
                double sum = 0;
                int n = 0;
                for (JsonObject r : bucket.getValue()) {
                    if (r.has(field) && !r.get(field).isJsonNull()) {
                        sum += r.get(field).getAsDouble();
                        n++;
                    }
                }
                row.addProperty(Character.toLowerCase(field.charAt(0)) + field.substring(1), n == 0 ? 0 : sum / n);
            }
            rows.add(row);
        }
        return rows;
    }

    // ---- push WebSocket ----

    private synchronized void login(WebSocket conn, String path) {
        String[] parts = path.split("/");   // "", "User", name, password
        User user = parts.length == 4 ? users.get(URLDecoder.decode(parts[2], StandardCharsets.UTF_8)) : null;
        JsonObject reply = new JsonObject();
        if (user == null || !user.password.equals(URLDecoder.decode(parts[3], StandardCharsets.UTF_8))) {
            reply.addProperty("Result", "Fail");
            reply.addProperty("Message", user == null ? "用户不存在" : "密码错误");
            conn.send(reply.toString());
            conn.close();
            return;
        }
        conn.setAttachment(user);
        JsonObject userJson = new JsonObject();
        userJson.addProperty("_UserID", user.id);
        JsonArray deviceJson = new JsonArray();
        for (Long id : user.devices) {
            deviceJson.add(gson.toJsonTree(devices.get(id)));
        }
        reply.addProperty("Result", "Success");
        reply.addProperty("Message", "登陆成功");
        reply.addProperty("SessionID", UUID.randomUUID().toString());
        reply.add("User", userJson);
        reply.add("Devices", deviceJson);
        conn.send(reply.toString());
    }

    private synchronized void fromApp(WebSocket conn, String message) {
        if (message.startsWith("DeviceCommandSend7F")) {
            commands.add(message.substring("DeviceCommandSend7F".length()));
            JsonObject reply = new JsonObject();
            reply.addProperty("SendCommandID", commands.size());
            reply.addProperty("CommandState", true);
            conn.send(reply.toString());
        } else if (message.startsWith("DeviceUpdateByClient7F")) {
            Device update = gson.fromJson(message.substring("DeviceUpdateByClient7F".length()), Device.class);
            Device device = devices.get(update.DeviceID);
            if (device != null) {
                device.DeviceName = update.DeviceName;
                device._DeviceLoopShowTime = update._DeviceLoopShowTime;
            }
        } else if (message.startsWith("DeviceDeleteByClient7F")) {
            String[] ids = message.substring("DeviceDeleteByClient7F".length()).split("_");
            User user = userById(ids[1]);
            if (user != null) {
                user.devices.remove(Long.valueOf(ids[0]));
            }
        }
    }
}
