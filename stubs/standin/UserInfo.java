package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app server's sign-in list: GET userinfo?user=U&password=P answers the projects
 * (key, name) that user may open, from www/middle/ios/users.json; a wrong user or password gets 401.
 */
class UserInfo implements HttpHandler {
    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        try {
            JSONArray users = new JSONArray(StandInServer.read(StandInServer.APP_PATH + "users.json"));
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (u.getString("user").equals(q.get("user")) && u.getString("password").equals(q.get("password"))) {
                    StandInServer.send(ex, 200, u.getJSONArray("projects").toString());
                    return;
                }
            }
            StandInServer.send(ex, 401, "");
        } catch (Exception e) {
            StandInServer.send(ex, 500, String.valueOf(e));
        }
    }
}
