// Stands in for the app's tracking server (and the geocoding service it calls), answering the API
// in ../shared/api.md from data.json beside this file. Requests arrive through the JVM's HTTP
// proxy setting, so paths look like http://tracking.example/<context>/<endpoint>?<query>.
// HTTPS (the geocoder) arrives through the https proxy setting at tlsPort(): a CONNECT tunnel,
// TLS with a certificate made here for the geocoder's host, then the same routes. A client trusts
// it through clientContext(). Every reply is computed from the data and the request; changes are
// kept in memory only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Answers reverse geocoding from the named places in data.json, not from the Google Geocoding API.
 * A reply holds only a results array, with at most one entry, and that entry carries only
 * formatted_address. The real API also sends a status field (such as OK or ZERO_RESULTS), address
 * components and geometry, and it refuses a request without a valid API key. This stub never reads
 * a key parameter.
 */
public final class StubServer {
    private static final String DATA = "stubs/server/stubserver/data.json";
    private static final String USER_CTX = "getandrojsonforttsforfcm";
    private static final String SUB_CTX = "getandrojsonforsubusertts";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final double GEOCODE_REACH_KM = 5;

    private static final String TLS_HOST = "maps.googleapis.com";
    private static final String KEY_PASS = "stubserver";
    private static KeyStore keys;

    private final JSONObject data;
    private final HttpServer http;
    private final SSLContext serverTls;
    private final ServerSocket tunnel;
    private final long startMillis = System.currentTimeMillis();
    private final Random random = new Random();
    private final Map<String, String[]> pendingOtp = new HashMap<>(); // user -> {otp, imei}
    private final Map<String, String> lastOtp = new HashMap<>();      // user -> last OTP made
    private final Map<String, String> fcmKeys = new HashMap<>();      // context|user|imei -> key

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer listening on 127.0.0.1:" + server.port() + ", HTTPS proxy on " + server.tlsPort());
    }

    /** Starts a server on the port (0 = any free port) with the data file loaded fresh. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The port that takes HTTPS through the JVM's https.proxyHost/https.proxyPort setting. */
    public int tlsPort() {
        return tunnel.getLocalPort();
    }

    /** TLS for a client of this stub: it trusts the certificate the stub serves. */
    public static SSLContext clientContext() throws IOException {
        try {
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keys());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trust.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** One key and certificate for the geocoder's host per JVM, made with the JDK's keytool. */
    private static synchronized KeyStore keys() throws IOException {
        if (keys == null) {
            Path file = Files.createTempDirectory("stubserver").resolve("stub.p12");
            try {
                Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                        "-dname", "CN=" + TLS_HOST, "-ext", "SAN=dns:" + TLS_HOST, "-storetype", "PKCS12",
                        "-keystore", file.toString(), "-storepass", KEY_PASS, "-keypass", KEY_PASS)
                        .redirectErrorStream(true).start();
                String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (keytool.waitFor() != 0) throw new IOException("keytool: " + out);
                KeyStore store = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(file)) {
                    store.load(in, KEY_PASS.toCharArray());
                }
                keys = store;
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
        }
        return keys;
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                Thread t = new Thread(() -> tunnel(client), "stub-https");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return; // stopped
            }
        }
    }

    /** Answers the CONNECT, takes the TLS as the host, and passes the plain HTTP to this stub's own port. */
    private void tunnel(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            int last = 0, b;
            while ((b = in.read()) >= 0 && (last = (last << 8 | b)) != 0x0d0a0d0a) {
                // the CONNECT line and its headers, up to the blank line
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            client.getOutputStream().flush();
            // The certificate presented is the one from keys(), issued for maps.googleapis.com
            // whatever host the CONNECT line named. The real host serves a certificate signed by a
            // public authority, which a default TLS setup accepts, while this one is accepted only
            // by a client built from clientContext().
            SSLSocket tls = (SSLSocket) serverTls.getSocketFactory().createSocket(client, TLS_HOST, client.getPort(), false);
            tls.setUseClientMode(false);
            try (tls; Socket plain = new Socket(InetAddress.getLoopbackAddress(), port())) {
                Thread up = new Thread(() -> pipe(tls, plain), "stub-https-up");
                up.setDaemon(true);
                up.start();
                pipe(plain, tls);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException | UnsupportedOperationException e) {
            // one side closed
        }
    }

    /** The last OTP made for that user (what the SMS would carry), or null. */
    public synchronized String otpFor(String username) {
        return lastOtp.get(username);
    }

    /** The mileage stored for that device, or null for an unknown device. */
    public synchronized String mileageOf(int did) {
        JSONObject dev = device(String.valueOf(did));
        return dev == null ? null : dev.optString("mileage");
    }

    private StubServer(int port) throws IOException {
        Path file = Path.of(DATA);
        if (!Files.exists(file)) file = Path.of("stubserver/data.json");
        if (!Files.exists(file)) file = Path.of("data.json");
        try {
            data = new JSONObject(Files.readString(file));
        } catch (JSONException e) {
            throw new IOException("bad " + file + ": " + e.getMessage(), e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        try {
            KeyManagerFactory key = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            key.init(keys(), KEY_PASS.toCharArray());
            serverTls = SSLContext.getInstance("TLS");
            serverTls.init(key.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptTunnels, "stub-https-accept");
        accept.setDaemon(true);
        accept.start();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try {
            URI uri = ex.getRequestURI(); // absolute (through a proxy) or relative: the path is the same
            body = route(uri.getPath(), query(uri.getRawQuery()));
            if (body == null) {
                code = 404;
                body = "Not found";
            }
        } catch (RuntimeException e) {
            code = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        boolean json = body.startsWith("[") || body.startsWith("{");
        ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The reply body for a path and its decoded query, or null for an unknown path. */
    private synchronized String route(String path, Map<String, String> query) {
        Function<String, String> p = k -> query.getOrDefault(k, "").trim();
        if (path.equals("/maps/api/geocode/json")) return geocode(p.apply("latlng"));
        String[] seg = path.replaceFirst("^/+", "").split("/");
        if (seg.length != 2 || !(seg[0].equals(USER_CTX) || seg[0].equals(SUB_CTX))) return null;
        boolean sub = seg[0].equals(SUB_CTX);
        JSONObject me = person(sub, p.apply("mid"));
        JSONObject dev = device(p.apply("did"));
        String sdt = p.apply("sdt"), edt = p.apply("edt");
        switch (seg[1]) {
            case "login.do": return sub ? subLogin(p.apply("username"), p.apply("password"))
                    : login(p.apply("username"), p.apply("password"), p.apply("mobile"), p.apply("imei"));
            case "otp.do": return sub ? "-1" : otp(p.apply("username"), p.apply("password"), p.apply("mobile"), p.apply("otp"));
            case "fcmRegister.do": return fcm(seg[0] + "|" + p.apply("username") + "|" + p.apply("imei"), p.apply("key"));
            case "vehicleStatus.do": return vehicleStatus(me);
            case "deviceList.do": return deviceList(me, p.apply("status"));
            case "singleDevice.do": return dev == null ? "[]" : arr(record(dev));
            case "address.do": return dev == null ? "[]" : arr(obj("location", nearestPlace(position(dev)).optString("name")));
            case "totalKm.do": return arr(obj("todaytotalkm", num(sum(trips(dev, sdt, edt), "km"))));
            case "stoppageTime.do": return arr(obj("TotalStoppageTime", ms(sum(trips(dev, sdt, edt), "stopMin"))));
            case "travelDetails.do": return travelDetails(dev, sdt, edt);
            case "distance.do": return distance(me, sdt, edt);
            case "smsCommands.do": return smsCommands(me);
            case "reports.do": return reports(me);
            case "deviceNames.do": return deviceNames(me);
            case "setMileage.do": return setMileage(dev, p.apply("mileage"));
            case "alerts.do": return alerts(me);
            case "managerAlert.do": return setSwitch(me, "manageralert", null, p.apply("status"));
            case "alertOnOff.do": return setSwitch(me, "alerts", p.apply("alertId"), p.apply("status"));
            case "deviceAlerts.do": return deviceAlerts(me);
            case "deviceAlert.do": return setSwitch(dev, "devicealert", null, p.apply("status"));
            case "deviceAlertOnOff.do": return setSwitch(dev, "alerts", p.apply("alertId"), p.apply("status"));
            case "advanced.do": return advanced(me);
            case "advancedSet.do": return advancedSet(me, p.apply("settingalertId"), p.apply("value"));
            case "advancedReset.do": return advancedReset(me);
            case "advancedDeviceSet.do": return advancedSet(dev, p.apply("settingalertId"), p.apply("value"));
            case "advancedDeviceReset.do": return advancedReset(dev);
            case "changePassword.do": return changePassword(me, p.apply("oldPwd"), p.apply("newPwd"));
            case "history.do": return new JSONArray(track(dev, sdt, edt)).toString();
            case "stoppages.do": return stoppages(track(dev, sdt, edt));
            case "overspeed.do": return overspeed(dev, track(dev, sdt, edt));
            case "poiHistory.do": return poiHistory(track(dev, sdt, edt));
            case "inputHistory.do": return inputHistory(track(dev, sdt, edt));
            default: return null;
        }
    }

    // ---- Login ----

    private String login(String user, String password, String mobile, String imei) {
        JSONObject account = account(user, password, mobile);
        if (account == null) return "-1";
        if (!account.optBoolean("active")) return "-2";
        if (contains(account.optJSONArray("imeis"), imei)) return account.optString("id");
        String otp = String.valueOf(1000 + random.nextInt(9000));
        pendingOtp.put(user, new String[] {otp, imei});
        lastOtp.put(user, otp);
        System.out.println("OTP for " + user + " sent to " + mobile + ": " + otp);
        return obj("Status", "OTP Sent to " + mobile).toString();
    }

    private String otp(String user, String password, String mobile, String otp) {
        JSONObject account = account(user, password, mobile);
        String[] pending = pendingOtp.get(user);
        if (account == null || pending == null || !pending[0].equals(otp)) return "-1";
        if (!account.optBoolean("active")) return "-2";
        pendingOtp.remove(user);
        account.optJSONArray("imeis").put(pending[1]);
        return account.optString("id");
    }

    private String subLogin(String user, String password) {
        for (JSONObject account : list(data, "accounts")) {
            for (JSONObject s : list(account, "subusers")) {
                if (s.optString("user").equals(user) && s.optString("password").equals(password)) {
                    boolean active = s.optBoolean("active") && account.optBoolean("active");
                    return active ? s.optString("id") : "-2";
                }
            }
        }
        return "-1";
    }

    private JSONObject account(String user, String password, String mobile) {
        for (JSONObject a : list(data, "accounts")) {
            if (a.optString("user").equals(user) && a.optString("password").equals(password)
                    && a.optString("mobile").equals(mobile)) return a;
        }
        return null;
    }

    private String fcm(String slot, String key) {
        if (key.equals(fcmKeys.get(slot))) return "1";
        fcmKeys.put(slot, key);
        return "0";
    }

    private String changePassword(JSONObject me, String oldPwd, String newPwd) {
        if (me == null || !me.optString("password").equals(oldPwd)) return "Old password does not match";
        set(me, "password", newPwd);
        return "Your password Reset Successfully";
    }

    // ---- Devices ----

    /** The device record of api.md, as of now. */
    private JSONObject record(JSONObject d) {
        LocalDateTime last = lastReport(d);
        long holdMinutes = d.optLong("holdMin");
        double[] pos = position(d);
        return obj("location", nearestPlace(pos).optString("name"),
                "speed", num(d.optDouble("speed")),
                "ddate", last.format(TIME),
                "dname", d.optString("dname"),
                "ac", String.valueOf(d.optBoolean("ac")),
                "ignition", String.valueOf(d.optBoolean("ignition")),
                "power", String.valueOf(d.optBoolean("power")),
                "did", d.optString("did"),
                "latlang", String.format(Locale.ROOT, "%.5f,%.5f", pos[0], pos[1]),
                "type", d.optString("type"),
                "lastmove", last.minusMinutes(holdMinutes).format(TIME),
                "Battery", d.optString("battery"),
                "holdtime", String.valueOf(holdMinutes * 60_000),
                "gps", d.optBoolean("gps"));
    }

    private static LocalDateTime lastReport(JSONObject d) {
        return LocalDateTime.now().minusMinutes(d.optLong("minutesAgo"));
    }

    /** Status as the app reads it: not reported today = dead, moving = running, ignition on = idle. */
    private static String status(JSONObject d) {
        if (!lastReport(d).toLocalDate().equals(LocalDate.now())) return "dead";
        if (d.optDouble("speed") > 0) return "running";
        return d.optBoolean("ignition") ? "idle" : "stop";
    }

    /** Start position, moved along the heading at the device's speed since the server started. */
    private double[] position(JSONObject d) {
        if (!status(d).equals("running")) return moved(d, 0);
        return moved(d, d.optDouble("speed") * (System.currentTimeMillis() - startMillis) / 3_600_000.0);
    }

    /** The device's start position moved km along its heading. */
    private static double[] moved(JSONObject d, double km) {
        double lat = d.optDouble("lat"), lng = d.optDouble("lng");
        double heading = Math.toRadians(d.optDouble("heading"));
        return new double[] {lat + km * Math.cos(heading) / 111.32,
                lng + km * Math.sin(heading) / (111.32 * Math.cos(Math.toRadians(lat)))};
    }

    private String vehicleStatus(JSONObject me) {
        Map<String, Integer> count = new HashMap<>();
        List<JSONObject> devices = devicesOf(me);
        for (JSONObject d : devices) count.merge(status(d), 1, Integer::sum);
        return arr(obj("running", String.valueOf(count.getOrDefault("running", 0)),
                "stop", String.valueOf(count.getOrDefault("stop", 0)),
                "ideal", String.valueOf(count.getOrDefault("idle", 0)),
                "dead", String.valueOf(count.getOrDefault("dead", 0)),
                "total", String.valueOf(devices.size())));
    }

    private String deviceList(JSONObject me, String status) {
        JSONArray out = new JSONArray();
        for (JSONObject d : devicesOf(me)) {
            if (status.equals("all") || status.equals(status(d))) out.put(record(d));
        }
        return out.toString();
    }

    private String deviceNames(JSONObject me) {
        JSONArray out = new JSONArray();
        for (JSONObject d : devicesOf(me)) out.put(obj("dname", d.optString("dname"), "did", d.optInt("did")));
        return out.toString();
    }

    private String smsCommands(JSONObject me) {
        JSONArray out = new JSONArray();
        for (JSONObject d : devicesOf(me)) {
            for (JSONObject c : list(data, "sms")) {
                if (c.optInt("did") != d.optInt("did")) continue;
                out.put(obj("commandname", c.optString("commandname"), "devicename", d.optString("dname"),
                        "smscommand", c.optString("smscommand"), "simno", d.optString("sim"), "did", d.optString("did")));
            }
        }
        return out.toString();
    }

    private String reports(JSONObject me) {
        JSONArray out = new JSONArray();
        JSONArray names = me == null ? new JSONArray() : me.optJSONArray("reports");
        for (int i = 0; i < names.length(); i++) out.put(obj("reportname", names.optString(i)));
        return out.toString();
    }

    private String setMileage(JSONObject dev, String mileage) {
        if (dev != null) set(dev, "mileage", mileage);
        return arr(obj("success", String.valueOf(dev != null)));
    }

    // ---- Trips and reports ----

    /** The device's daily trips whose day lies between sdt and edt (either order), oldest first. */
    private static List<JSONObject> trips(JSONObject dev, String sdt, String edt) {
        List<JSONObject> out = new ArrayList<>();
        LocalDate from = day(sdt), to = day(edt);
        if (dev == null || from == null || to == null) return out;
        if (from.isAfter(to)) {
            LocalDate t = from;
            from = to;
            to = t;
        }
        for (JSONObject trip : list(dev, "trips")) {
            LocalDate date = tripDate(trip);
            if (!date.isBefore(from) && !date.isAfter(to)) out.add(trip);
        }
        out.sort(Comparator.comparing(StubServer::tripDate));
        return out;
    }

    private static LocalDate tripDate(JSONObject trip) {
        return LocalDate.now().minusDays(trip.optLong("daysAgo"));
    }

    /** A date sent as yyyy-MM-dd (a time after it is ignored), dd-MM-yyyy or dd/MM/yyyy; else null. */
    private static LocalDate day(String text) {
        String s = text.length() >= 10 ? text.substring(0, 10) : text;
        for (String pattern : new String[] {"yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy", "yyyy/MM/dd"}) {
            try {
                return LocalDate.parse(s, DateTimeFormatter.ofPattern(pattern));
            } catch (RuntimeException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static double sum(List<JSONObject> trips, String key) {
        double total = 0;
        for (JSONObject t : trips) total += t.optDouble(key);
        return total;
    }

    private String travelDetails(JSONObject dev, String sdt, String edt) {
        JSONArray out = new JSONArray();
        for (JSONObject t : trips(dev, sdt, edt)) {
            double km = t.optDouble("km"), driveMin = t.optDouble("driveMin");
            out.put(obj("TotalStoppageTime", ms(t.optDouble("stopMin")),
                    "TotalDriveTime", ms(driveMin),
                    "Totalidealtime", ms(t.optDouble("idleMin")),
                    "devicename", dev.optString("dname"),
                    "AvgSpeed", num(driveMin > 0 ? km * 60 / driveMin : 0),
                    "MaxSpeed", num(t.optDouble("maxSpeed")),
                    "date", tripDate(t).toString(),
                    "TotalDistance", num(km)));
        }
        return out.toString();
    }

    private String distance(JSONObject me, String sdt, String edt) {
        if (me == null) return "[]";
        JSONObject all = new JSONObject();
        for (JSONObject d : devicesOf(me)) set(all, d.optString("dname"), num(sum(trips(d, sdt, edt), "km")));
        return arr(all);
    }

    // ---- Tracks: the history, stoppage, overspeed, POI and input reports ----

    private static final int TRACK_STEP_MIN = 5;

    /**
     * The device's positions on its trip days between sdt and edt, oldest first, one every
     * TRACK_STEP_MIN minutes from midnight: stopped with the ignition off for half the day's stop
     * time, driving half the drive time, idling, driving the rest, then stopped again. Each drive
     * covers half the km along the device's heading with its speed rising to the day's maxSpeed
     * and falling back.
     */
    private List<JSONObject> track(JSONObject dev, String sdt, String edt) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject trip : trips(dev, sdt, edt)) {
            double drive = trip.optDouble("driveMin") / 2, idle = trip.optDouble("idleMin"), stop = trip.optDouble("stopMin") / 2;
            double km = trip.optDouble("km"), max = trip.optDouble("maxSpeed");
            double[] ends = {stop, stop + drive, stop + drive + idle, stop + 2 * drive + idle, 2 * stop + 2 * drive + idle};
            for (int t = 0; t < ends[4]; t += TRACK_STEP_MIN) {
                int phase = 0;
                while (t >= ends[phase]) phase++;
                double speed = 0, done = phase < 2 ? 0 : phase == 4 ? km : km / 2;
                if (phase == 1 || phase == 3) {
                    double into = t - ends[phase - 1];
                    speed = Math.max(1, Math.round(max * Math.sin(Math.PI * (into + 0.5) / drive)));
                    done += km / 2 * (1 - Math.cos(Math.PI * into / drive)) / 2;
                }
                double[] at = moved(dev, done);
                out.add(obj("ddate", tripDate(trip).atStartOfDay().plusMinutes(t).format(TIME),
                        "latlang", String.format(Locale.ROOT, "%.5f,%.5f", at[0], at[1]),
                        "speed", num(speed),
                        "ignition", String.valueOf(phase > 0 && phase < 4),
                        "location", nearestPlace(at).optString("name")));
            }
        }
        return out;
    }

    /** Each run of positions with speed 0 within a day, from its first to its last position. */
    private static String stoppages(List<JSONObject> track) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < track.size(); i++) {
            if (track.get(i).optDouble("speed") > 0) continue;
            JSONObject first = track.get(i);
            int last = i;
            while (last + 1 < track.size() && track.get(last + 1).optDouble("speed") == 0
                    && track.get(last + 1).optString("ddate").startsWith(first.optString("ddate").substring(0, 10))) last++;
            JSONObject end = track.get(last);
            long ms = Duration.between(LocalDateTime.parse(first.optString("ddate"), TIME),
                    LocalDateTime.parse(end.optString("ddate"), TIME)).toMillis();
            out.put(obj("startdate", first.optString("ddate"), "enddate", end.optString("ddate"),
                    "stoptime", String.valueOf(ms), "latlang", first.optString("latlang"), "location", first.optString("location")));
            i = last;
        }
        return out.toString();
    }

    /** The positions above the Overspeed limit: the device's advanced value, else its owner's, else the default. */
    private String overspeed(JSONObject dev, List<JSONObject> track) {
        JSONObject def = find(list(data, "advanced"), "Alerttype", "Overspeed");
        String id = def.optString("settingalertid");
        String limit = def.optString("default");
        for (JSONObject account : list(data, "accounts")) {
            if (dev != null && contains(account.optJSONArray("devices"), dev.optString("did"))) {
                limit = map(account, "advanced").optString(id, limit);
            }
        }
        if (dev != null) limit = map(dev, "advanced").optString(id, limit);
        JSONArray out = new JSONArray();
        for (JSONObject at : track) {
            if (at.optDouble("speed") <= Double.parseDouble(limit)) continue;
            out.put(obj("ddate", at.optString("ddate"), "speed", at.optString("speed"), "limit", limit,
                    "latlang", at.optString("latlang"), "location", at.optString("location")));
        }
        return out.toString();
    }

    /** Each run of positions within reach of a named place, by arrival. */
    private String poiHistory(List<JSONObject> track) {
        List<JSONObject> visits = new ArrayList<>();
        for (JSONObject place : list(data, "places")) {
            JSONObject visit = null;
            for (JSONObject at : track) {
                String[] ll = at.optString("latlang").split(",");
                if (km(new double[] {Double.parseDouble(ll[0]), Double.parseDouble(ll[1])}, place) > GEOCODE_REACH_KM) {
                    visit = null;
                } else if (visit == null) {
                    visit = obj("poiname", place.optString("name"), "arrival", at.optString("ddate"), "departure", at.optString("ddate"));
                    visits.add(visit);
                } else {
                    set(visit, "departure", at.optString("ddate"));
                }
            }
        }
        visits.sort(Comparator.comparing(v -> v.optString("arrival")));
        return new JSONArray(visits).toString();
    }

    /** Each change of ignition along the track. */
    private static String inputHistory(List<JSONObject> track) {
        JSONArray out = new JSONArray();
        for (int i = 1; i < track.size(); i++) {
            String on = track.get(i).optString("ignition");
            if (on.equals(track.get(i - 1).optString("ignition"))) continue;
            out.put(obj("inputname", "Ignition", "status", on.equals("true") ? "ON" : "OFF", "ddate", track.get(i).optString("ddate")));
        }
        return out.toString();
    }

    // ---- Alerts ----

    private String alerts(JSONObject me) {
        if (me == null) return "[]";
        JSONArray settings = new JSONArray();
        for (JSONObject type : list(data, "alertTypes")) {
            String id = type.optString("alertId");
            settings.put(obj("alertId", id, "Alerttype", type.optString("Alerttype"), "alertstatus", switchState(me, id)));
        }
        return arr(obj("manageralert", me.optString("manageralert"), "alertsetting", settings));
    }

    private String deviceAlerts(JSONObject me) {
        JSONArray out = new JSONArray();
        for (JSONObject d : devicesOf(me)) {
            JSONArray each = new JSONArray();
            for (JSONObject type : list(data, "alertTypes")) {
                String id = type.optString("alertId");
                each.put(obj("alerttype", type.optString("Alerttype"), "ison", switchState(d, id), "alertid", id));
            }
            out.put(obj("devicealert", d.optString("devicealert"), "dname", d.optString("dname"),
                    "did", d.optInt("did"), "devicealertarry", each));
        }
        return out.toString();
    }

    /** An alert's switch for a user or device: "false" = on (the server's inverted meaning). */
    private static String switchState(JSONObject owner, String alertId) {
        return map(owner, "alerts").optString(alertId, "true");
    }

    /** Stores a switch sent as on/off ("on" is kept as "false"); answers the rows written. */
    private String setSwitch(JSONObject owner, String field, String alertId, String status) {
        String value = status.equals("on") ? "false" : status.equals("off") ? "true" : null;
        if (owner == null || value == null) return "0";
        if (alertId == null) {
            set(owner, field, value);
        } else if (find(list(data, "alertTypes"), "alertId", alertId) != null) {
            set(map(owner, field), alertId, value);
        } else {
            return "0";
        }
        return "1";
    }

    // ---- Advanced settings ----

    private String advanced(JSONObject me) {
        if (me == null) return "[]";
        JSONArray devices = new JSONArray();
        for (JSONObject d : devicesOf(me)) {
            devices.put(obj("did", d.optString("did"), "dname", d.optString("dname"), "alerts", settingsOf(d)));
        }
        return arr(obj("maangeralert", settingsOf(me), "devicealert", devices));
    }

    private JSONArray settingsOf(JSONObject owner) {
        JSONArray out = new JSONArray();
        for (JSONObject def : list(data, "advanced")) {
            String id = def.optString("settingalertid");
            out.put(obj("Alerttype", def.optString("Alerttype"), "displaytype", def.optString("displaytype"),
                    "unit", def.optString("unit"), "defalutvalues", def.optString("defalutvalues"),
                    "value", map(owner, "advanced").optString(id, def.optString("default")), "settingalertid", id));
        }
        return out;
    }

    private String advancedSet(JSONObject owner, String id, String value) {
        if (owner == null || find(list(data, "advanced"), "settingalertid", id) == null) return "0";
        set(map(owner, "advanced"), id, value);
        return "1";
    }

    /** Puts every value back to its default; answers how many were not at the default. */
    private String advancedReset(JSONObject owner) {
        if (owner == null) return "0";
        int changed = 0;
        for (JSONObject def : list(data, "advanced")) {
            String value = map(owner, "advanced").optString(def.optString("settingalertid"), def.optString("default"));
            if (!value.equals(def.optString("default"))) changed++;
        }
        set(owner, "advanced", new JSONObject());
        return String.valueOf(changed);
    }

    // ---- Geocoder ----

    private String geocode(String latlng) {
        // A point within GEOCODE_REACH_KM of its nearest place gives exactly one result, and any
        // other point gives an empty array. The real API usually answers a point on land with
        // several results, ranked from the most to the least specific address.
        JSONArray results = new JSONArray();
        String[] parts = latlng.split(",");
        try {
            // A latlng value that is not two numbers separated by a comma gives an empty results
            // array here. The real API answers such a request with the status INVALID_REQUEST.
            double[] at = {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            JSONObject place = nearestPlace(at);
            if (km(at, place) <= GEOCODE_REACH_KM) results.put(obj("formatted_address", place.optString("name")));
        } catch (RuntimeException e) {
            // not a "lat,lng" pair: no results
        }
        return obj("results", results).toString();
    }

    private JSONObject nearestPlace(double[] at) {
        return list(data, "places").stream().min(Comparator.comparingDouble(place -> km(at, place))).orElseThrow();
    }

    /** Great-circle distance in km from a position to a place. */
    private static double km(double[] at, JSONObject place) {
        double lat1 = Math.toRadians(at[0]), lat2 = Math.toRadians(place.optDouble("lat"));
        double dLat = lat2 - lat1, dLng = Math.toRadians(place.optDouble("lng") - at[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // ---- Data helpers ----

    /** The user (User context) or sub user (Sub User context) with that id, or null. */
    private JSONObject person(boolean sub, String id) {
        for (JSONObject account : list(data, "accounts")) {
            JSONObject found = sub ? find(list(account, "subusers"), "id", id)
                    : account.optString("id").equals(id) ? account : null;
            if (found != null) return found;
        }
        return null;
    }

    private JSONObject device(String did) {
        return find(list(data, "devices"), "did", did);
    }

    private List<JSONObject> devicesOf(JSONObject person) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray dids = person == null ? new JSONArray() : person.optJSONArray("devices");
        for (int i = 0; i < dids.length(); i++) {
            JSONObject d = device(dids.optString(i));
            if (d != null) out.add(d);
        }
        return out;
    }

    private static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    private static JSONObject find(List<JSONObject> items, String key, String value) {
        for (JSONObject o : items) if (o.optString(key).equals(value)) return o;
        return null;
    }

    private static boolean contains(JSONArray a, String value) {
        for (int i = 0; i < a.length(); i++) if (a.optString(i).equals(value)) return true;
        return false;
    }

    /** The object under key, created empty if missing. */
    private static JSONObject map(JSONObject o, String key) {
        if (o.optJSONObject(key) == null) set(o, key, new JSONObject());
        return o.optJSONObject(key);
    }

    /** A JSON object from key, value pairs, in that order. */
    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) set(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static void set(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) { // a checked exception in Android's org.json
            throw new IllegalArgumentException(e);
        }
    }

    private static String arr(JSONObject one) {
        return new JSONArray().put(one).toString();
    }

    /** A number as text with at most one decimal: 12.5, 40, 0. */
    private static String num(double x) {
        return BigDecimal.valueOf(Math.round(x * 10) / 10.0).stripTrailingZeros().toPlainString();
    }

    /** Minutes as milliseconds text. */
    private static String ms(double minutes) {
        return String.valueOf(Math.round(minutes * 60_000));
    }
}
