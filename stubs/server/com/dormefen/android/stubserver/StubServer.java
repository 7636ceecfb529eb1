package com.dormefen.android.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, for tests and manual runs: a local HTTP server answering every
 * call of the app from the JSON files in stubs/server/data. The hosts are the string resources in
 * src/main/res/values/server.xml, all on http://127.0.0.1 (port 80) with one path prefix per host:
 * / (the legacy host), /api, /track, /forceupdate, /web, /embed, /google (and /img for generated pictures).
 * Users, sessions, shortlists and saved searches live in memory; enquiries, feedback and
 * click-stream events are recorded and readable through the getters.
 */
public class StubServer {

    public static final int DEFAULT_PORT = readPort();

    final Data data;
    final int port;
    private HttpServer server;
    private ExecutorService executor;

    final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final Map<String, Set<String>> shortlists = new ConcurrentHashMap<>();
    final Map<String, List<JsonObject>> alerts = new ConcurrentHashMap<>();
    final List<Map<String, String>> enquiries = Collections.synchronizedList(new ArrayList<>());
    final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<>());
    final List<Map<String, String>> clickEvents = Collections.synchronizedList(new ArrayList<>());
    private volatile String minVersion = "2.0.0";

    public StubServer() {
        this(DEFAULT_PORT);
    }

    public StubServer(int port) {
        this(port, Data.defaultDir());
    }

    public StubServer(int port, File dataDir) {
        this.port = port;
        this.data = new Data(dataDir);
        for (JsonElement e : data.users) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            users.put(Data.s(u, "email").toLowerCase(), u);
        }
    }

    /** Port from src/main/res/values/server.xml (API_HOST; none named is 80); -Dstubserver.port wins. */
    private static int readPort() {
        String prop = System.getProperty("stubserver.port");
        if (prop != null) {
            return Integer.parseInt(prop);
        }
        for (String p : new String[]{"src/main/res/values/server.xml", "../src/main/res/values/server.xml"}) {
            try {
                String xml = new String(Files.readAllBytes(new File(p).toPath()), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("name=\"API_HOST\"[^>]*>http://127\\.0\\.0\\.1(?::(\\d+))?").matcher(xml);
                if (m.find()) {
                    return m.group(1) == null ? 80 : Integer.parseInt(m.group(1));
                }
            } catch (IOException ignored) {
                // try the next place
            }
        }
        return 80;
    }

    public StubServer start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The legacy host is the server's root: the app accepts its cookies only when that host
        // string ends with their domain.
        server.createContext("/", new LegacyHandler(this));
        server.createContext("/api", new ApiHandler(this));
        server.createContext("/google", new GoogleHandler(this));
        server.createContext("/track", new Route() {
            @Override
            void serve(Req r) throws IOException {
                if (r.get("event_type") == null) {
                    throw new Req.BadRequest("event_type missing");
                }
                clickEvents.add(r.flat());
                r.send(200, "text/plain", new byte[0]);
            }
        });
        server.createContext("/forceupdate", new Route() {
            @Override
            void serve(Req r) throws IOException {
                r.send(200, "text/plain; charset=utf-8", minVersion.getBytes(StandardCharsets.UTF_8));
            }
        });
        Route web = new Route() {
            @Override
            void serve(Req r) throws IOException {
                String html = "<html><head><title>" + r.path + "</title></head><body><h1>" + r.path
                        + "</h1><p>Local stand-in page.</p>"
                        // the store page of the app (@string/playstore_url), read by the version check
                        + (r.path.endsWith("/store/apps/details") ? "<div itemprop=\"softwareVersion\"> 2.116.2 </div>" : "")
                        + "</body></html>";
                r.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        };
        server.createContext("/web", web);
        server.createContext("/embed", web);
        server.createContext("/img", new Route() {
            @Override
            void serve(Req r) throws IOException {
                r.send(200, "image/png", picture(r.path, 160, 120));
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return port;
    }

    /** "http://127.0.0.1:PORT" */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + port;
    }

    String img(String path) {
        return getBaseUrl() + "/img/" + path + ".jpg";
    }

    /** Enquiries sent to agents/developers (ContactAgentRequest), oldest first. */
    public List<Map<String, String>> getEnquiries() {
        return copy(enquiries);
    }

    public List<Map<String, String>> getFeedback() {
        return copy(feedback);
    }

    /** Click-stream events (TRACK_HOST query parameters), oldest first. */
    public List<Map<String, String>> getClickEvents() {
        return copy(clickEvents);
    }

    /** Registered users (user_id, first_name, last_name, email, mobile, role, subscribe). */
    public List<Map<String, String>> getUsers() {
        List<Map<String, String>> out = new ArrayList<>();
        for (JsonObject u : users.values()) {
            Map<String, String> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : u.entrySet()) {
                if (!"password".equals(e.getKey())) {
                    m.put(e.getKey(), e.getValue().getAsString());
                }
            }
            out.add(m);
        }
        return out;
    }

    /** Shortlisted listing ids of the user with this e-mail. */
    public Set<String> getShortlist(String email) {
        Set<String> s = shortlists.get(email.toLowerCase());
        return s == null ? Collections.emptySet() : new LinkedHashSet<>(s);
    }

    /** Number of saved searches (alerts) of the user with this e-mail. */
    public int getAlertCount(String email) {
        List<JsonObject> a = alerts.get(email.toLowerCase());
        return a == null ? 0 : a.size();
    }

    /** While true, the legacy host's site/maintenance check answers 302 (the site is under maintenance). */
    public volatile boolean maintenance;

    /** Minimum app version answered on FORCE_UPDATE_HOST. */
    public void setMinVersion(String version) {
        minVersion = version;
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** A plain PNG whose colour follows the path, with a darker band, so pictures differ. */
    static byte[] picture(String key, int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color c = Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.35f, 0.85f);
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.darker());
        g.fillRect(0, h * 2 / 3, w, h / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Base of the handlers: errors become HTTP 400/500 unless a handler answers otherwise. */
    abstract static class Route implements HttpHandler {

        abstract void serve(Req r) throws IOException;

        void fail(Req r, int code, String message) throws IOException {
            r.error(code, message);
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            Req r = null;
            try {
                r = new Req(ex);
                serve(r);
            } catch (Req.BadRequest e) {
                fail(r, 400, e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                if (r != null) {
                    fail(r, 500, String.valueOf(e));
                } else {
                    ex.sendResponseHeaders(500, -1);
                    ex.close();
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = new StubServer(port).start();
        System.out.println("Stub server on " + s.getBaseUrl() + " (data " + Data.defaultDir().getAbsolutePath()
                + "); Ctrl-C stops it.");
    }
}
