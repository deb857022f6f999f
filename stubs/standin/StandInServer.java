package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for every server the app and the location library call (the app's server, the project
 * content, the sign-in list, the location cloud's enrolment API). It serves the files under
 * stubs/standin/www on 127.0.0.1 and answers the few requests that need more than a file. In the
 * text it serves (JSON files and answers), a string that is a path on the app's server
 * ("/middle/ios/...") becomes that path's address on this server, whatever its port.
 * The app reaches it through PropertyHolder.setServerName(StandInServer.base()).
 */
public class StandInServer {

    public static final String APP_PATH = "/middle/ios/";

    private static HttpServer server;
    private static File www = new File("stubs/standin/www");

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(APP_PATH + "apps_res", new LocSharing());
        server.createContext("/", new Files_());
        server.createContext(APP_PATH + "userinfo", new UserInfo());
        server.createContext(APP_PATH + "configs", new Configs());
        server.createContext(APP_PATH + "analytics", new Analytics());
        server.createContext(Enrolment.PATH, new Enrolment());
        server.createContext(APP_PATH + "api/poi/", new Occupancy());
        server.start();
        LocSharingSocket.start(server.getAddress().getPort() + 1);
        CloudSocket.start(server.getAddress().getPort() + 2);
    }

    public static synchronized void stop() {
        if (server != null) {
            LocSharingSocket.shutDown();
            server.stop(0);
            server = null;
        }
    }

    public static String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The location-sharing socket's port: the app derives it from its server name (HTTP port + 1). */
    public static int socketPort() {
        return LocSharingSocket.port();
    }

    /** The base URL the app takes as its server name. */
    public static String base() {
        return host() + APP_PATH;
    }

    static File file(String path) {
        return new File(www, path);
    }

    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, body.replace("\"" + APP_PATH, "\"" + base()).getBytes(StandardCharsets.UTF_8));
    }

    /** Files under www, by URL path; JSON files as served text. */
    static class Files_ implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            File f = file(ex.getRequestURI().getPath());
            if (!f.isFile() || !f.getCanonicalPath().startsWith(www.getCanonicalPath())) {
                send(ex, 404, "");
                return;
            }
            if (f.getName().endsWith(".json")) {
                send(ex, 200, read(ex.getRequestURI().getPath()));
                return;
            }
            send(ex, 200, Files.readAllBytes(f.toPath()));
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + base());
    }
}
