// Stand-in for the company's middle-tier web service (the .asmx service at /ws_middle3/service.asmx)
// that the MDS app calls. It answers the app's stored-procedure calls from a small data file
// (stubs/service/mds-data.txt, format described at its top); saves change only the in-memory data.
package stubs.middletier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads pipe-separated user, cust and asset records into maps in file order, then serves them from
 * an HttpServer bound to the loopback address. Each POST to PATH has its form body decoded, and
 * the synchronized answer method picks a handler from op, sp and param. It replies hasil with an
 * optional disp, or err when a handler throws Fail. Records are joined with AM and lists within a
 * field with VM, and custDetail writes EMPTY for blank fields. MSAFE_Save calls other than POSTING
 * are kept in saved under sequential SAFE ids, and the synchronized test accessors read that same
 * state.
 */
public final class MiddleTierStub {
    public static final String PATH = "/ws_middle3/service.asmx";
    public static final String DEFAULT_DATA = "stubs/service/mds-data.txt";
    static final char AM = (char) 254, VM = (char) 253, EMPTY = (char) 250;

    /** Thrown by a handler to answer err=<message>. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        Fail(String msg) { super(msg); }
    }

    private static final class User {
        String id, name, soff, dsr, dsrDate, dsrType, personal, assistant, assistantName, route, plate, sid;
        boolean posted;
    }

    private static final class Cust {
        String id, soff, route, name, address, locType, freezer, lat, lon;
        int order, top, giro;
        List<String> competitors = new ArrayList<>();
    }

    private String serverDb = "", version = "";
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Cust> custs = new LinkedHashMap<>();
    private final List<String[]> assets = new ArrayList<>(); // {custId, assetId, description}
    private final List<String[]> saved = new ArrayList<>();  // {key, type, mv, idsafe}
    private int safeCounter;
    private HttpServer server;

    private MiddleTierStub(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "server": serverDb = f[1]; version = f[2]; break;
                case "user": {
                    User u = new User();
                    u.id = f[1]; u.name = f[2]; u.soff = f[3]; u.dsr = f[4]; u.dsrDate = f[5]; u.dsrType = f[6];
                    u.personal = f[7]; u.assistant = f[8]; u.assistantName = f[9]; u.route = f[10];
                    u.plate = f[11]; u.sid = f[12];
                    users.put(u.id, u);
                    break;
                }
                case "cust": {
                    Cust c = new Cust();
                    c.id = f[1]; c.soff = f[2]; c.route = f[3]; c.order = toInt(f[4]); c.name = f[5];
                    c.address = f[6]; c.top = toInt(f[7]); c.giro = toInt(f[8]); c.locType = f[9];
                    c.freezer = f[10];
                    if (!f[11].isEmpty()) c.competitors.addAll(Arrays.asList(f[11].split(",")));
                    c.lat = f[12]; c.lon = f[13];
                    custs.put(c.id, c);
                    break;
                }
                case "asset": assets.add(new String[] {f[1], f[2], f[3]}); break;
                default: throw new IOException("Unknown record kind in " + dataFile + ": " + line);
            }
        }
    }

    private static int toInt(String s) { return s.isEmpty() ? 0 : Integer.parseInt(s.trim()); }

    public static MiddleTierStub start(int port) throws IOException { return start(port, DEFAULT_DATA); }

    public static MiddleTierStub start(int port, String dataFile) throws IOException {
        MiddleTierStub stub = new MiddleTierStub(dataFile);
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stub.server.createContext(PATH, stub::handle);
        stub.server.start();
        return stub;
    }

    public String url() { return "http://localhost:" + server.getAddress().getPort() + PATH; }

    public void stop() { server.stop(0); }

    // ---- read-only accessors for tests ----

    public synchronized List<String[]> savedTrans() {
        List<String[]> copy = new ArrayList<>();
        for (String[] t : saved) copy.add(t.clone());
        return Collections.unmodifiableList(copy);
    }

    public synchronized boolean isPosted(String dsr) {
        for (User u : users.values()) if (u.dsr.equals(dsr)) return u.posted;
        return false;
    }

    /** Stored value of a customer's field by attribute number (2 name, 3 or 4 address, 6 location type,
     *  7 freezer, 8 latitude, 9 longitude, 10 competitors VM-joined); "" when empty, null if unknown. */
    public synchronized String customerField(String idCust, int attribute) {
        Cust c = custs.get(idCust);
        if (c == null) return null;
        switch (attribute) {
            case 2: return c.name;
            case 3: case 4: return c.address;
            case 6: return c.locType;
            case 7: return c.freezer;
            case 8: return c.lat;
            case 9: return c.lon;
            case 10: return String.join(String.valueOf(VM), c.competitors);
            default: return null;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            int status = 200;
            String body;
            if (!PATH.equals(ex.getRequestURI().getPath())) {
                status = 404; body = "err=" + enc("Tidak ditemukan: " + ex.getRequestURI().getPath());
            } else if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                status = 405; body = "err=" + enc("Hanya POST");
            } else {
                String raw;
                try (InputStream in = ex.getRequestBody()) { raw = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
                body = answer(parseForm(raw));
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    /** Builds the response body for one request. */
    private synchronized String answer(Map<String, String> req) {
        String op = req.getOrDefault("op", ""), sp = req.getOrDefault("sp", "");
        String param = req.getOrDefault("param", ""), key = req.getOrDefault("key", "").trim();
        String[] mv = split(req.getOrDefault("mv", ""), AM);
        try {
            String[] result; // {hasil, disp or null}
            if (op.equals("get") && sp.equals("MSAFE_LOGIN") && param.equals("LOGINMDS")) {
                user(key);
                result = new String[] {record(new String[] {serverDb, url(), version}), null};
            } else if (op.equals("get") && sp.equals("[SD].[MSAFE_Read]") && param.equals("LOGIN")) {
                result = new String[] {dsrRecord(user(key)), null};
            } else if (op.equals("get") && sp.equals("[IT].[TestFotocust]") && param.equals("SOFF")) {
                result = new String[] {user(key).soff, null};
            } else if (op.equals("get") && sp.equals("[IT].[TestFotocust]") && param.equals("SEARCH")) {
                result = new String[] {search(key, mv), null};
            } else if (op.equals("get") && sp.equals("[SD].[MasterCust_Read]") && param.equals("sd.mastercustprof_msafe")) {
                result = new String[] {custDetail(cust(key)), null};
            } else if (op.equals("save") && sp.equals("SD.MasterCustProf_Save")) {
                result = saveProfile(cust(key), mv);
            } else if (op.equals("save") && sp.equals("SD.MSAFE_Save") && param.equals("POSTING")) {
                result = post(at(mv, 1), at(mv, 2));
            } else if (op.equals("save") && sp.equals("SD.MSAFE_Save")) {
                if (param.isEmpty()) throw new Fail("Tipe transaksi kosong");
                String idsafe = String.format("SAFE%06d", ++safeCounter);
                saved.add(new String[] {key, param, req.getOrDefault("mv", ""), idsafe});
                result = new String[] {idsafe, null};
            } else {
                throw new Fail("SP tidak dikenal: " + sp);
            }
            return "hasil=" + enc(result[0]) + (result[1] == null ? "" : "&disp=" + enc(result[1]));
        } catch (Fail f) {
            return "err=" + enc(f.getMessage());
        }
    }

    private User user(String id) throws Fail {
        User u = users.get(id);
        if (id.isEmpty() || u == null) throw new Fail("User " + id + " tidak terdaftar");
        return u;
    }

    private Cust cust(String id) throws Fail {
        Cust c = custs.get(id);
        if (c == null) throw new Fail("Customer " + id + " tidak terdaftar");
        return c;
    }

    private String dsrRecord(User u) {
        List<Cust> route = new ArrayList<>();
        for (Cust c : custs.values()) if (c.route.equals(u.route)) route.add(c);
        route.sort((a, b) -> Integer.compare(a.order, b.order));
        String[] r = new String[47];
        Arrays.fill(r, "");
        r[0] = u.dsr; r[1] = u.dsrDate; r[3] = u.dsrType; r[4] = u.soff; r[5] = u.personal;
        r[6] = u.assistant; r[8] = u.route; r[11] = u.name; r[12] = u.assistantName; r[15] = u.plate;
        r[22] = u.sid;
        List<String> ids = new ArrayList<>(), names = new ArrayList<>(), addrs = new ArrayList<>(),
                tops = new ArrayList<>(), giros = new ArrayList<>(), aCust = new ArrayList<>(),
                aId = new ArrayList<>(), aDesc = new ArrayList<>();
        for (Cust c : route) {
            ids.add(c.id); names.add(c.name); addrs.add(c.address);
            tops.add(String.valueOf(c.top)); giros.add(String.valueOf(c.giro));
            for (String[] a : assets) {
                if (a[0].equals(c.id)) { aCust.add(a[0]); aId.add(a[1]); aDesc.add(a[2]); }
            }
        }
        String vm = String.valueOf(VM);
        r[38] = String.join(vm, ids); r[39] = String.join(vm, names); r[40] = String.join(vm, addrs);
        r[42] = String.join(vm, tops); r[43] = String.join(vm, giros);
        r[44] = String.join(vm, aCust); r[45] = String.join(vm, aId); r[46] = String.join(vm, aDesc);
        return record(r);
    }

    /** Ids of the SOFF's customers whose id or name contains the text (case-insensitive). */
    private String search(String text, String[] mv) {
        String soff = at(mv, 1), t = text.toLowerCase(Locale.ROOT);
        List<String> ids = new ArrayList<>();
        for (Cust c : custs.values()) {
            if (c.soff.equals(soff) && (c.id.toLowerCase(Locale.ROOT).contains(t)
                    || c.name.toLowerCase(Locale.ROOT).contains(t))) ids.add(c.id);
        }
        return String.join(String.valueOf(VM), ids);
    }

    private String custDetail(Cust c) {
        String comps = String.join(String.valueOf(VM), c.competitors);
        String[] r = {c.id, c.name, c.address, "", "", c.locType, c.freezer, c.lat, c.lon, comps};
        for (int i = 0; i < r.length; i++) if (r[i].isEmpty()) r[i] = String.valueOf(EMPTY);
        return record(r);
    }

    private String[] saveProfile(Cust c, String[] mv) {
        if (!at(mv, 2).isEmpty()) c.name = at(mv, 2);
        if (!at(mv, 4).isEmpty()) c.address = at(mv, 4);
        if (!at(mv, 6).isEmpty()) c.locType = at(mv, 6);
        if (!at(mv, 7).isEmpty()) c.freezer = at(mv, 7);
        if (!at(mv, 8).isEmpty()) c.lat = at(mv, 8);
        if (!at(mv, 9).isEmpty()) c.lon = at(mv, 9);
        if (!at(mv, 10).isEmpty()) {
            c.competitors.clear();
            for (String v : split(at(mv, 10), VM)) if (!v.isEmpty()) c.competitors.add(v);
        }
        return new String[] {c.id, "Profil customer " + c.id + " tersimpan"};
    }

    private String[] post(String dsr, String year) throws Fail {
        for (User u : users.values()) {
            if (u.dsr.equals(dsr) && (year.isEmpty() || u.dsrDate.endsWith("/" + year))) {
                if (u.posted) throw new Fail("DSR " + dsr + " sudah diposting");
                u.posted = true;
                return new String[] {dsr, "DSR " + dsr + " berhasil diposting"};
            }
        }
        throw new Fail("DSR " + dsr + " tahun " + year + " tidak ditemukan");
    }

    private static String[] split(String s, char sep) {
        return s.isEmpty() ? new String[0] : s.split(java.util.regex.Pattern.quote(String.valueOf(sep)), -1);
    }

    /** 1-based attribute of a record, "" when absent. */
    private static String at(String[] rec, int n) { return n <= rec.length ? rec[n - 1] : ""; }

    private static String record(String[] attributes) { return String.join(String.valueOf(AM), attributes); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        MiddleTierStub stub = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println(stub.url());
    }
}
