package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Stand-in for the project-config download: GET configs?apikey=K answers the configuration of the
 * project that key opens (www/middle/ios/keys.json maps keys to project ids; no key is the guest
 * project), read from www/middle/ios/res/(project)/project.json. An unknown key gets 403.
 */
class Configs implements HttpHandler {
    @Override
    public void handle(HttpExchange ex) throws IOException {
        String key = StandInServer.query(ex).get("apikey");
        try {
            JSONObject keys = new JSONObject(StandInServer.read(StandInServer.APP_PATH + "keys.json"));
            String project = keys.optString(key == null ? "guest" : key, null);
            if (project == null) {
                StandInServer.send(ex, 403, "");
                return;
            }
            StandInServer.send(ex, 200, StandInServer.read(StandInServer.APP_PATH + "res/" + project + "/project.json"));
        } catch (Exception e) {
            StandInServer.send(ex, 500, String.valueOf(e));
        }
    }
}
