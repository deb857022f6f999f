/*
 * Each connection's Client is kept as its attachment, so the hello and auth state belong to one
 * socket, while names, recordings and corrections are static and changed under the class lock.
 * cloud.json is reread on every lookup and enrolment.json on every hello, so edits to them apply
 * to the next message. A hello, meaning a message carrying QC, replaces the attachment with a new
 * unauthenticated client, and only the auth reply that follows can set authed. Until then any
 * subject other than ep-auth and ping closes the connection. The server signs RS over QC then QS
 * with entity SERVER and expects RC over QS then QC with entity CLIENT. A secret shorter than 32
 * bytes of hex is replaced by its SHA-256 hex. owns follows site_id up to a site that carries
 * org_id. In locate, beacons at x 0 and 10 heard at -40 and -60 dBm weigh 0.01 and 0.001, so the
 * centre's x is 0.01/0.011, about 0.91. c.near makes each virtual beacon notify once, and again
 * only after the client has left its 3 m radius.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.commons.codec.binary.Hex;
import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the location library's cloud (com.dranotia.android): a TLS WebSocket (subprotocol
 * mist-ep-v0) on the stand-in's HTTP port + 2, with the certificate standin-cloud.p12 (password
 * standin; 127.0.0.1, issued by the stand-in CA). Binary frames are 0x01, 0x02, subject length,
 * subject, handle, payload. ep-auth: the hello (answered with RS, QS, datetime_ns) and the auth
 * reply (RC checked), OCRA-style HMAC-SHA256 keyed by the org secret of www/enrolment.json.
 * ep-req: a gzipped location packet, answered under its handle with the RSSI-weighted centre of the
 * org's beacons it heard (www/cloud.json), plus an ep-notify for each virtual beacon newly within
 * 3 m. ep-rest: "GET path" reads and {method, path, body} writes: site search by Eddystone UID,
 * a site's beacons and maps, a map's virtual beacons, the client's name (kept in memory) and RF
 * survey recordings. ep-telemetry: app-corrected locations are kept ({@link #corrections()}).
 * ping: pong.
 */
public class CloudSocket extends WebSocketServer {

    private static final int RADIUS_M = 3;
    private static CloudSocket instance;
    private static final Map<String, String> names = new HashMap<>();
    private static final Map<String, JSONObject> recordings = new HashMap<>();
    private static final List<JSONObject> corrections = new ArrayList<>();

    /** A connected client: who it says it is, and the state of its hello/auth exchange. */
    private static class Client {
        String id, org, key, qc, qs, version;
        long counter, time;
        boolean authed;
        double[] last;
        final Set<String> near = new HashSet<>();
    }

    private CloudSocket(int port) {
        super(new InetSocketAddress("127.0.0.1", port), Collections.singletonList(
                new Draft_6455(Collections.emptyList(), Collections.singletonList(new Protocol("mist-ep-v0")))));
        setReuseAddr(true);
    }

    static void start(int port) throws IOException {
        try (InputStream in = new FileInputStream("stubs/standin/standin-cloud.p12")) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, "standin".toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, "standin".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            instance = new CloudSocket(port);
            instance.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
            instance.start();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static int port() {
        return instance.getPort();
    }

    /** The app-corrected locations received, oldest first. */
    public static synchronized List<JSONObject> corrections() {
        return new ArrayList<>(corrections);
    }

    private static JSONObject data() throws Exception {
        return new JSONObject(StandInServer.read("cloud.json"));
    }

    /** The entries of data[list] whose field equals value. */
    private static JSONArray where(String list, String field, String value) throws Exception {
        JSONArray all = data().getJSONArray(list), found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(field).equals(value)) {
                found.put(all.getJSONObject(i));
            }
        }
        return found;
    }

    private static boolean owns(Client c, String list, String id) throws Exception {
        JSONArray found = where(list, "id", id);
        return found.length() > 0 && (found.getJSONObject(0).has("org_id")
                ? found.getJSONObject(0).getString("org_id").equals(c.org)
                : owns(c, "sites", found.getJSONObject(0).getString("site_id")));
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static String sha256(String text) throws Exception {
        return Hex.encodeHexString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** HMAC-SHA256 under the hex key over 0x00, counter, both challenges, session hash and time. */
    private static String ocra(Client c, String q1, String q2, String entity) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Hex.decodeHex(c.key), "HmacSHA256"));
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.write(0);
        m.writeBytes(ByteBuffer.allocate(8).putLong(c.counter).array());
        m.writeBytes((q1 + q2 + sha256(c.version + entity + ", END")).getBytes(StandardCharsets.UTF_8));
        m.writeBytes(ByteBuffer.allocate(8).putLong(c.time).array());
        return Hex.encodeHexString(mac.doFinal(m.toByteArray()));
    }

    private static void send(WebSocket conn, String subject, int handle, Object payload) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(1);
        f.write(2);
        f.write(subject.length());
        f.writeBytes(subject.getBytes(StandardCharsets.UTF_8));
        f.write(handle);
        f.writeBytes(payload.toString().getBytes(StandardCharsets.UTF_8));
        conn.send(f.toByteArray());
    }

    private static String text(byte[] payload) throws IOException {
        if (payload.length > 1 && payload[0] == 0x1f && payload[1] == (byte) 0x8b) {
            payload = new GZIPInputStream(new ByteArrayInputStream(payload)).readAllBytes();
        }
        return new String(payload, StandardCharsets.UTF_8);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer blob) {
        byte[] b = new byte[blob.remaining()];
        blob.get(b);
        try {
            String subject = new String(b, 3, b[2], StandardCharsets.UTF_8);
            int handle = b[3 + b[2]] & 0xff;
            String message = text(Arrays.copyOfRange(b, 4 + b[2], b.length));
            Client c = conn.getAttachment();
            if (subject.equals("ep-auth")) {
                auth(conn, new JSONObject(message));
            } else if (subject.equals("ping")) {
                send(conn, "pong", handle, message);
            } else if (c == null || !c.authed) {
                conn.close(CloseFrame.POLICY_VALIDATION, "not authenticated");
            } else if (subject.equals("ep-req")) {
                locate(conn, c, handle, new JSONObject(message));
            } else if (subject.equals("ep-rest")) {
                send(conn, "ep-rest", handle, rest(c, message));
            } else if (subject.equals("ep-telemetry") && new JSONObject(message).optString("Topic").startsWith("ondemand-location-zone")) {
                synchronized (CloudSocket.class) {
                    corrections.add(new JSONObject(message));
                }
            }
        } catch (Exception e) {
            conn.close(CloseFrame.UNEXPECTED_CONDITION, String.valueOf(e));
        }
    }

    private void auth(WebSocket conn, JSONObject m) throws Exception {
        Client c = conn.getAttachment();
        if (m.has("QC")) {
            c = new Client();
            c.id = m.getString("id");
            c.org = c.id.substring(0, c.id.indexOf('.'));
            String secret = null;
            JSONObject tokens = new JSONObject(StandInServer.read("enrolment.json"));
            for (Iterator<String> it = tokens.keys(); it.hasNext(); ) {
                JSONObject org = tokens.getJSONObject(it.next());
                secret = c.org.equals(org.getString("org_id")) ? org.getString("secret") : secret;
            }
            if (secret == null) {
                send(conn, "ep-auth", 0, new JSONObject().put("authed", false).put("nextcounter", 0));
                return;
            }
            c.key = secret.length() / 2 < 32 ? sha256(secret) : secret;
            SSLSession session = conn.getSSLSession();
            c.version = "START, Version " + m.getInt("version") + ", ID " + c.id + ", Model " + m.getString("model")
                    + ", Firmware " + m.getString("firmware") + ", Suite " + m.getInt("suite")
                    + ", Cert " + Hex.encodeHexString(session.getLocalCertificates()[0].getEncoded())
                    // the IANA numbers of the two ECDHE_RSA GCM suites the library allows
                    + ", CipherSuite " + (session.getCipherSuite().contains("AES_256") ? 0xC030 : 0xC02F) + ", Entity ";
            c.counter = m.getLong("counter");
            c.qc = m.getString("QC");
            c.qs = Hex.encodeHexString(SecureRandom.getSeed(16));
            c.time = System.currentTimeMillis() * 1000000L;
            conn.setAttachment(c);
            send(conn, "ep-auth", 0, new JSONObject().put("RS", ocra(c, c.qc, c.qs, "SERVER"))
                    .put("QS", c.qs).put("datetime_ns", c.time));
        } else if (c != null) {
            c.authed = ocra(c, c.qs, c.qc, "CLIENT").equals(m.optString("RC"));
            send(conn, "ep-auth", 0, new JSONObject().put("authed", c.authed).put("nextcounter", c.counter + 1));
        }
    }

    /** The RSSI-weighted centre of the org's beacons heard; nothing when none is known. */
    private void locate(WebSocket conn, Client c, int handle, JSONObject packet) throws Exception {
        JSONArray heard = packet.optJSONArray("Beacon"), beacons = data().getJSONArray("beacons");
        double sx = 0, sy = 0, sw = 0;
        String mapId = null;
        for (int i = 0; heard != null && i < heard.length(); i++) {
            JSONObject h = heard.getJSONObject(i);
            for (int j = 0; j < beacons.length(); j++) {
                JSONObject b = beacons.getJSONObject(j);
                if (b.getString("uuid").equalsIgnoreCase(h.optString("UUID")) && b.getInt("major") == h.optInt("Major")
                        && contains(b.getJSONArray("minors"), h.optString("Minor")) && owns(c, "sites", b.getString("site_id"))) {
                    double w = Math.pow(10, h.optDouble("RSSI", -100) / 20);
                    sx += w * b.getDouble("x");
                    sy += w * b.getDouble("y");
                    sw += w;
                    mapId = b.getString("map_id");
                }
            }
        }
        if (sw == 0) {
            return;
        }
        double[] at = {sx / sw, sy / sw};
        boolean motion = c.last != null && Math.hypot(at[0] - c.last[0], at[1] - c.last[1]) > 0.5;
        c.last = at;
        send(conn, "ep-req", handle, new JSONObject().put("ReplyPath", "cloud").put("XFloat", at[0]).put("YFloat", at[1])
                .put("MapName", mapId).put("Motion", motion).put("UniqueID", packet.optString("MistID"))
                .put("Timestamp", packet.optString("Date")));
        JSONArray vbeacons = where("vbeacons", "map_id", mapId);
        for (int i = 0; i < vbeacons.length(); i++) {
            JSONObject v = vbeacons.getJSONObject(i);
            boolean near = Math.hypot(at[0] - v.getDouble("x"), at[1] - v.getDouble("y")) <= RADIUS_M;
            if (near && c.near.add(v.getString("id"))) {
                send(conn, "ep-notify", 0, new JSONObject().put("type", "vbeacon").put("vbeacon_id", v.getString("id"))
                        .put("name", v.getString("name")).put("message", v.getString("message")).put("url", v.getString("url")));
            } else if (!near) {
                c.near.remove(v.getString("id"));
            }
        }
    }

    private Object rest(Client c, String request) throws Exception {
        JSONObject write = request.startsWith("{") ? new JSONObject(request) : null;
        String method = write != null ? write.getString("method") : request.substring(0, request.indexOf(' '));
        String path = write != null ? write.getString("path") : request.substring(request.indexOf(' ') + 1);
        JSONObject body = write != null ? write.optJSONObject("body") : null;
        String[] p = path.split("/");
        if (p.length == 7 && p[3].equals("orgs") && p[4].equals(c.org) && p[5].equals("sites") && p[6].equals("search")) {
            JSONArray sites = where("sites", "org_id", c.org), found = new JSONArray();
            for (int i = 0; i < sites.length(); i++) {
                JSONArray uids = body.getJSONArray("eddystone_uids");
                for (int j = 0; j < uids.length(); j++) {
                    if (contains(sites.getJSONObject(i).getJSONArray("eddystone_uids"), uids.getString(j))) {
                        found.put(sites.getJSONObject(i));
                        break;
                    }
                }
            }
            return found;
        }
        if (p.length == 7 && p[3].equals("orgs") && p[4].equals(c.org) && p[5].equals("sdkclients") && p[6].equals("self")) {
            synchronized (CloudSocket.class) {
                if (method.equals("PUT")) {
                    names.put(c.id, body.getString("name"));
                }
                return new JSONObject().put("uuid", c.id.substring(c.id.indexOf('.') + 1)).put("name", names.getOrDefault(c.id, ""));
            }
        }
        if (p.length == 6 && p[3].equals("sites") && owns(c, "sites", p[4]) && (p[5].equals("beacons") || p[5].equals("maps"))) {
            return where(p[5], "site_id", p[4]);
        }
        if (p.length == 6 && p[3].equals("maps") && owns(c, "maps", p[4]) && p[5].equals("vbeacons")) {
            return where("vbeacons", "map_id", p[4]);
        }
        if (p.length == 6 && p[3].equals("sites") && owns(c, "sites", p[4]) && p[5].equals("rfdiags") && method.equals("POST")) {
            JSONObject recording = new JSONObject(body.toString()).put("id", UUID.randomUUID().toString()).put("site_id", p[4])
                    .put("sdkclient_uuid", c.id).put("type", "sdk").put("is_sitesurvey", true)
                    .put("start_time", System.currentTimeMillis() / 1000);
            synchronized (CloudSocket.class) {
                recordings.put(recording.getString("id"), recording);
            }
            return recording;
        }
        synchronized (CloudSocket.class) {
            JSONObject recording = p.length == 8 && p[5].equals("rfdiags") && p[7].equals("stop") ? recordings.get(p[6]) : null;
            if (recording != null && recording.getString("sdkclient_uuid").equals(c.id)) {
                return recording.put("duration", System.currentTimeMillis() / 1000 - recording.getLong("start_time"));
            }
        }
        return new JSONObject().put("detail", "Not found: " + method + " " + path);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("cloud socket: " + ex);
    }

    @Override
    public void onStart() {
    }
}
