/*
 * A small in-memory stand-in for the app's backend, for runs and tests (the real one can't be had
 * here). JDK HttpServer and Gson only; binds 127.0.0.1. Every endpoint the app calls is served
 * under /prod/ (any first path segment is accepted) with the app's envelope
 * {"success","responseCode","message","data"}, dates as epoch ms, HTTP 200 for ordinary errors.
 * All data lives in memory and every answer is computed from what the app sent.
 * Run: see the README (java -cp target/classes:<gson jar> -Dbigboss.server.port=8080 backend.BackendServer).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final int PAGE = 10;
    static final String[] UPDATABLE = {"gender", "nickName", "homeAddress", "birthdate", "height", "weight",
            "hairColor", "emergencyFamily", "emergencyGroup", "emergencyPublic", "phoneNumber", "gpsUpdateFreq",
            "deactivatePin", "deactivatePinFake"};

    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class User {
        int id;
        String password, fcmToken;
        int lastTip;
        JsonObject json = new JsonObject();
        List<JsonObject> contacts = new ArrayList<>();
    }

    static class Case {
        int id;
        User owner, overrideUser;
        String type, content, status = "ACTIVE";
        double lat, lng;
        long createdAt, updatedAt;
        JsonObject dest;
        Set<User> acked = new LinkedHashSet<>();
        JsonArray messages = new JsonArray();
    }

    static class Pin {
        int id;
        User by;
        String pin;
        long at;
    }

    static class Part {
        String filename;
        byte[] data;
    }

    private HttpServer server;
    private int seq;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final List<Case> cases = new ArrayList<>();
    final List<Pin> pins = new ArrayList<>();
    final List<JsonObject> presets = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<String> feedback = new ArrayList<>(), reports = new ArrayList<>();
    final JsonArray countries = load("countries.json"), tips = load("tips.json");

    public static BackendServer start(int port) {
        BackendServer s = new BackendServer();
        for (String m : new String[]{"I need help now.", "I am in danger, please call me.", "Please come to my location."}) {
            JsonObject p = new JsonObject();
            p.addProperty("id", ++s.seq);
            p.addProperty("message", m);
            p.addProperty("createdBy", "System");
            s.presets.add(p);
        }
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        s.server.createContext("/", s::handle);
        s.server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/prod";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        BackendServer s = start(Integer.parseInt(System.getProperty("bigboss.server.port", "8080")));
        System.out.println(s.url());
    }

    static JsonArray load(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String[] s = ex.getRequestURI().getPath().replaceFirst("^/*[^/]*/", "").split("/");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            byte[] body = buf.toByteArray();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JsonObject q = new JsonObject();
            if (body.length > 0 && ct.contains("json")) {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    q = e.getAsJsonObject();
                }
            }
            String key = s[0] + "/" + (s.length > 1 ? s[1] : "") + (s.length > 2 ? "/" + s[2] : "");
            if (key.endsWith("/download") || key.equals("emergencyBroadcast/audioDownload")) {
                byte[] b;
                synchronized (this) {
                    b = files.get(key.endsWith("/download") && s.length > 3 ? s[3] : str(q, "audioId"));
                }
                send(ex, b == null ? 404 : 200, key.startsWith("emergency") ? "audio/mpeg" : "image/jpeg",
                        b == null ? new byte[0] : b);
                return;
            }
            JsonObject r = new JsonObject();
            try {
                JsonElement data;
                synchronized (this) {
                    data = route(s, q, ct.contains("multipart") ? multipart(ct, body) : new HashMap<>(),
                            String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
                }
                r.addProperty("success", true);
                r.addProperty("responseCode", "SUCCESS");
                r.addProperty("message", "");
                r.add("data", data == null ? JsonNull.INSTANCE : data);
            } catch (Fail f) {
                r.addProperty("success", false);
                r.addProperty("responseCode", f.code);
                r.addProperty("message", f.getMessage());
            } catch (RuntimeException e) {
                r.addProperty("success", false);
                r.addProperty("responseCode", "SERVER_ERROR");
                r.addProperty("message", String.valueOf(e));
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    JsonElement route(String[] s, JsonObject q, Map<String, Part> mp, String auth) {
        User me = tokens.get(auth);
        String a = s[0] + "/" + (s.length > 1 ? s[1] : "");
        String c = s.length > 2 ? s[2] : null;
        switch (a) {
            case "user/register": {
                String email = str(q, "email");
                if (email == null || email.trim().isEmpty() || str(q, "password") == null) {
                    throw new Fail("INVALID_PARAMETER", "Email and password are required");
                }
                if (users.containsKey(email.trim().toLowerCase())) {
                    throw new Fail("EMAIL_EXISTED", "This email is already registered");
                }
                User u = new User();
                u.id = ++seq;
                u.password = str(q, "password");
                u.json.addProperty("email", email.trim());
                u.json.addProperty("userName", str(q, "userName"));
                u.json.addProperty("name", str(q, "userName"));
                u.json.addProperty("phoneNumber", str(q, "phoneNo"));
                u.json.add("country", country(q.get("countryCode")));
                u.json.addProperty("gpsUpdateFreq", 15);
                u.json.addProperty("receiveNotification", true);
                u.json.addProperty("emergencyFamily", true);
                u.json.addProperty("emergencyGroup", true);
                u.json.addProperty("emergencyPublic", true);
                touch(u);
                users.put(email.trim().toLowerCase(), u);
                return own(u);
            }
            case "user/login": {
                User u = users.get(String.valueOf(str(q, "email")).trim().toLowerCase());
                if (u == null || !u.password.equals(str(q, "password"))) {
                    throw new Fail("INVALID_LOGIN", "Invalid email or password");
                }
                JsonObject o = own(u);
                o.add("accessToken", token(u));
                return o;
            }
            case "user/resetPassword": {
                if (!users.containsKey(String.valueOf(str(q, "email")).trim().toLowerCase())) {
                    throw new Fail("USER_NOT_FOUND", "No account uses this email");
                }
                JsonObject o = new JsonObject();
                o.addProperty("message", "Password reset instructions have been sent to " + str(q, "email"));
                return o;
            }
            case "country/list":
                return countries;
        }
        if (s[0].equals("inbox")) {
            boolean isNew = "new".equals(s.length > 1 ? s[1] : "");
            if (isNew && me == null) {
                throw new Fail("INVALID_ACCESS_TOKEN", "Invalid access token");
            }
            List<JsonElement> all = new ArrayList<>();
            for (JsonElement t : tips) {
                if (!isNew || t.getAsJsonObject().get("id").getAsInt() > me.lastTip) {
                    all.add(0, t);
                }
            }
            JsonObject page = page(all, Integer.parseInt(s[isNew ? 2 : 1]));
            if (!isNew && me != null) {
                for (JsonElement t : page.getAsJsonArray("content")) {
                    me.lastTip = Math.max(me.lastTip, t.getAsJsonObject().get("id").getAsInt());
                }
            }
            return page;
        }
        if (me == null) {
            throw new Fail("INVALID_ACCESS_TOKEN", "Invalid access token");
        }
        switch (a) {
            case "user/refreshToken":
                return token(me);
            case "user/detail":
                return own(me);
            case "user/logout":
                tokens.remove(auth);
                return own(me);
            case "user/update":
                for (String k : UPDATABLE) {
                    if (q.has(k)) {
                        me.json.add(k, q.get(k));
                    }
                }
                if (q.has("countryCode")) {
                    me.json.add("country", country(q.get("countryCode")));
                }
                touch(me);
                return own(me);
            case "user/changePassword":
                if (!me.password.equals(str(q, "oldPassword"))) {
                    throw new Fail("INVALID_PASSWORD", "The old password is wrong");
                }
                if (str(q, "newPassword") == null || !str(q, "newPassword").equals(str(q, "confirmPassword"))) {
                    throw new Fail("PASSWORD_NOT_MATCH", "The new passwords do not match");
                }
                me.password = str(q, "newPassword");
                return own(me);
            case "user/resetPin":
                if (!me.password.equals(str(q, "password"))) {
                    throw new Fail("INVALID_PASSWORD", "The password is wrong");
                }
                if (q.has("pin")) {
                    me.json.addProperty("deactivatePin", str(q, "pin"));
                }
                if (q.has("fakePin")) {
                    me.json.addProperty("deactivatePinFake", str(q, "fakePin"));
                }
                touch(me);
                return own(me);
            case "user/forgotPin": {
                Pin p = new Pin();
                p.id = ++seq;
                p.by = me;
                p.pin = str(me.json, "deactivatePin");
                p.at = System.currentTimeMillis();
                pins.add(p);
                JsonArray r = new JsonArray();
                for (User g : users.values()) {
                    if (contact(me, g) != null) {
                        r.add(pub(g));
                    }
                }
                return r;
            }
            case "user/feedback":
                feedback.add(str(me.json, "email") + ": " + str(q, "message"));
                return own(me);
            case "user/profilePic":
                me.json.addProperty("profilePictureName", store(mp.get("image"), "profile_" + me.id, ".jpg"));
                touch(me);
                return own(me);
            case "firebaseToken/create":
                me.fcmToken = str(q, "token");
                return null;
            case "emergency/list": {
                JsonArray r = new JsonArray();
                for (JsonObject e : me.contacts) {
                    if (e.get("type").getAsString().equals(c)) {
                        r.add(contactJson(me, e));
                    }
                }
                return r;
            }
            case "emergency/create": {
                String phone = str(q, "phoneNo"), type = str(q, "type");
                if (phone == null || digits(phone).isEmpty() && !phone.contains("@")
                        || !("FAMILY".equals(type) || "GROUP".equals(type))) {
                    throw new Fail("INVALID_PARAMETER", "A phone number (or email) and type FAMILY or GROUP are required");
                }
                JsonObject e = new JsonObject();
                e.addProperty("phonNo", phone);
                User who = null;
                for (User u : users.values()) {
                    who = u != me && matches(e, u) ? u : who;
                }
                for (JsonObject x : me.contacts) {
                    if (samePhone(str(x, "phonNo"), phone) || phone.equalsIgnoreCase(str(x, "phonNo"))
                            || who != null && matches(x, who)) {
                        throw new Fail("PHONO_NO_EXISTED", "This phone number is already in your list");
                    }
                }
                if (who == null) {
                    throw new Fail("USER_NOT_REGISTERED", "The number " + phone
                            + " is not registered yet. Install the app and sign up to be my emergency contact.");
                }
                e.addProperty("id", ++seq);
                e.addProperty("type", type);
                e.addProperty("allowOverride", true);
                me.contacts.add(e);
                return contactJson(me, e);
            }
            case "emergency/delete":
                for (JsonObject e : me.contacts) {
                    if (e.get("id").getAsInt() == q.get("id").getAsInt()) {
                        me.contacts.remove(e);
                        return contactJson(me, e);
                    }
                }
                throw new Fail("NOT_FOUND", "No such emergency contact");
            case "emergency/guardian": {
                JsonArray r = new JsonArray();
                for (User o : users.values()) {
                    if (contact(o, me) != null) {
                        r.add(pub(o));
                    }
                }
                return r;
            }
            case "emergencyCase/create": {
                String type = str(q, "type");
                if (!Arrays.asList("PANIC", "COUNTDOWN", "MONITOR").contains(type)) {
                    throw new Fail("INVALID_PARAMETER", "Unknown case type " + type);
                }
                Case k = new Case();
                k.id = ++seq;
                k.owner = me;
                k.type = type;
                k.createdAt = k.updatedAt = System.currentTimeMillis();
                k.lat = q.has("latitude") ? q.get("latitude").getAsDouble() : 0;
                k.lng = q.has("longitude") ? q.get("longitude").getAsDouble() : 0;
                position(me, k.lat, k.lng);
                if (type.equals("MONITOR")) {
                    k.dest = new JsonObject();
                    k.dest.add("latitude", q.get("destinationLatitude"));
                    k.dest.add("longitude", q.get("destinationLongitude"));
                    k.dest.add("address", q.get("address"));
                }
                if (str(q, "message") != null) {
                    k.content = str(q, "message");
                    message(k, "TEXT", k.content);
                }
                cases.add(k);
                return caseJson(k, me);
            }
            case "emergencyCase/gpsUpdate": {
                double lat = q.get("latitude").getAsDouble(), lng = q.get("longitude").getAsDouble();
                position(me, lat, lng);
                Case k = null;
                for (Case x : cases) {
                    // the given case if it is one of mine and active, else my newest active one
                    if (x.owner == me && x.status.equals("ACTIVE") && (k == null || k.id != intv(q, "emergencyCaseId"))) {
                        k = x;
                    }
                }
                if (k == null) {
                    throw new Fail("NO_ACTIVE_CASE", "There is no active case");
                }
                k.lat = lat;
                k.lng = lng;
                k.updatedAt = System.currentTimeMillis();
                return caseJson(k, me);
            }
            case "emergencyCase/activeCase": {
                Case k = null;
                for (Case x : cases) {
                    if (x.owner == me && x.status.equals("ACTIVE")) {
                        k = x;
                    }
                }
                return k == null ? null : caseJson(k, me);
            }
            case "emergencyCase/list": {
                // OVERRIDE: the overrides the user made, ended or not, newest first; else the active cases they are alerted of
                List<JsonElement> r = new ArrayList<>();
                for (Case x : cases) {
                    if (x.type.equals(c) && c.equals("OVERRIDE") && x.overrideUser == me) {
                        r.add(0, caseJson(x, me));
                    } else if (x.type.equals(c) && x.status.equals("ACTIVE") && watchers(x, true).contains(me)) {
                        r.add(caseJson(x, me));
                    }
                }
                return GSON.toJsonTree(r);
            }
            case "emergencyCase/acknowledged": {
                Case k = caseById(Integer.parseInt(c));
                if (watchers(k, true).contains(me)) {
                    k.acked.add(me);
                }
                return caseJson(k, me);
            }
            case "emergencyCase/ownerDetail":
                return pub(caseById(Integer.parseInt(c)).owner);
            case "emergencyCase/eventHistory2":
                return history(me, Integer.parseInt(c), s.length > 3 ? s[3] : null);
            case "emergencyCase/report":
                reports.add(caseById(intv(q, "emergencyCaseId")).id + " " + str(me.json, "email") + ": " + str(q, "message"));
                return own(me);
            case "emergencyCase/deactivate":
            case "monitor/end": {
                Case k = caseById(intv(q, "emergencyCaseId"));
                if (k.owner != me) {
                    throw new Fail("NOT_FOUND", "This case is not yours");
                }
                checkPin(me, str(q, "passcode"));
                k.status = "DEACTIVATED";
                k.updatedAt = System.currentTimeMillis();
                return caseJson(k, me);
            }
            case "countdown/stop":
                checkPin(me, str(q, "passcode"));
                for (Case x : cases) {
                    if (x.owner == me && x.type.equals("COUNTDOWN") && x.status.equals("ACTIVE")) {
                        x.status = "DEACTIVATED";
                        x.updatedAt = System.currentTimeMillis();
                    }
                }
                return own(me);
            case "emergencyBroadcast/history":
                return caseById(Integer.parseInt(c)).messages;
            case "emergencyBroadcast/message":
                return message(myCase(me, intv(q, "emergencyCaseId")), "TEXT", str(q, "message"));
            case "emergencyBroadcast/audio": {
                Part id = mp.get("emergencyCaseId");
                Case k = myCase(me, id == null ? 0 : Integer.parseInt(new String(id.data, StandardCharsets.UTF_8).trim()));
                Part audio = mp.get("audio");
                String f = audio == null ? null : audio.filename;
                return message(k, "AUDIO", store(audio, "audio_" + k.id,
                        f != null && f.contains(".") ? f.substring(f.lastIndexOf('.')) : ".mp3"));
            }
            case "presetMessage/list": {
                JsonArray r = new JsonArray();
                for (JsonObject p : presets) {
                    if (str(p, "createdBy").equals("System") || str(p, "createdBy").equals(str(me.json, "email"))) {
                        r.add(p);
                    }
                }
                return r;
            }
            case "presetMessage/create": {
                JsonObject p = new JsonObject();
                p.addProperty("id", ++seq);
                p.addProperty("message", str(q, "message"));
                p.addProperty("createdBy", str(me.json, "email"));
                presets.add(p);
                return p;
            }
            case "presetMessage/update":
                for (JsonObject p : presets) {
                    if (p.get("id").getAsInt() == intv(q, "id") && str(p, "createdBy").equals(str(me.json, "email"))) {
                        p.addProperty("message", str(q, "message"));
                        return p;
                    }
                }
                throw new Fail("NOT_FOUND", "No such message of yours");
            case "override/list": {
                JsonArray r = new JsonArray();
                for (User o : users.values()) {
                    JsonObject e = contact(o, me);
                    if (e != null && e.get("allowOverride").getAsBoolean()) {
                        r.add(pub(o));
                    }
                }
                return r;
            }
            case "override/start": {
                User t = users.get(String.valueOf(str(q, "email")).toLowerCase());
                JsonObject e = t == null ? null : contact(t, me);
                if (e == null || !e.get("allowOverride").getAsBoolean()) {
                    throw new Fail("NOT_ALLOWED", "This user has not allowed you to override");
                }
                Case k = new Case();
                k.id = ++seq;
                k.owner = t;
                k.overrideUser = me;
                k.type = "OVERRIDE";
                k.status = "DEACTIVATED";
                k.createdAt = k.updatedAt = System.currentTimeMillis();
                k.lat = num(t.json, "latitude");
                k.lng = num(t.json, "longitude");
                cases.add(k);
                return pub(t);
            }
            case "gps/location": {
                User t = users.get(String.valueOf(str(q, "email")).toLowerCase());
                if (t == null) {
                    throw new Fail("USER_NOT_FOUND", "No such user");
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(t.id));
                o.addProperty("latitude", num(t.json, "latitude"));
                o.addProperty("longitude", num(t.json, "longitude"));
                return o;
            }
            case "gps/update":
                position(me, q.get("latitude").getAsDouble(), q.get("longitude").getAsDouble());
                return own(me);
            case "vehicle/detail":
                return vehicle(me);
            case "vehicle/update": {
                JsonObject v = vehicle(me);
                for (String k : new String[]{"manufacturer", "model", "registrationNumber", "color", "yearOfMade"}) {
                    if (q.has(k)) {
                        v.addProperty(k, str(q, k));
                    }
                }
                touch(me);
                return v;
            }
            case "vehicle/photo":
                vehicle(me).addProperty("vehiclePhoto", store(mp.get("image"), "vehicle_" + me.id, ".jpg"));
                touch(me);
                return own(me);
        }
        throw new Fail("NOT_FOUND", "No endpoint " + String.join("/", s));
    }

    JsonObject token(User u) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, u);
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", t);
        o.addProperty("status", "ACTIVE");
        return o;
    }

    JsonElement country(JsonElement id) {
        for (JsonElement c : countries) {
            if (id != null && !id.isJsonNull() && c.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) {
                return c;
            }
        }
        return JsonNull.INSTANCE;
    }

    static void touch(User u) {
        u.json.addProperty("updatedAt", System.currentTimeMillis());
    }

    static void position(User u, double lat, double lng) {
        u.json.addProperty("latitude", lat);
        u.json.addProperty("longitude", lng);
        touch(u);
    }

    /** The user's own data, with the SOS numbers of their country. */
    static JsonObject own(User u) {
        JsonObject o = u.json.deepCopy();
        if (o.get("country").isJsonObject()) {
            for (String k : new String[]{"callHotline", "callPolice", "callHospital", "callFireStation"}) {
                o.add(k, o.getAsJsonObject("country").get(k));
            }
        }
        return o;
    }

    /** The user as others see them: without the PINs. */
    static JsonObject pub(User u) {
        JsonObject o = u.json.deepCopy();
        o.remove("deactivatePin");
        o.remove("deactivatePinFake");
        return o;
    }

    static JsonObject vehicle(User u) {
        if (!u.json.has("vehicle")) {
            u.json.add("vehicle", new JsonObject());
        }
        return u.json.getAsJsonObject("vehicle");
    }

    String store(Part p, String prefix, String ext) {
        if (p == null) {
            throw new Fail("INVALID_PARAMETER", "The file part is missing");
        }
        String name = prefix + "_" + (++seq) + ext;
        files.put(name, p.data);
        return name;
    }

    static void checkPin(User u, String passcode) {
        if (passcode == null || !passcode.equals(str(u.json, "deactivatePin"))) {
            throw new Fail("INVALID_PASSCODE", "The PIN is wrong");
        }
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "").replaceFirst("^0+", "");
    }

    /** The same number, the dial code or the trunk 0 written or not. */
    static boolean samePhone(String x, String y) {
        String a = digits(x), b = digits(y);
        return !a.isEmpty() && a.equals(b) || a.length() >= 7 && b.length() >= 7 && (a.endsWith(b) || b.endsWith(a));
    }

    /** A contact names a user by phone number or by email. */
    static boolean matches(JsonObject e, User u) {
        return samePhone(str(e, "phonNo"), str(u.json, "phoneNumber"))
                || String.valueOf(str(e, "phonNo")).equalsIgnoreCase(str(u.json, "email"));
    }

    /** The owner's emergency contact entry that names u, or null. */
    static JsonObject contact(User owner, User u) {
        if (owner != u) {
            for (JsonObject e : owner.contacts) {
                if (matches(e, u)) {
                    return e;
                }
            }
        }
        return null;
    }

    JsonObject contactJson(User me, JsonObject e) {
        JsonObject o = e.deepCopy();
        for (User u : users.values()) {
            if (u != me && matches(e, u)) {
                o.addProperty("email", str(u.json, "email"));
                o.addProperty("name", str(u.json, "userName"));
            }
        }
        return o;
    }

    /**
     * Users alerted of a case: the owner's contacts, per the owner's family/group alert settings, and with near,
     * anyone else with distance alerts (emergencyPublic) on whose last known position is within 5 km of it.
     */
    List<User> watchers(Case k, boolean near) {
        List<User> r = new ArrayList<>();
        for (User u : users.values()) {
            JsonObject e = contact(k.owner, u);
            JsonElement on = e == null ? u.json.get("emergencyPublic") : k.owner.json.get(e.get("type").getAsString().equals("FAMILY") ? "emergencyFamily" : "emergencyGroup");
            if ((on == null || on.isJsonNull() || on.getAsBoolean())
                    && (e != null || near && u != k.owner && u.json.has("latitude") && km(k, u) <= 5)) {
                r.add(u);
            }
        }
        return r;
    }

    /** Great-circle distance between the case and the user's last known position. */
    static double km(Case k, User u) {
        double a = Math.toRadians(k.lat), b = Math.toRadians(num(u.json, "latitude"));
        double h = Math.pow(Math.sin((b - a) / 2), 2)
                + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(num(u.json, "longitude") - k.lng) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    JsonObject caseJson(Case k, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", k.id);
        o.addProperty("type", k.type);
        o.addProperty("status", k.status);
        o.addProperty("content", k.content);
        o.addProperty("createdAt", k.createdAt);
        o.addProperty("updatedAt", k.updatedAt);
        o.addProperty("latitude", k.lat);
        o.addProperty("longitude", k.lng);
        int[] n = new int[3];
        for (User u : k.acked) {
            JsonObject e = contact(k.owner, u);
            n[e == null ? 2 : str(e, "type").equals("FAMILY") ? 0 : 1]++;
        }
        o.addProperty("acknowledgedFamily", n[0]);
        o.addProperty("acknowledgedGroup", n[1]);
        o.addProperty("acknowledgedPublic", n[2]);
        o.addProperty("reachOutNo", watchers(k, true).size());
        o.addProperty("acknowledged", k.acked.contains(viewer));
        o.add("owner", pub(k.owner));
        if (k.overrideUser != null) {
            o.add("overrideUser", pub(k.overrideUser));
        }
        if (k.dest != null) {
            o.add("monitorDestination", k.dest);
        }
        return o;
    }

    Case caseById(int id) {
        for (Case k : cases) {
            if (k.id == id) {
                return k;
            }
        }
        throw new Fail("NOT_FOUND", "No such case");
    }

    Case myCase(User me, int id) {
        Case k = caseById(id);
        if (k.owner != me) {
            throw new Fail("NOT_FOUND", "This case is not yours");
        }
        return k;
    }

    JsonObject message(Case k, String type, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("id", ++seq);
        m.addProperty("type", type);
        m.addProperty("content", content);
        m.addProperty("createdAt", System.currentTimeMillis());
        k.messages.add(m);
        k.updatedAt = System.currentTimeMillis();
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(m.get("id").getAsInt()));
        return r;
    }

    /** Events the user may see, newest first: own cases, cases of those who listed them, overrides, forgotten PINs. */
    JsonObject history(User me, int page, String type) {
        List<Object[]> ev = new ArrayList<>();
        for (Case k : cases) {
            if (k.owner == me || k.overrideUser == me || !k.type.equals("OVERRIDE") && watchers(k, false).contains(me)) {
                JsonObject o = new JsonObject();
                o.addProperty("type", k.type);
                o.add("emergencyCase", caseJson(k, me));
                ev.add(new Object[]{k.createdAt, k.id, o});
            }
        }
        for (Pin p : pins) {
            if (contact(p.by, me) != null) {
                JsonObject f = new JsonObject();
                f.addProperty("id", p.id);
                f.addProperty("pin", p.pin);
                f.addProperty("createdAt", p.at);
                f.add("createdBy", pub(p.by));
                JsonObject o = new JsonObject();
                o.addProperty("type", "FORGOT_PIN");
                o.add("forgotPin", f);
                ev.add(new Object[]{p.at, p.id, o});
            }
        }
        ev.sort((x, y) -> x[0].equals(y[0]) ? (Integer) y[1] - (Integer) x[1] : Long.compare((Long) y[0], (Long) x[0]));
        List<JsonElement> all = new ArrayList<>();
        for (Object[] e : ev) {
            JsonObject o = (JsonObject) e[2];
            if (type == null || str(o, "type").equals(type)) {
                all.add(o);
            }
        }
        return page(all, page);
    }

    static JsonObject page(List<JsonElement> all, int page) {
        JsonArray content = new JsonArray();
        for (int i = page * PAGE; i >= 0 && i < Math.min(all.size(), (page + 1) * PAGE); i++) {
            content.add(all.get(i));
        }
        int total = (all.size() + PAGE - 1) / PAGE;
        JsonObject o = new JsonObject();
        o.add("content", content);
        o.addProperty("first", page == 0);
        o.addProperty("last", page >= total - 1);
        o.addProperty("number", page);
        o.addProperty("size", PAGE);
        o.addProperty("totalElements", all.size());
        o.addProperty("totalPages", total);
        return o;
    }

    static Map<String, Part> multipart(String ct, byte[] body) {
        Map<String, Part> m = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) {
            return m;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + bm.group(1);
        int pos = all.indexOf(delim);
        while (pos >= 0 && !all.startsWith("--", pos + delim.length())) {
            int start = pos + delim.length() + 2, next = all.indexOf("\r\n" + delim, start);
            int h = all.indexOf("\r\n\r\n", start);
            if (next < 0 || h < 0 || h > next) {
                break;
            }
            String head = all.substring(start, h);
            Part p = new Part();
            p.filename = attr(head, "filename");
            p.data = Arrays.copyOfRange(body, h + 4, next);
            m.put(attr(head, "name"), p);
            pos = next + 2;
        }
        return m;
    }

    static String attr(String head, String key) {
        Matcher a = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return a.find() ? a.group(1) : null;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static double num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static int intv(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
