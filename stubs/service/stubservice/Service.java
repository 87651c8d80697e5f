// Stand-in for the app's HTTP service (see the README): accounts, boxes, members, test records and images
// kept in memory and answered from there; verification codes are printed on the console instead of SMS.
package stubservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Every request passes through handle to answer, which holds the lock for the whole reply, reads
 * userAccount, token and boxId from the query string and dispatches on the path. An unknown path
 * falls back to the stored images, and a null result becomes a 404. Replies are JSON objects whose
 * status number means different failures in each endpoint group, and a thrown exception becomes a
 * 500 carrying the exception text. Boxes and accounts are linked both ways through share. Test
 * methods such as addAccount, registerBox and addMember seed the same maps that the endpoints
 * read.
 */
public class Service {
    public static final String VALID_TOKEN = "123456";
    private static final String[] URINE = {"ph", "sg", "vc", "ubg", "bil", "bld", "leu", "pro", "glu", "ket", "nit"};

    private final HttpServer server;
    private final String token;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(); // account + " " + reqId -> code
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, BoxData> boxes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>(); // path -> bytes
    private int versionCode = 1;
    private String versionName = "1.0";
    private File apk;

    static class Account {
        String md5, nickname = "", birthday = "1990-1-1", headImage = "";
        int gender;
        final List<String> boxes = new ArrayList<>(); // in the order the account got them
    }

    static class BoxData {
        final String id;
        final List<String> accounts = new ArrayList<>(); // owner first
        final List<Member> members = new ArrayList<>();
        BoxData(String id) { this.id = id; }
    }

    static class Member {
        final String uuid = UUID.randomUUID().toString().replace("-", "");
        String nickname, birthday, healthSummary, headImage = "";
        int gender;
        final List<JSONObject> urine = new ArrayList<>(), lh = new ArrayList<>(), hcg = new ArrayList<>();
    }

    private Service(int port, String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Service start(int port) throws IOException {
        return new Service(port, VALID_TOKEN);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setUpdate(int versionCode, String versionName, File apk) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apk = apk;
    }

    /** the last verification code generated for the account */
    public synchronized String codeFor(String account) {
        return lastCodes.get(account);
    }

    public synchronized void addAccount(String account, String password) {
        Account a = new Account();
        a.md5 = md5(password);
        accounts.put(account, a);
    }

    /** the box registers itself for an account (new box: its owner; known box: the account shares it) */
    public synchronized boolean registerBox(String boxId, String account) {
        Account a = accounts.get(account);
        if (a == null) return false;
        BoxData b = boxes.get(boxId);
        if (b == null) boxes.put(boxId, b = new BoxData(boxId));
        share(b, account);
        return true;
    }

    public synchronized String addMember(String boxId, String nickname, int gender, String birthday, String healthSummary) {
        Member m = new Member();
        m.nickname = nickname;
        m.gender = gender;
        m.birthday = birthday;
        m.healthSummary = healthSummary;
        BoxData b = boxes.get(boxId);
        if (b == null) throw new IllegalArgumentException("no box " + boxId);
        b.members.add(m);
        return m.uuid;
    }

    /** uuid of the member with that nickname in the box, or null */
    public synchronized String memberUuid(String boxId, String nickname) {
        BoxData b = boxes.get(boxId);
        Member m = b == null ? null : byNickname(b, nickname);
        return m == null ? null : m.uuid;
    }

    public synchronized void addUrine(String boxId, String memberUuid, long timestamp, Map<String, Integer> values) {
        JSONObject r = json("timestamp", timestamp);
        for (String k : URINE) {
            Integer v = values.get(k);
            put(r, k, v == null ? 0 : v);
        }
        member(boxId, memberUuid).urine.add(r);
    }

    public synchronized void addLh(String boxId, String memberUuid, long timestamp, int level) {
        member(boxId, memberUuid).lh.add(json("timestamp", timestamp, "level", level));
    }

    public synchronized void addHcg(String boxId, String memberUuid, long timestamp, int level) {
        member(boxId, memberUuid).hcg.add(json("timestamp", timestamp, "level", level));
    }

    private Member member(String boxId, String uuid) {
        BoxData b = boxes.get(boxId);
        Member m = b == null ? null : byUuid(b, uuid);
        if (m == null) throw new IllegalArgumentException("no member " + uuid + " in box " + boxId);
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Object r = answer(ex.getRequestURI().getPath().substring(1), query(ex.getRequestURI().getRawQuery()),
                    ex.getRequestHeaders().getFirst("Content-Type"), body);
            if (r == null) {
                code = 404;
                out = new byte[0];
            } else if (r instanceof byte[]) {
                out = (byte[]) r;
                type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(out));
                if (type == null) type = "application/octet-stream";
            } else {
                out = r.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private synchronized Object answer(String path, Map<String, String> q, String contentType, byte[] body)
            throws IOException {
        String user = q.get("userAccount");
        Account a = user == null ? null : accounts.get(user);
        boolean tokenOk = token.equals(q.get("token"));
        BoxData box = q.get("boxId") == null ? null : boxes.get(q.get("boxId"));
        switch (path) {
            case "account/generateCode": {
                if (user == null) return status(4);
                if ("register".equals(q.get("action")) && a != null) return status(3);
                String reqId = UUID.randomUUID().toString();
                String c = String.format("%06d", random.nextInt(1000000));
                codes.put(user + " " + reqId, c);
                lastCodes.put(user, c);
                System.out.println("CODE " + user + " " + c);
                return json("status", 0, "reqId", reqId);
            }
            case "account/register":
                if (a != null) return status(2);
                if (!codeOk(q)) return status(3);
                if (q.get("password") == null) return status(1);
                a = new Account();
                a.md5 = q.get("password");
                accounts.put(user, a);
                return status(0);
            case "account/resetPassword":
                if (a == null || q.get("password") == null) return status(5);
                if (!codeOk(q)) return status(3);
                a.md5 = q.get("password");
                return status(0);
            case "account/login":
                if (user == null || q.get("password") == null) return status(1);
                if (a == null) return status(2);
                return status(a.md5.equalsIgnoreCase(q.get("password")) ? 0 : 3);
            case "account/info":
            case "account/updateInfo":
            case "account/headImage":
                if (user == null || q.get("token") == null) return status(1);
                if (!tokenOk) return status(2);
                if (a == null) return status(3);
                if (path.equals("account/info")) {
                    return json("status", 0, "nickname", a.nickname, "gender", a.gender,
                            "birthday", a.birthday, "headImage", a.headImage);
                }
                if (path.equals("account/updateInfo")) {
                    if (q.get("nickname") != null) a.nickname = q.get("nickname");
                    if (q.get("gender") != null) a.gender = Integer.parseInt(q.get("gender"));
                    if (q.get("birthday") != null) a.birthday = q.get("birthday");
                    return status(0);
                }
                String img = storeImage(contentType, body);
                if (img == null) return status(1);
                a.headImage = img;
                return status(0);
            case "member/list":
            case "data/loadData":
            case "account/relatives":
            case "box/bindBox":
            case "box/unbindBox":
                if (user == null || q.get("token") == null) return status(4);
                if (!tokenOk) return status(1);
                if (a == null) return status(2);
                return boxAnswer(path, q, a, user, box);
            case "member/add":
            case "member/update":
            case "member/delete":
            case "member/headImage":
                if (!tokenOk) return status(5);
                return memberAnswer(path, q, box, contentType, body);
            case "api/app/version":
                return json("latestVersionCode", versionCode, "latestVersionName", versionName,
                        "downloadUrl", "http://127.0.0.1:" + port() + "/download");
            case "download":
                return apk == null ? null : Files.readAllBytes(apk.toPath());
            default:
                return images.get(path);
        }
    }

    private Object boxAnswer(String path, Map<String, String> q, Account a, String user, BoxData box) {
        List<BoxData> mine = new ArrayList<>();
        for (String id : a.boxes) {
            if (box != null && box.id.equals(id)) mine.add(0, box);
            else mine.add(boxes.get(id));
        }
        switch (path) {
            case "member/list": {
                JSONArray list = new JSONArray();
                for (BoxData b : mine) {
                    JSONArray ms = new JSONArray();
                    for (Member m : b.members) {
                        ms.put(json("uuid", m.uuid, "nickname", m.nickname, "gender", m.gender,
                                "birthday", m.birthday, "headImage", m.headImage, "healthSummary", m.healthSummary,
                                "lastRecord", last(m.urine), "lastLhRecord", last(m.lh), "lastHcgRecord", last(m.hcg)));
                    }
                    list.put(json("boxId", b.id, "members", ms));
                }
                return json("status", 0, "boxCount", mine.size(), "boxes", list);
            }
            case "data/loadData": {
                String uuid = q.get("member");
                if (uuid == null) return status(4);
                long until = q.get("timestamp") == null ? Long.MAX_VALUE : Long.parseLong(q.get("timestamp"));
                JSONObject found = json("boxId", q.get("boxId") == null ? "" : q.get("boxId"), "memberData", new JSONArray());
                for (BoxData b : mine) {
                    if (box != null && b != box) continue;
                    Member m = byUuid(b, uuid);
                    if (m == null) continue;
                    JSONObject md = json("memberId", m.uuid, "data", upTo(m.urine, until),
                            "dataLh", upTo(m.lh, until), "dataHcg", upTo(m.hcg, until));
                    found = json("boxId", b.id, "memberData", new JSONArray().put(md));
                    break;
                }
                return json("status", 0, "boxData", new JSONArray().put(found));
            }
            case "account/relatives": {
                JSONArray groups = new JSONArray();
                for (BoxData b : mine) {
                    JSONArray rs = new JSONArray();
                    for (String id : b.accounts) {
                        rs.put(json("account_id", id, "nickname", accounts.get(id).nickname));
                    }
                    groups.put(json("boxId", b.id, "relatives", rs));
                }
                return json("status", 0, "boxGroups", groups);
            }
            case "box/bindBox": {
                if (box == null || !mine.contains(box) || q.get("account2bind") == null) return status(4);
                if (!accounts.containsKey(q.get("account2bind"))) return status(2);
                share(box, q.get("account2bind"));
                return status(0);
            }
            default: { // box/unbindBox
                String other = q.get("account2unbind");
                if (box == null || !mine.contains(box) || other == null) return status(4);
                if (box.accounts.remove(other)) accounts.get(other).boxes.remove(box.id);
                return status(0);
            }
        }
    }

    private Object memberAnswer(String path, Map<String, String> q, BoxData box, String contentType, byte[] body) {
        String nickname = q.get("nickname");
        int gender = q.get("gender") == null ? 0 : Integer.parseInt(q.get("gender"));
        String birthday = q.get("birthday") == null ? "" : q.get("birthday");
        String summary = q.get("healthSummary") == null ? "" : q.get("healthSummary");
        if (path.equals("member/add")) {
            if (box == null || nickname == null) return status(3);
            if (byNickname(box, nickname) != null) return status(1);
            if (box.members.size() >= 8) return status(2);
            return json("status", 0, "uuid", addMember(box.id, nickname, gender, birthday, summary));
        }
        if (box == null) return status(1);
        Member m = byUuid(box, q.get("uuid"));
        if (m == null) return status(2);
        switch (path) {
            case "member/update": {
                Member same = nickname == null ? null : byNickname(box, nickname);
                if (same != null && same != m) return status(4);
                if (nickname != null) m.nickname = nickname;
                m.gender = gender;
                m.birthday = birthday;
                m.healthSummary = summary;
                return status(0);
            }
            case "member/delete":
                box.members.remove(m);
                return status(0);
            default: { // member/headImage
                String img = storeImage(contentType, body);
                if (img == null) return status(3);
                m.headImage = img;
                return status(0);
            }
        }
    }

    private void share(BoxData b, String account) {
        if (!b.accounts.contains(account)) {
            b.accounts.add(account);
            accounts.get(account).boxes.add(b.id);
        }
    }

    private boolean codeOk(Map<String, String> q) {
        String c = codes.get(q.get("userAccount") + " " + q.get("reqId"));
        return c != null && c.equals(q.get("code"));
    }

    private static Member byUuid(BoxData b, String uuid) {
        for (Member m : b.members) if (m.uuid.equals(uuid)) return m;
        return null;
    }

    private static Member byNickname(BoxData b, String nickname) {
        for (Member m : b.members) if (m.nickname.equals(nickname)) return m;
        return null;
    }

    private static JSONObject last(List<JSONObject> records) {
        return records.isEmpty() ? new JSONObject() : records.get(records.size() - 1);
    }

    private static JSONArray upTo(List<JSONObject> records, long until) {
        JSONArray arr = new JSONArray();
        for (JSONObject r : records) if (r.optLong("timestamp") <= until) arr.put(r);
        return arr;
    }

    /** keeps the multipart part named "image"; returns its path (relative, as served) or null */
    private String storeImage(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"image\"")) continue;
            String data = part.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String path = "images/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
            images.put(path, data.getBytes(StandardCharsets.ISO_8859_1));
            return path;
        }
        return null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static JSONObject status(int s) {
        return json("status", s);
    }

    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
