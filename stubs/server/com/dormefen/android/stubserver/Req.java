package com.dormefen.android.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the stub server: the path below the host's context, the query and form
 * parameters (form arrays may be sent as name, name[] or name[i]) and helpers to answer.
 */
final class Req {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final HttpExchange ex;
    /** Path below the context prefix, e.g. "/v1/listings/30001". */
    final String path;
    final String method;
    final Map<String, List<String>> params = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod();
        String full = ex.getRequestURI().getRawPath();
        String prefix = ex.getHttpContext().getPath();
        // the root context ("/", the legacy host) keeps its leading slash like the others
        String p = full.length() >= prefix.length() && !"/".equals(prefix) ? full.substring(prefix.length()) : full;
        this.path = decode(p.isEmpty() ? "/" : p);
        parse(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        }
    }

    private void parse(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** First non-empty value of name (or name[], name[i]) as sent, else null. */
    String get(String name) {
        List<String> v = raw(name);
        return v.isEmpty() ? null : v.get(0);
    }

    private List<String> raw(String name) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            String k = e.getKey();
            if (k.equals(name) || (k.startsWith(name + "[") && k.endsWith("]")
                    && k.substring(name.length() + 1, k.length() - 1).matches("\\d*"))) {
                for (String v : e.getValue()) {
                    if (!v.trim().isEmpty()) {
                        out.add(v.trim());
                    }
                }
            }
        }
        return out;
    }

    /** All values of name, name[] and name[i], comma-separated values split. */
    List<String> all(String name) {
        List<String> out = new ArrayList<>();
        for (String v : raw(name)) {
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /** name[key]=value entries, e.g. custom_data[budget]=5. */
    Map<String, String> keyed(String name) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            String k = e.getKey();
            if (k.startsWith(name + "[") && k.endsWith("]")) {
                out.put(k.substring(name.length() + 1, k.length() - 1), e.getValue().get(0));
            }
        }
        return out;
    }

    /** All parameters with their first value (for recording). */
    Map<String, String> flat() {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            out.put(e.getKey(), String.join(",", e.getValue()));
        }
        return out;
    }

    Double dbl(String name) {
        String v = get(name);
        try {
            return v == null ? null : Double.valueOf(v);
        } catch (NumberFormatException e) {
            throw new BadRequest("bad number: " + name);
        }
    }

    Long num(String name) {
        Double d = dbl(name);
        return d == null ? null : Long.valueOf(d.longValue());
    }

    int integer(String name, int def) {
        Long v = num(name);
        return v == null ? def : v.intValue();
    }

    String cookie(String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String h : headers) {
                for (String c : h.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1];
                    }
                }
            }
        }
        return null;
    }

    void json(int code, JsonElement body) throws IOException {
        send(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    void error(int code, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", code);
        o.addProperty("error", message);
        json(code, o);
    }

    void send(int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    /** Thrown by handlers for a bad request; answered as HTTP 400 (or the legacy envelope). */
    static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }
}
