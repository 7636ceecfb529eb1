/*
 * Answers the root legacy API of the stub server: serve splits the path, handles the open routes
 * (maintenance check, login, register, password reset, logout, feedback, enquiries, agents and
 * geographic areas), then resolves the session cookie and handles shortlists and alerts, and sends
 * anything else through fail with 404. Accounts, sessions, shortlists, alerts, feedback and
 * enquiries live in collections on the StubServer, while listings, agents, agencies, projects and
 * areas are only read from its Data. Login and register start the session that the shortlist and
 * alert routes later look up by cookie.
 */
package com.dormefen.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import static com.dormefen.android.stubserver.Data.obj;
import static com.dormefen.android.stubserver.Data.s;

/**
 * API_LEGACY_HOST (the root): session calls with the {stat, errors} envelope. Failures are HTTP
 * 200 with stat "fail" and errors.action_error / action_error_message; unknown paths are 404
 * with the same envelope.
 */
final class LegacyHandler extends StubServer.Route {

    /**
     * One cookie name for the token that login and register set, logout clears and user() reads.
     */
    private static final String COOKIE = "SESSIONID";

    private final StubServer srv;
    private final Data data;
    /**
     * One counter serves both the json_id of every envelope and new alert ids, so alert ids skip
     * numbers; starting at 100, the first value handed out is 101.
     */
    private final AtomicInteger ids = new AtomicInteger(100);

    LegacyHandler(StubServer srv) {
        this.srv = srv;
        this.data = srv.data;
    }

    /**
     * A 400 becomes HTTP 200 with action_error "input_error", a 404 stays 404 with "not_found",
     * and any other code keeps its status with "server_error"; for example fail(r, 400, "x") sends
     * status 200.
     */
    @Override
    void fail(Req r, int code, String message) throws IOException {
        r.json(code == 400 ? 200 : code, error(code == 404 ? "not_found" : code == 400 ? "input_error" : "server_error",
                message));
    }

    private JsonObject error(String code, String message) {
        JsonObject o = obj("json_id", ids.incrementAndGet(), "stat", "fail");
        o.add("errors", obj("action_error", code, "action_error_message", message));
        return o;
    }

    private JsonObject ok() {
        return obj("json_id", ids.incrementAndGet(), "stat", "ok");
    }

    @Override
    void serve(Req r) throws IOException {
        // The leading slash is dropped before splitting: "/shortlist/add/42" gives head
        // "shortlist/add" and arg "42", while "/site" gives head "site" and no arg.
        String[] p = r.path.substring(1).split("/");
        String head = p[0] + (p.length > 1 ? "/" + p[1] : "");
        String arg = p.length > 2 ? p[2] : null;
        // Geographic areas are matched before the switch because their first segment is a
        // language, so the head would vary; "/en/referencedata/geographicarea/D/R1" asks for level
        // D under parent R1.
        if (p.length >= 4 && "referencedata".equals(p[1]) && "geographicarea".equals(p[2])) {
            geographicArea(r, p[3], p.length > 4 ? p[4] : null);
            return;
        }
        switch (head) {
            case "site/maintenance":
                if (srv.maintenance) {
                    // the site under maintenance redirects to its maintenance page
                    r.ex.getResponseHeaders().set("Location", "/web/maintenance");
                    r.send(302, "text/plain", new byte[0]);
                    return;
                }
                r.json(200, ok());
                return;
            case "user/login":
                login(r);
                return;
            case "user/register":
                register(r);
                return;
            case "user/forgotpassword":
                // Trimmed and lowercased the same way register stores keys, so case and
                // surrounding spaces do not matter.
                String email = lower(r.get("email"));
                if (email == null || !srv.users.containsKey(email)) {
                    r.json(200, error("unknown_email", "No account with this e-mail address"));
                } else {
                    JsonObject o = ok();
                    o.addProperty("email", email);
                    r.json(200, o);
                }
                return;
            case "user/logout":
                // Logout answers ok even without a cookie or with an unknown token; the empty
                // cookie with Max-Age=0 tells the client to drop it.
                String token = r.cookie(COOKIE);
                if (token != null) {
                    srv.sessions.remove(token);
                }
                r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
                r.json(200, ok());
                return;
            case "feedback/send":
                feedback(r);
                return;
            case "enquiry/send":
                enquiry(r);
                return;
            case "agent/view":
                // A missing or unknown id is answered with HTTP 200 and not_found.
                JsonObject agent = arg == null ? null : data.agents.get(arg);
                if (agent == null) {
                    r.json(200, error("not_found", "Unknown agent " + arg));
                } else {
                    JsonObject o = agentDetails(agent);
                    // Only stat is copied from a fresh envelope, so this reply carries no json_id,
                    // though the counter still advances.
                    o.add("stat", ok().get("stat"));
                    r.json(200, o);
                }
                return;
            case "agent/search":
            case "agent/category":
            case "agent/region":
                // p[1] names the kind (search, category or region); a missing term becomes the
                // empty string.
                agentList(r, p[1], arg == null ? "" : arg);
                return;
            default:
                break;
        }
        // The session is resolved only after the open routes, so none of them needs a cookie.
        String user = user(r);
        // Without a session, shortlist and alert paths get HTTP 200 with action_error "Login";
        // other unknown paths fall through to the 404 below whether logged in or not.
        if (head.startsWith("shortlist/") || head.startsWith("alerts/")) {
            if (user == null) {
                r.json(200, error("Login", "Please log in"));
                return;
            }
        }
        switch (head) {
            case "shortlist/add":
            case "shortlist/remove":
                // Both add and remove require arg to be a key of data.listings.
                if (arg == null || !data.listings.containsKey(arg)) {
                    r.json(200, error("listing_id", "Unknown listing " + arg));
                    return;
                }
                // Each user's set is created on first use and keeps insertion order; adding an id
                // twice or removing one not present changes nothing and still answers ok.
                java.util.Set<String> set = srv.shortlists.computeIfAbsent(user,
                        k -> Collections.synchronizedSet(new LinkedHashSet<>()));
                if (head.endsWith("add")) {
                    set.add(arg);
                } else {
                    set.remove(arg);
                }
                r.json(200, ok());
                return;
            case "shortlist/list":
                JsonObject o = ok();
                JsonArray a = new JsonArray();
                for (String id : srv.getShortlist(user)) {
                    // Ids are sent as JSON numbers, so this relies on shortlisted listing keys
                    // being decimal integers; Integer.parseInt throws on any other.
                    a.add(obj("listing_id", Integer.parseInt(id)));
                }
                o.add("listings", a);
                r.json(200, o);
                return;
            case "alerts/list":
                JsonObject list = ok();
                JsonArray items = new JsonArray();
                // Stored alert objects are added as they are, in the order saved; a user with none
                // gets an empty array.
                for (JsonObject al : srv.alerts.getOrDefault(user, Collections.emptyList())) {
                    items.add(al);
                }
                list.add("alerts", items);
                r.json(200, list);
                return;
            case "alerts/save":
                saveAlert(r, user);
                return;
            case "alerts/delete":
                // Several alert_id values can be deleted in one call; ids that match nothing are
                // ignored and the reply is still ok.
                List<String> del = r.all("alert_id");
                if (del.isEmpty()) {
                    throw new Req.BadRequest("alert_id missing");
                }
                // getOrDefault does not store the fallback list, so a user without alerts removes
                // nothing; locking the list uses the same monitor as its synchronized wrapper, so
                // removeIf does not interleave with an add from saveAlert.
                List<JsonObject> mine = srv.alerts.getOrDefault(user, new ArrayList<>());
                synchronized (mine) {
                    mine.removeIf(al -> del.contains(s(al, "alert_id")));
                }
                r.json(200, ok());
                return;
            default:
                fail(r, 404, "Unknown path " + r.path);
        }
    }

    /**
     * Locale.US keeps lowercasing independent of the default locale, so keys compare the same on
     * every machine.
     */
    private static String lower(String s) {
        return s == null ? null : s.trim().toLowerCase(Locale.US);
    }

    /** E-mail of the session's user, or null. */
    private String user(Req r) {
        // Null when there is no cookie or its token belongs to no session, as after logout.
        String token = r.cookie(COOKIE);
        return token == null ? null : srv.sessions.get(token);
    }

    private void startSession(Req r, String email) {
        // The token is a random UUID's 32 hex digits; Path=/ covers every path of the host and
        // HttpOnly hides it from page scripts.
        String token = UUID.randomUUID().toString().replace("-", "");
        srv.sessions.put(token, email);
        r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/; HttpOnly");
    }

    private JsonObject userJson(JsonObject u) {
        JsonObject o = ok();
        // Only these six fields are copied, so password and subscribe never appear in the reply;
        // full_name joins first and last name with one space, leaving a trailing space when the
        // last name is empty.
        for (String k : new String[]{"user_id", "first_name", "last_name", "email", "mobile", "role"}) {
            o.add(k, u.get(k));
        }
        o.addProperty("full_name", s(u, "first_name") + " " + s(u, "last_name"));
        return o;
    }

    private void login(Req r) throws IOException {
        String email = lower(r.get("email"));
        JsonObject u = email == null ? null : srv.users.get(email);
        // An unknown e-mail and a wrong password get the same invalid_login reply; a missing
        // password never equals the stored one.
        if (u == null || !s(u, "password").equals(r.get("password"))) {
            r.json(200, error("invalid_login", "Invalid e-mail or password"));
            return;
        }
        startSession(r, email);
        r.json(200, userJson(u));
    }

    private void register(Req r) throws IOException {
        String email = lower(r.get("email"));
        String password = r.get("password");
        String first = r.get("first_name");
        // Only the first name, an e-mail containing "@" and a password of at least 6 characters
        // are required; last_name, mobile and subscribe default to "", "" and "0".
        if (email == null || !email.contains("@") || password == null || password.length() < 6 || first == null) {
            r.json(200, error("input_error", "First name, a valid e-mail and a password of 6+ characters are required"));
            return;
        }
        // The duplicate check uses the lowercased e-mail, so addresses differing only in case
        // count as one.
        if (srv.users.containsKey(email)) {
            r.json(200, error("email_exists", "This e-mail address is already registered"));
            return;
        }
        String last = r.get("last_name");
        String mobile = r.get("mobile");
        String subscribe = r.get("subscribe");
        // The id is 2000 plus the number of accounts already stored, e.g. with three stored the
        // new one gets "2003"; every new account has role consumer.
        JsonObject u = obj("user_id", String.valueOf(2000 + srv.users.size()), "first_name", first,
                "last_name", last == null ? "" : last, "email", email, "mobile", mobile == null ? "" : mobile,
                "password", password, "role", "consumer", "subscribe", subscribe == null ? "0" : subscribe);
        srv.users.put(email, u);
        // Registering logs the new user in at once and gives the same reply as login.
        startSession(r, email);
        r.json(200, userJson(u));
    }

    private void feedback(Req r) throws IOException {
        String message = r.get("message");
        if (message == null || message.trim().isEmpty()) {
            r.json(200, error("input_error", "Message is required"));
            return;
        }
        // Every request parameter is kept as sent, once the message is non-blank.
        srv.feedback.add(r.flat());
        r.json(200, ok());
    }

    private void enquiry(Req r) throws IOException {
        String agentId = r.get("agent_id");
        String listingId = r.get("listing_id");
        // Either contact field suffices; agent_id and listing_id are optional, but when given must
        // name an agent or a project developer, and a listing or a project.
        if (r.get("email") == null && r.get("telephone") == null) {
            r.json(200, error("input_error", "E-mail or telephone is required"));
            return;
        }
        if (agentId != null && !data.agents.containsKey(agentId) && !isDeveloper(agentId)) {
            r.json(200, error("unknown_agent", "Unknown agent " + agentId));
            return;
        }
        if (listingId != null && !data.listings.containsKey(listingId) && !isProject(listingId)) {
            r.json(200, error("listing_id", "Unknown listing " + listingId));
            return;
        }
        Map<String, String> e = r.flat();
        // The id follows the stored count, so the first enquiry is "1"; the stored enquiry keeps
        // every parameter plus this id.
        String id = String.valueOf(srv.enquiries.size() + 1);
        e.put("enquiry_id", id);
        srv.enquiries.add(e);
        JsonObject o = ok();
        o.addProperty("enquiry_id", id);
        r.json(200, o);
    }

    /**
     * Searches both the "projects" and "overseas" arrays of the project data for a matching
     * developerId; isProject below does the same on "id".
     */
    private boolean isDeveloper(String id) {
        for (String k : new String[]{"projects", "overseas"}) {
            for (JsonElement p : data.projects.getAsJsonArray(k)) {
                if (id.equals(s(p.getAsJsonObject(), "developerId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isProject(String id) {
        for (String k : new String[]{"projects", "overseas"}) {
            for (JsonElement p : data.projects.getAsJsonArray(k)) {
                if (id.equals(s(p.getAsJsonObject(), "id"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void saveAlert(Req r, String user) throws IOException {
        String type = r.get("listing_type");
        // Case is ignored here and the stored type is lowercase, so "SALE" is saved as "sale".
        if (type == null || !(type.equalsIgnoreCase("sale") || type.equalsIgnoreCase("rent"))) {
            r.json(200, error("listing_type", "listing_type must be sale or rent"));
            return;
        }
        JsonObject al = obj("alert_id", String.valueOf(ids.incrementAndGet()), "listing_type", type.toLowerCase(Locale.US));
        // Pairs of request parameter and stored key; several values of one parameter are joined
        // with commas, e.g. district_code values "D1" and "D2" become district_codes "D1,D2".
        String[][] map = {{"listing_sub_type", "listing_sub_type"}, {"property_type", "property_type"},
                {"property_id", "property_id"}, {"minprice", "min_price"}, {"maxprice", "max_price"},
                {"minbed", "min_bed"}, {"maxbed", "max_bed"}, {"minsize", "min_size"}, {"maxsize", "max_size"},
                {"minsize_land", "min_land_size"}, {"maxsize_land", "max_land_size"}, {"minpsf", "min_psf"},
                {"maxpsf", "max_psf"}, {"mintop", "min_constructed"}, {"maxtop", "max_constructed"},
                {"freetext", "keywords"}, {"region_code", "region_code"}, {"district_code", "district_codes"},
                {"furnishing", "furnishing"}, {"tenure", "tenure"}, {"lease_term", "lease_term"},
                {"area_code", "area_code"}, {"hdb_estate", "hdb_estate"}, {"hdb_type", "hdb_type"},
                {"distance", "distance"}};
        for (String[] m : map) {
            List<String> v = r.all(m[0]);
            if (!v.isEmpty()) {
                al.addProperty(m[1], String.join(",", v));
            }
        }
        // Type codes are kept as a JSON array rather than joined.
        List<String> codes = r.all("property_type_code");
        if (!codes.isEmpty()) {
            JsonArray a = new JsonArray();
            codes.forEach(a::add);
            al.add("property_type_code", a);
        }
        // Coordinates are stored only when both are sent.
        if (r.get("latitude") != null && r.get("longitude") != null) {
            al.addProperty("latitude", r.dbl("latitude"));
            al.addProperty("longitude", r.dbl("longitude"));
        }
        // The name starts with "Dijual" for sale or "Disewa" for rent, then adds the first type
        // code's text and a place, each after " · ", e.g. a sale with one code and one district
        // becomes "Dijual · type text · district name".
        StringBuilder name = new StringBuilder(type.equalsIgnoreCase("sale") ? "Dijual" : "Disewa");
        name.append(codes.isEmpty() ? "" : " · " + Data.typeText(codes.get(0)));
        List<String> districts = r.all("district_code");
        String district = districts.isEmpty() ? null : districts.get(0);
        // The first district_code wins over region_code; when no name comes back, the place is
        // left out.
        String place = district != null ? data.districtName(district) : data.regionName(r.get("region_code"));
        name.append(place == null ? "" : " · " + place);
        al.addProperty("alert_name", name.toString());
        // The user's list is made on first save and synchronized, matching the lock taken in
        // alerts/delete.
        srv.alerts.computeIfAbsent(user, k -> Collections.synchronizedList(new ArrayList<>())).add(al);
        JsonObject o = ok();
        o.add("alert_id", al.get("alert_id"));
        r.json(200, o);
    }

    /** {lang}/referencedata/geographicarea/{L|D|A}[/parent]: L regions, D districts, A areas. */
    private void geographicArea(Req r, String level, String parent) throws IOException {
        // Unknown levels get input_error; an empty or missing parent lists every entry of the
        // level, otherwise only those whose parent equals it, in the map's iteration order.
        java.util.Map<String, JsonObject> map = "L".equals(level) ? data.regions
                : "D".equals(level) ? data.districts : "A".equals(level) ? data.areas : null;
        if (map == null) {
            r.json(200, error("input_error", "Unknown level " + level));
            return;
        }
        JsonArray a = new JsonArray();
        for (JsonObject o : map.values()) {
            if (parent == null || parent.isEmpty() || parent.equals(s(o, "parent"))) {
                a.add(obj("code", s(o, "code"), "description", s(o, "description"), "parent", s(o, "parent")));
            }
        }
        JsonObject o = ok();
        o.add("geographic_area", a);
        r.json(200, o);
    }

    /**
     * Scans every listing and counts those whose agent field equals the id.
     */
    private int listingCount(String agentId) {
        int n = 0;
        for (JsonObject l : data.listings.values()) {
            n += agentId.equals(s(l, "agent")) ? 1 : 0;
        }
        return n;
    }

    private JsonObject agentDetails(JsonObject a) {
        // The logo comes from the agent's agency, the photo from a path built on the agent id, and
        // the website from this stub's own base URL.
        JsonObject agency = data.agencies.get(s(a, "agency"));
        return obj("agent_id", s(a, "id"), "agent_name", s(a, "name"), "contact_number", s(a, "mobile"),
                "logo_url", srv.img(s(agency, "logo")), "photo_url", srv.img("agent/" + s(a, "id") + "/V60B"),
                "agent_cea_salesperson_no", s(a, "license"), "job_title", s(a, "job"),
                "website", srv.getBaseUrl() + "/web/agent/" + s(a, "id"), "company_name", s(agency, "name"),
                "agency_cea_license_no", s(agency, "license"), "description", s(a, "description"));
    }

    /**
     * agent/search/{words of name or agency}, agent/region/{region code} or agent/category/{code}:
     * FEATURED (has a featured listing), RESIDENTIAL, COMMERCIAL, RENTAL (has such listings) or
     * NEWPROJECT (data flag).
     */
    private void agentList(Req r, String kind, String term) throws IOException {
        // Search words are compared in lowercase, but category and region terms must match exactly
        // as given; the check groups as (category and unknown) or (region and unknown), and both
        // share one error text.
        String t = term.toLowerCase(Locale.US).trim();
        if ("category".equals(kind)
                && !Arrays.asList("FEATURED", "RESIDENTIAL", "COMMERCIAL", "RENTAL", "NEWPROJECT").contains(term)
                || "region".equals(kind) && !data.regions.containsKey(term)) {
            r.json(200, error("not_found", "Unknown agent category " + term));
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonObject a : data.agents.values()) {
            JsonObject agency = data.agencies.get(s(a, "agency"));
            boolean match = false;
            if ("search".equals(kind)) {
                String text = (s(a, "name") + " " + s(agency, "name")).toLowerCase(Locale.US);
                // An empty search matches no agent; otherwise every whitespace-separated word must
                // appear in the agent's name plus agency name, e.g. "lee homes" needs both "lee"
                // and "homes" somewhere in that text.
                match = !t.isEmpty();
                for (String w : t.split("\\s+")) {
                    match &= text.contains(w);
                }
            } else if ("region".equals(kind)) {
                // A region matches by exact code in the agent's regions array.
                match = a.getAsJsonArray("regions").contains(new JsonPrimitive(term));
            } else if ("NEWPROJECT".equals(term)) {
                match = a.get("newProjects").getAsBoolean();
            } else {
                // An agent matches if any of its listings qualifies: FEATURED needs the featured
                // flag, RENTAL a listingType of RENT, and the equality makes RESIDENTIAL match
                // residential ptypes and COMMERCIAL match all others.
                for (JsonObject l : data.listings.values()) {
                    if (s(a, "id").equals(s(l, "agent"))) {
                        match |= "FEATURED".equals(term) ? l.get("featured").getAsBoolean()
                                : "RENTAL".equals(term) ? "RENT".equals(s(l, "listingType"))
                                : "RESIDENTIAL".equals(term) == Data.residential(s(l, "ptype"));
                    }
                }
            }
            if (match) {
                List<String> regions = new ArrayList<>();
                // Region codes are turned into names for line_two, joined by ", ".
                for (JsonElement e : a.getAsJsonArray("regions")) {
                    regions.add(data.regionName(e.getAsString()));
                }
                // bottom_two counts all the agent's listings, e.g. "3 listings", whichever
                // category matched.
                out.add(obj("agent_id", s(a, "id"), "agency_name", s(agency, "name"), "name", s(a, "name"),
                        "mobile", s(a, "mobile"), "logo_url", srv.img(s(agency, "logo")),
                        "photo_url", srv.img("agent/" + s(a, "id") + "/V60B"), "headline", s(a, "job"),
                        "line_one", s(agency, "name"), "line_two", String.join(", ", regions),
                        "bottom_two", listingCount(s(a, "id")) + " listings", "description", s(a, "description")));
            }
        }
        JsonObject o = ok();
        o.add("agents", out);
        r.json(200, o);
    }
}
