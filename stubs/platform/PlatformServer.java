// Stand-in for the video-surveillance platform server that the app logs in to and takes its camera
// tree, media server, devices and records from (POST https://<address>:<port>/msp/petrel/<path>,
// a JSON body of string parameters, a JSON reply {"code", "msg", "data"}, or an XML MagMessage for
// the mag/ paths). An HTTPS server (the JDK's com.sun.net.httpserver with a self-signed certificate
// from okhttp-tls) on 127.0.0.1; every answer is computed from the request and from the data file
// platform.json beside this file (system property platform.data, else
// stubs/platform/platform.json under the working directory). State (sessions, changed passwords,
// wrong tries, captchas) lives in memory for the life of one server.
// Run on its own: java -cp <classes and dependencies> platform.PlatformServer [port]
package platform;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class PlatformServer implements HttpHandler, Closeable {

    private static final String PREFIX = "/msp/petrel/";
    /** Paths answered without a session. */
    private static final List<String> OPEN = Arrays.asList("beforeLogin", "login", "fetchCaptcha",
            "fetchPasswordLevel", "modifyPasswordAndLogin");
    private static final List<String> SESSION = Arrays.asList("modifyPassword", "logout", "sendDeviceInfo",
            "removeDeviceInfo", "getRootNodeBySyscode", "getResourceByParentNode", "getCameras",
            "searchCameraResource", "getServerInfo", "getCameraInfo", "getDeviceInfo", "getEzvizAccount",
            "getEzvizToken");
    private static final List<String> MAG = Arrays.asList("mag/ptz", "mag/ncgPtz", "mag/queryVrmRecording",
            "mag/queryNcgRecording");
    private static final String CAPTCHA_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    private final JsonObject data;
    private final HttpsServer server;
    private final KeyPair rsa;
    private final SecureRandom random = new SecureRandom();
    /** User name to the MD5 (lower-case hex) of the current password. */
    private final Map<String, String> passwords = new HashMap<>();
    /** User name to the must-change code (110202 or 110204) until the password is changed. */
    private final Map<String, Integer> states = new HashMap<>();
    private final Map<String, Integer> wrongTries = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, String> lastBodies = new HashMap<>();
    private int nextLoginId = 1;
    private int requestCount;

    /** The data file: system property platform.data, else stubs/platform/platform.json. */
    public static JsonObject readData() throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(
                System.getProperty("platform.data", "stubs/platform/platform.json")), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Starts on the port, or on a free one for 0. */
    public PlatformServer(int port) throws IOException {
        data = readData();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            rsa = generator.generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            passwords.put(str(user, "name"), md5(str(user, "password")));
            if (num(user, "state") != 0) {
                states.put(str(user, "name"), num(user, "state"));
            }
        }
        HeldCertificate certificate = new HeldCertificate.Builder().commonName("127.0.0.1")
                .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(new HandshakeCertificates.Builder()
                .heldCertificate(certificate).build().sslContext()));
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized int getRequestCount() {
        return requestCount;
    }

    /** The JSON body last posted to the path (e.g. "login"), or null. */
    public synchronized String lastBody(String path) {
        return lastBodies.get(path);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        PlatformServer platform = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Platform stand-in on https://127.0.0.1:" + platform.getPort() + "/");
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        String path = exchange.getRequestURI().getPath();
        String reply = null;
        if (path.startsWith(PREFIX) && "POST".equals(exchange.getRequestMethod())) {
            try {
                reply = answer(path.substring(PREFIX.length()), body.toString("UTF-8"));
            } catch (RuntimeException e) {
                reply = null;
            }
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (path.contains("/mag/") ? "application/xml"
                : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The reply text to a POST to PREFIX + name, or null (HTTP 404) for an unknown path. */
    private synchronized String answer(String name, String body) {
        requestCount++;
        lastBodies.put(name, body);
        JsonObject p = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (MAG.contains(name)) {
            return mag(name, str(p, "param"));
        }
        JsonObject user = sessions.get(str(p, "sessionId"));
        if (!OPEN.contains(name) && !SESSION.contains(name)) {
            return null;
        } else if (user == null && SESSION.contains(name)) {
            return reply(206, "session timed out", null);
        }
        switch (name) {
            case "beforeLogin":
                return beforeLogin(p);
            case "login":
                return login(p);
            case "fetchCaptcha":
                return fetchCaptcha();
            case "fetchPasswordLevel":
                return ok(object("passwordLevel", data.get("passwordLevel")));
            case "modifyPassword":
                return modifyPassword(user, p);
            case "modifyPasswordAndLogin":
                return modifyPasswordAndLogin(p);
            case "logout":
                sessions.remove(str(p, "sessionId"));
                return ok(null);
            case "sendDeviceInfo":
            case "removeDeviceInfo":
                return ok(null);
            case "getRootNodeBySyscode":
                return root();
            case "getResourceByParentNode":
                return resources(p);
            case "getCameras":
                return cameras(p, find(tree(), "areas", "sysCode", str(p, "regionSysCode")), null);
            case "searchCameraResource":
                return cameras(p, null, str(p, "keyword").toLowerCase(Locale.ROOT));
            case "getServerInfo":
                JsonObject info = object("magInfo", data.get("mag"));
                info.add("pushServerInfo", data.get("push"));
                info.add("netZoneId", data.get("netZoneId"));
                return ok(info);
            case "getCameraInfo":
                return cameraInfo(p);
            case "getDeviceInfo":
                return deviceInfo(p);
            case "getEzvizAccount":
                return ok(data.getAsJsonObject("ezviz"));
            case "getEzvizToken":
                return ok(object("accessToken", "at." + md5(str(data.getAsJsonObject("ezviz"), "appKey")
                        + str(p, "sessionId"))));
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ login and password

    private String beforeLogin(JsonObject p) {
        JsonObject user = user(str(p, "username"));
        JsonObject info = object("baseVersion", data.get("version"));
        info.addProperty("userSource", user == null ? 0 : num(user, "source"));
        info.addProperty("publicKey", Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()));
        return ok(info);
    }

    /**
     * Order of the checks: captcha (once the user has had captchaAfter wrong tries), password,
     * must-change state, then the measured password level against the platform's minimum.
     */
    private String login(JsonObject p) {
        String name = str(p, "username");
        JsonObject user = user(name);
        int tries = wrongTries.containsKey(name) ? wrongTries.get(name) : 0;
        int captchaAfter = num(data, "captchaAfter");
        if (tries >= captchaAfter) {
            String code = captchas.remove(str(p, "captchaKey"));
            if (code == null || !code.equalsIgnoreCase(str(p, "captcha"))) {
                return reply(110205, "wrong captcha", null);
            }
        }
        if (user == null || !passwordMatches(user, str(p, "password"))) {
            wrongTries.put(name, ++tries);
            return reply(110201, "wrong user name or password", object("captcha", tries >= captchaAfter ? "1" : ""));
        }
        wrongTries.remove(name);
        if (states.containsKey(name)) {
            return reply(states.get(name), "the password must be changed", object("userId", user.get("id")));
        }
        if (num(p, "passwordLevel") < num(data, "passwordLevel")) {
            return reply(110203, "the password is too weak", object("userId", user.get("id")));
        }
        return ok(session(user));
    }

    /** MD5 of the text in either case; for a user of source 1 also RSA under the handed-out key. */
    private boolean passwordMatches(JsonObject user, String sent) {
        String stored = passwords.get(str(user, "name"));
        if (sent.equalsIgnoreCase(stored)) {
            return true;
        }
        if (num(user, "source") != 1) {
            return false;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(sent));
            return md5(new String(plain, StandardCharsets.UTF_8)).equals(stored);
        } catch (Exception e) {
            return false;
        }
    }

    private JsonObject session(JsonObject user) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, user);
        JsonObject login = object("sessionId", sessionId);
        login.add("userId", user.get("id"));
        login.addProperty("loginId", nextLoginId++);
        login.add("userAuthority", user.get("authority"));
        login.addProperty("skinType", 0);
        login.add("platformPasswordLevel", data.get("passwordLevel"));
        login.addProperty("lifeTime", 1800);
        login.addProperty("platformId", "1");
        JsonArray model = new JsonArray();
        String[] functions = {"1", "1,2,3,4"};
        for (int code = 0; code < functions.length; code++) {
            JsonObject module = object("subSystemCode", code);
            module.addProperty("functionCode", functions[code]);
            module.add("subSystemVersion", data.get("version"));
            model.add(module);
        }
        login.add("model", model);
        return login;
    }

    private String fetchCaptcha() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        String key = UUID.randomUUID().toString();
        captchas.put(key, code.toString());
        JsonObject captcha = object("captcha", code.toString());
        captcha.addProperty("captchaKey", key);
        return ok(captcha);
    }

    private String modifyPassword(JsonObject user, JsonObject p) {
        String name = str(user, "name");
        if (!str(p, "oldPassword").equalsIgnoreCase(passwords.get(name))) {
            return reply(110401, "wrong old password", null);
        }
        passwords.put(name, str(p, "newPassword").toLowerCase(Locale.ROOT));
        return ok(null);
    }

    private String modifyPasswordAndLogin(JsonObject p) {
        String name = str(p, "username");
        JsonObject user = user(name);
        if (user == null || !str(p, "oldPassword").equalsIgnoreCase(passwords.get(name))) {
            return reply(110301, "wrong old password", null);
        }
        passwords.put(name, str(p, "newPassword").toLowerCase(Locale.ROOT));
        states.remove(name);
        return ok(session(user));
    }

    // ------------------------------------------------------------------ resources

    private JsonObject tree() {
        return data.getAsJsonObject("tree");
    }

    private String root() {
        JsonObject root = object("id", tree().get("id"));
        root.add("name", tree().get("name"));
        root.addProperty("nodeType", 1);
        return ok(root);
    }

    /** Children of the control centre (parentNodeType 1) or of an area (2). */
    private String resources(JsonObject p) {
        JsonObject parent = num(p, "parentNodeType") == 1 && num(p, "pid") == num(tree(), "id")
                ? tree() : find(tree(), "areas", "id", str(p, "pid"));
        JsonArray resources = new JsonArray();
        List<JsonObject> areas = parent == null ? new ArrayList<JsonObject>() : list(parent, "areas");
        for (JsonObject area : page(p, areas)) {
            List<JsonObject> cameras = new ArrayList<>();
            collect(area, cameras);
            int online = 0;
            for (JsonObject camera : cameras) {
                online += online(camera);
            }
            JsonObject resource = object("id", area.get("id"));
            resource.add("name", area.get("name"));
            resource.addProperty("nodeType", 2);
            resource.add("sysCode", area.get("sysCode"));
            resource.addProperty("cascadeFlag", area.has("cascade") ? 1 : 0);
            resource.addProperty("numShowFlag", 1);
            resource.addProperty("onlineNum", online);
            resource.addProperty("totalNum", cameras.size());
            resources.add(resource);
        }
        JsonObject sum = object("unitNum", 0);
        sum.addProperty("regionNum", areas.size());
        sum.add("resources", resources);
        return ok(sum);
    }

    /** The cameras of one area, or of the whole tree whose names hold the keyword. */
    private String cameras(JsonObject p, JsonObject area, String keyword) {
        List<JsonObject> found = new ArrayList<>();
        if (keyword == null) {
            if (area != null) {
                found.addAll(list(area, "cameras"));
            }
        } else {
            collect(tree(), found);
            for (int i = found.size() - 1; i >= 0; i--) {
                if (!str(found.get(i), "name").toLowerCase(Locale.ROOT).contains(keyword)) {
                    found.remove(i);
                }
            }
        }
        JsonArray cameras = new JsonArray();
        for (JsonObject camera : page(p, found)) {
            cameras.add(subCamera(camera));
        }
        JsonObject sum = object("cameraNum", found.size());
        sum.add("cameras", cameras);
        return ok(sum);
    }

    private JsonObject subCamera(JsonObject camera) {
        JsonObject sub = object("id", camera.get("id"));
        sub.add("name", camera.get("name"));
        sub.addProperty("isOnline", online(camera));
        sub.add("sysCode", camera.get("sysCode"));
        sub.addProperty("userCapability", camera.has("capability") ? str(camera, "capability") : "1,2,3,4");
        sub.addProperty("cascadeFlag", "cascade".equals(str(camera, "route")) ? 1 : 0);
        boolean ezviz = "ezviz".equals(str(camera, "route"));
        sub.addProperty("ezvizFlag", ezviz ? 1 : 0);
        sub.addProperty("ezvizSysCode", ezviz ? str(camera, "serial") + ":" + num(camera, "channel") : "");
        return sub;
    }

    /** Error 130201 for a camera that is not in the tree or that the platform refuses. */
    private String cameraInfo(JsonObject p) {
        JsonObject camera = find(tree(), "cameras", "sysCode", str(p, "cameraSysCode"));
        if (camera == null || camera.has("refused")) {
            return reply(130201, "the camera does not exist", null);
        }
        JsonObject info = subCamera(camera);
        String sysCode = str(camera, "sysCode");
        String recordPos = recordPos(camera);
        StringBuilder guids = new StringBuilder();
        for (String pos : recordPos.split(",")) {
            guids.append(guids.length() > 0 ? "," : "").append("guid-").append(sysCode).append("-").append(pos);
        }
        info.addProperty("guid", guids.toString());
        info.addProperty("recordPos", recordPos);
        boolean token = camera.has("authToken");
        info.addProperty("authTokenFlag", token ? 1 : 0);
        info.addProperty("authToken", token ? md5(str(p, "sessionId") + sysCode) : "");
        info.addProperty("extraSupport", camera.has("fishEye") ? 1 : 0);
        info.addProperty("fishEyeType", num(camera, "fishEye"));
        info.addProperty("eagleEyeType", 0);
        info.addProperty("cameraType", 0);
        info.add("deviceId", camera.get("device"));
        info.addProperty("deviceNetId", num(data, "netZoneId"));
        info.addProperty("deviceType", 0);
        info.add("channelNo", camera.get("channel"));
        info.addProperty("gbSysCode", info.get("cascadeFlag").getAsInt() == 1 ? "gb-" + sysCode : "");
        info.addProperty("ezvizSerialNum", str(camera, "serial"));
        info.addProperty("groupId", 0);
        info.addProperty("collectedFlag", 0);
        info.addProperty("longitude", "120.1" + num(camera, "id"));
        info.addProperty("latitude", "30.2" + num(camera, "id"));
        return ok(info);
    }

    /**
     * Only a device-direct device has an address and an account; others leave them empty. One
     * analog voice channel unless the data says else.
     */
    private String deviceInfo(JsonObject p) {
        JsonObject device = null;
        for (JsonElement e : data.getAsJsonArray("devices")) {
            if (str(e.getAsJsonObject(), "id").equals(str(p, "deviceId"))) {
                device = e.getAsJsonObject();
            }
        }
        if (device == null) {
            return reply(130202, "the device does not exist", null);
        }
        JsonObject info = object("channelNum", device.get("channels"));
        info.addProperty("analogVoiceChannelNum", device.has("analogVoiceChannels")
                ? num(device, "analogVoiceChannels") : 1);
        info.addProperty("digitVoiceChannelNum", num(device, "digitVoiceChannels"));
        info.addProperty("deviceIP", str(device, "ip"));
        info.add("deviceName", device.get("name"));
        info.addProperty("devicePassword", str(device, "password"));
        info.addProperty("devicePort", num(device, "port"));
        info.add("deviceType", device.get("type"));
        info.addProperty("deviceUsername", str(device, "user"));
        info.addProperty("indexCode", "dev-" + str(device, "id"));
        info.addProperty("userCapability", str(device, "capability"));
        return ok(info);
    }

    // ------------------------------------------------------------------ mag: PTZ and records

    private String mag(String path, String xml) {
        boolean ncg = path.toLowerCase(Locale.ROOT).contains("ncg");
        String code = tag(xml, "SzCamIndexCode|cameraindexcode|CameraIndexcode");
        JsonObject camera = find(tree(), "cameras", "sysCode", ncg ? code.replaceFirst("^gb-", "") : code);
        if (camera != null && (camera.has("refused") || ncg != "cascade".equals(str(camera, "route")))) {
            camera = null;
        }
        if (path.toLowerCase(Locale.ROOT).endsWith("ptz")) {
            int result = 0;
            if (!ncg && !sessions.containsKey(tag(xml, "SessionId"))) {
                result = 206;
            } else if (camera == null) {
                result = 130201;
            } else if (!Arrays.asList(str(subCamera(camera), "userCapability").split(",")).contains("4")) {
                result = 130401;
            }
            return magMessage(ncg ? 17 : 1, "<Result>" + result + "</Result>");
        }
        long begin = parseTime(tag(xml, "BeginTime"));
        long end = parseTime(tag(xml, "EndTime"));
        List<long[]> segments = new ArrayList<>();
        StringBuilder params = new StringBuilder("<BComplete>1</BComplete>");
        if (ncg) {
            if (camera != null) {
                segments = segments(camera, begin, end);
            }
            int from = Math.max(1, num(xml, "FromIndex"));
            int to = Math.min(segments.size(), num(xml, "ToIndex"));
            SimpleDateFormat compact = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            for (int i = from - 1; i < to; i++) {
                long[] s = segments.get(i);
                params.append("<Message><Pack><File><FileInfolist><Item><Name>").append(str(camera, "sysCode"))
                        .append("-").append(i + 1).append("</Name><BeginTime>").append(compact.format(s[0]))
                        .append("</BeginTime><EndTime>").append(compact.format(s[1])).append("</EndTime><RecordType>")
                        .append(s[2]).append("</RecordType></Item></FileInfolist></File></Pack></Message>");
            }
            return magMessage(10, params.toString());
        }
        String pos = String.valueOf(num(xml, "StorageType") + 1);
        String sysCode = camera == null ? "" : str(camera, "sysCode");
        if (camera != null && Arrays.asList(recordPos(camera).split(",")).contains(pos)
                && tag(xml, "Guid").equals("guid-" + sysCode + "-" + pos)) {
            segments = segments(camera, begin, end);
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'", Locale.US);
        String url = "playback/" + sysCode + "/" + pos;
        params.append("<QueryResult><QueryType>0</QueryType><bRecvAll>1</bRecvAll><SegmentCount>")
                .append(segments.size()).append("</SegmentCount><SegmentListPlayUrl>").append(url)
                .append("</SegmentListPlayUrl><SegmentList>");
        for (int i = 0; i < segments.size(); i++) {
            long[] s = segments.get(i);
            params.append("<RecordSegment><BeginTime>").append(iso.format(s[0])).append("</BeginTime><EndTime>")
                    .append(iso.format(s[1])).append("</EndTime><RecordType>").append(s[2])
                    .append("</RecordType><MediaDataLen>").append((s[1] - s[0]) / 1000 * 65536)
                    .append("</MediaDataLen><PlayURL>").append(url).append("/").append(i + 1)
                    .append("</PlayURL><IsLocked>0</IsLocked></RecordSegment>");
        }
        params.append("</SegmentList><queryuuid>").append(UUID.randomUUID()).append("</queryuuid><ErrorCode>0")
                .append("</ErrorCode></QueryResult>");
        return magMessage(13, params.toString());
    }

    /** Record positions (storage type + 1) of the camera, "1,2" unless the data says else. */
    private static String recordPos(JsonObject camera) {
        return camera.has("recordPos") ? str(camera, "recordPos") : "1,2";
    }

    /** Record segments of the camera within begin..end, its spans starting (id % 4) * 10 minutes later. */
    private List<long[]> segments(JsonObject camera, long begin, long end) {
        return planSegments(data.getAsJsonObject("records"), num(camera, "id") % 4 * 600000L, begin, end);
    }

    /**
     * Record segments {begin ms, end ms, record type} of the record plan within begin..end: its
     * daily spans on each of its last days up to today, but for its empty day, each starting later
     * by shift ms. The EZVIZ stand-in answers its record searches from them too.
     */
    public static List<long[]> planSegments(JsonObject plan, long shift, long begin, long end) {
        List<long[]> segments = new ArrayList<>();
        for (int back = num(plan, "days") - 1; back >= 0; back--) {
            if (back == num(plan, "emptyDay")) {
                continue;
            }
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            day.add(Calendar.DATE, -back);
            JsonArray spans = plan.getAsJsonArray("spans");
            for (int i = 0; i < spans.size(); i++) {
                String[] span = spans.get(i).getAsString().split("-");
                long start = Math.max(begin, day.getTimeInMillis() + clock(span[0]) + shift);
                long stop = Math.min(end, day.getTimeInMillis() + clock(span[1]));
                if (start < stop) {
                    segments.add(new long[]{start, stop, i % 2 == 0 ? 1 : 2});
                }
            }
        }
        return segments;
    }

    private static long clock(String time) {
        String[] hms = time.split(":");
        return ((Integer.parseInt(hms[0]) * 60 + Integer.parseInt(hms[1])) * 60 + Integer.parseInt(hms[2])) * 1000L;
    }

    /** Epoch seconds, ISO (2017-03-05T08:05:09.000Z) or compact (20170305T080509Z), local time. */
    private static long parseTime(String text) {
        try {
            if (text.matches("\\d+")) {
                return Long.parseLong(text) * 1000;
            }
            return text.contains("-") ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(text).getTime()
                    : new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String magMessage(int command, String params) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><MagMessage><Version>0.1</Version><Sequence>1</Sequence>"
                + "<CommandType>1</CommandType><Command>" + command + "</Command><Params>" + params
                + "</Params></MagMessage>";
    }

    /** Text of the first element whose name matches the pattern, or "". */
    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<(" + name + ")>([^<]*)</\\1>").matcher(xml);
        return m.find() ? m.group(2).trim() : "";
    }

    private static int num(String xml, String name) {
        try {
            return Integer.parseInt(tag(xml, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject user(String name) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "name").equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The node of the subtree (itself included) whose list member has the key's value. */
    private static JsonObject find(JsonObject node, String member, String key, String value) {
        for (JsonObject child : list(node, member)) {
            if (str(child, key).equals(value)) {
                return child;
            }
        }
        for (JsonObject area : list(node, "areas")) {
            JsonObject found = find(area, member, key, value);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(JsonObject node, List<JsonObject> cameras) {
        cameras.addAll(list(node, "cameras"));
        for (JsonObject area : list(node, "areas")) {
            collect(area, cameras);
        }
    }

    private static List<JsonObject> list(JsonObject node, String member) {
        List<JsonObject> list = new ArrayList<>();
        if (node.has(member)) {
            for (JsonElement e : node.getAsJsonArray(member)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** Page curPage (from 1) of numPerPage items. */
    private static List<JsonObject> page(JsonObject p, List<JsonObject> all) {
        int size = Math.max(1, num(p, "numPerPage"));
        int from = (int) Math.min(all.size(), (long) (Math.max(1, num(p, "curPage")) - 1) * size);
        return all.subList(from, (int) Math.min(all.size(), (long) from + size));
    }

    private static int online(JsonObject camera) {
        return camera.has("online") ? num(camera, "online") : 1;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject object(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
        return o;
    }

    private static String ok(JsonObject data) {
        return reply(200, "success", data);
    }

    private static String reply(int code, String msg, JsonObject data) {
        JsonObject body = object("code", code);
        body.addProperty("msg", msg);
        if (data != null) {
            body.add("data", data);
        }
        return body.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
