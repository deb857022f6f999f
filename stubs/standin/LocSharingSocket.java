package standin;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the location-sharing socket: a WebSocket server on the stand-in's HTTP port + 1.
 * A client signs in with ...locsharing?login=&pass= (a wrong login is closed at once). Its
 * {"Location":{...}} stores its location, {"message":"HideMyLocation"} or leaving hides it. Every signed-in
 * client gets {"message":"friendLocation","data":[...]}, the shown locations of the users in its
 * friends list, on connect, after any change, and every minute.
 */
class LocSharingSocket extends WebSocketServer {

    private static LocSharingSocket instance;
    private static final String[] FRIEND = {"id", "first_name", "last_name", "icon_url"};
    private static final String[] PLACE = {"cid", "fid", "floor", "indoor_x", "indoor_y", "outdoor_x", "outdoor_y"};
    private final Map<String, JSONObject> locations = new HashMap<>();
    private final Timer timer = new Timer(true);

    private LocSharingSocket(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    static void start(int port) {
        instance = new LocSharingSocket(port);
        instance.start();
    }

    static void shutDown() {
        try {
            instance.timer.cancel();
            instance.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static int port() {
        return instance.getPort();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Map<String, String> q = new HashMap<>();
        String query = URI.create(handshake.getResourceDescriptor()).getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        try {
            JSONObject user = LocSharing.signIn(q.get("login"), q.get("pass"));
            if (user == null) {
                conn.close(CloseFrame.POLICY_VALIDATION, "invalid login");
                return;
            }
            conn.setAttachment(user.getString("id"));
            push(conn);
        } catch (Exception e) {
            conn.close(CloseFrame.UNEXPECTED_CONDITION, String.valueOf(e));
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JSONObject json = new JSONObject(message);
            synchronized (LocSharing.class) {
                if (json.has("Location")) {
                    locations.put(conn.getAttachment(), json.getJSONObject("Location"));
                } else if ("HideMyLocation".equals(json.optString("message"))) {
                    locations.remove(conn.<String>getAttachment());
                }
            }
            pushAll();
        } catch (Exception e) {
            conn.close(CloseFrame.UNEXPECTED_CONDITION, String.valueOf(e));
        }
    }

    /** Sends every signed-in client its friends' current locations. */
    static void pushAll() {
        if (instance != null) {
            for (WebSocket conn : instance.getConnections()) {
                instance.push(conn);
            }
        }
    }

    private void push(WebSocket conn) {
        try {
            JSONArray data = new JSONArray();
            synchronized (LocSharing.class) {
                JSONObject user = conn.getAttachment() == null ? null : LocSharing.user("id", conn.getAttachment());
                JSONArray friends = user == null ? new JSONArray() : user.getJSONArray("friends");
                for (int i = 0; i < friends.length(); i++) {
                    JSONObject location = locations.get(friends.getString(i));
                    if (location != null) {
                        JSONObject profile = LocSharing.profile(LocSharing.user("id", friends.getString(i)));
                        JSONObject friend = new JSONObject(profile, FRIEND);
                        for (String key : PLACE) {
                            friend.put(key, location.getString(key));
                        }
                        data.put(friend.put("mode", location.optString("mode", "1")));
                    }
                }
            }
            if (conn.isOpen() && conn.getAttachment() != null) {
                conn.send(new JSONObject().put("message", "friendLocation").put("data", data).toString());
            }
        } catch (Exception e) {
            System.err.println("locsharing socket: " + e);
        }
    }

    /** A user who goes offline is shown no more, as if it had sent HideMyLocation. */
    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (LocSharing.class) {
            locations.remove(conn.<String>getAttachment());
        }
        pushAll();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("locsharing socket: " + ex);
    }

    @Override
    public void onStart() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                pushAll();
            }
        }, 60000, 60000);
    }
}
