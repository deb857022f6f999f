package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Stand-in for the location cloud's enrolment API: POST /api/v1/mobile/verify/(token) with
 * {"device_id"} answers the org the token enrols into ({name, org_id, secret}), from the token
 * list www/enrolment.json. An unknown token gets 404 with {"details"}.
 */
class Enrolment implements HttpHandler {
    static final String PATH = "/api/v1/mobile/verify/";

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                StandInServer.send(ex, 405, "");
                return;
            }
            String token = ex.getRequestURI().getPath().substring(PATH.length());
            JSONObject org = new JSONObject(StandInServer.read("enrolment.json")).optJSONObject(token);
            if (org == null) {
                StandInServer.send(ex, 404, "{\"details\":\"Invalid token\"}");
                return;
            }
            StandInServer.send(ex, 200, org.toString());
        } catch (Exception e) {
            StandInServer.send(ex, 500, String.valueOf(e));
        }
    }
}
