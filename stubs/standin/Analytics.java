package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the analytics server: GET analytics?event=&value=&campus=&facility= is kept, in
 * order, as "event campus facility"; the README's start run prints them.
 */
public class Analytics implements HttpHandler {

    public static final List<String> reports = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        java.util.Map<String, String> q = StandInServer.query(ex);
        reports.add(q.get("event") + " " + q.get("campus") + " " + q.get("facility"));
        System.out.println("analytics: " + reports.get(reports.size() - 1));
        StandInServer.send(ex, 200, "");
    }
}
