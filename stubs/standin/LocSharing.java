package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the location-sharing backend, GET apps_res?req=N: 13 sign in (login, pass) and own
 * profile, 23 profile by id, 24 directory of the project and campus, 20 my friends, 12 save my
 * profile (data = profile JSON with login and pass; a new login registers), 17/18 add/remove a
 * friend. Users, profiles and friends lists come from www/middle/ios/locsharing.json and are kept
 * in memory; LocSharingSocket relays the friends' locations between the same users.
 */
class LocSharing implements HttpHandler {

    private static final String[] PROFILE = {"id", "icon_url", "first_name", "last_name", "position", "department",
            "work_area", "email", "phone"};
    private static JSONArray users;

    /** Each start of the server reads the users afresh. */
    LocSharing() {
        users = null;
    }

    static synchronized JSONObject user(String key, String value) throws IOException, JSONException {
        if (users == null) {
            users = new JSONObject(StandInServer.read(StandInServer.APP_PATH + "locsharing.json")).getJSONArray("users");
        }
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString(key).equals(value)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject signIn(String login, String pass) throws IOException, JSONException {
        JSONObject user = user("login", login);
        return user != null && user.getString("pass").equals(pass) ? user : null;
    }

    /** The nine profile keys; an icon path relative to the server becomes an address on it. */
    static JSONObject profile(JSONObject user) throws JSONException {
        JSONObject profile = new JSONObject();
        for (String key : PROFILE) {
            profile.put(key, user.getString(key));
        }
        if (!profile.getString("icon_url").contains("://")) {
            profile.put("icon_url", StandInServer.base() + profile.getString("icon_url"));
        }
        return profile;
    }

    static int indexOf(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        try {
            synchronized (LocSharing.class) {
                JSONObject user = signIn(q.get("login"), q.get("pass"));
                JSONObject answer = new JSONObject();
                JSONArray list = new JSONArray();
                switch (String.valueOf(q.get("req"))) {
                    case "13":
                        answer = user == null ? answer.put("error", "invalid login")
                                : answer.put("profiles", list.put(profile(user)));
                        break;
                    case "23":
                        user = user("id", q.get("id"));
                        if (user == null) {
                            StandInServer.send(ex, 404, "");
                            return;
                        }
                        answer = profile(user);
                        break;
                    case "24":
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject u = users.getJSONObject(i);
                            if (u.getString("projectId").equals(q.get("pid")) && u.getString("campusId").equals(q.get("cid"))
                                    && !u.getString("id").equals(q.get("id"))) {
                                list.put(profile(u));
                            }
                        }
                        answer.put("profiles", list);
                        break;
                    case "20":
                        user = user("id", q.get("id"));
                        JSONArray friends = user == null ? new JSONArray() : user.getJSONArray("friends");
                        for (int i = 0; i < friends.length(); i++) {
                            list.put(profile(user("id", friends.getString(i))));
                        }
                        answer.put("friends", list);
                        break;
                    case "12":
                        JSONObject data = new JSONObject(q.get("data"));
                        user = user("login", data.getString("login"));
                        if (user == null) {
                            user = new JSONObject().put("id", String.valueOf(100 + users.length() + 1))
                                    .put("icon_url", "res/silhouette.png").put("friends", new JSONArray());
                            users.put(user);
                        } else if (!user.getString("pass").equals(data.getString("pass"))) {
                            StandInServer.send(ex, 403, "");
                            return;
                        }
                        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            user.put(key, data.getString(key));
                        }
                        answer.put("status", "ok");
                        break;
                    case "17":
                    case "18":
                        JSONObject friend = user("id", q.get("id"));
                        if (user == null || friend == null) {
                            StandInServer.send(ex, user == null ? 403 : 404, "");
                            return;
                        }
                        int at = indexOf(user.getJSONArray("friends"), friend.getString("id"));
                        if (q.get("req").equals("17") && at < 0) {
                            user.getJSONArray("friends").put(friend.getString("id"));
                        } else if (q.get("req").equals("18") && at >= 0) {
                            user.getJSONArray("friends").remove(at);
                        }
                        answer.put("status", "ok");
                        LocSharingSocket.pushAll();
                        break;
                    default:
                        StandInServer.send(ex, 400, "");
                        return;
                }
                StandInServer.send(ex, 200, answer.toString());
            }
        } catch (Exception e) {
            StandInServer.send(ex, 500, String.valueOf(e));
        }
    }
}
