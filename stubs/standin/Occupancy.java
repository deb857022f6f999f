package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the occupancy backend: POST api/poi/occupy?pid=P&amp;pois=Z marks bookable zone Z of
 * project P occupied and POST api/poi/unoccupy?... frees it; GET api/poi/occupied?pid=P lists the
 * occupied zones, one a line. Other requests get 404.
 */
public class Occupancy implements HttpHandler {

    private static final Map<String, Set<String>> occupied = new ConcurrentHashMap<>();

    /** The occupied zones of a project. */
    public static synchronized Set<String> occupied(String project) {
        return new TreeSet<>(occupied.getOrDefault(project, new TreeSet<String>()));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring((StandInServer.APP_PATH + "api/poi/").length());
        Map<String, String> q = StandInServer.query(ex);
        String project = q.get("pid");
        if (project == null) {
            StandInServer.send(ex, 400, "");
            return;
        }
        synchronized (Occupancy.class) {
            Set<String> zones = occupied.computeIfAbsent(project, k -> new TreeSet<String>());
            if (op.equals("occupied")) {
                StandInServer.send(ex, 200, String.join("\n", zones));
            } else if (op.equals("occupy") && q.get("pois") != null) {
                zones.add(q.get("pois"));
                StandInServer.send(ex, 200, "");
            } else if (op.equals("unoccupy") && q.get("pois") != null) {
                zones.remove(q.get("pois"));
                StandInServer.send(ex, 200, "");
            } else {
                StandInServer.send(ex, 404, "");
            }
        }
    }
}
