/*
 * Answers the app's JSON API from the seed records held in Data. serve splits the request path
 * into a route (version and resource), an id and the rest as a sub-path, then hands off to one
 * handler per resource. Most list handlers follow the same pattern: turn query parameters into a
 * list of predicates, keep the records that pass all of them, sort, and cut out a 1-based page
 * with a limit. Response objects are assembled with obj and arr, image URLs through srv.img and
 * web links from srv.getBaseUrl. Only listing responses depend on the caller, through the session
 * cookie that user() maps to a shortlist owner.
 */
package com.dormefen.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import static com.dormefen.android.stubserver.Data.arr;
import static com.dormefen.android.stubserver.Data.d;
import static com.dormefen.android.stubserver.Data.l;
import static com.dormefen.android.stubserver.Data.obj;
import static com.dormefen.android.stubserver.Data.s;

/**
 * API_HOST (/api): listings (search, details, mortgage), autocomplete, condo directory with
 * transactions and points of interest, news, new and overseas projects with reviews, developer
 * constants and the price index. Unknown ids answer 404, bad parameters 400.
 */
final class ApiHandler extends StubServer.Route {

    /**
     * Fixed Last-Modified value for the constants route; constants compares If-Modified-Since to
     * this exact string, so a date the client writes in any other form gets the full 200 answer.
     */
    private static final String LAST_MODIFIED = "Wed, 01 Jan 2020 00:00:00 GMT";

    private final StubServer srv;
    private final Data data;

    ApiHandler(StubServer srv) {
        this.srv = srv;
        this.data = srv.data;
    }

    @Override
    void serve(Req r) throws IOException {
        // r.path is taken to begin with a slash, which substring(1) drops. Example:
        // "/v1/listings/123/mortgage" gives route "v1/listings", id "123" and sub "mortgage";
        // anything past the fourth part is joined back with slashes, such as "transactions/rent".
        String[] p = r.path.substring(1).split("/");
        String route = p.length > 1 ? p[0] + "/" + p[1] : p[0];
        String id = p.length > 2 ? p[2] : null;
        String sub = p.length > 3 ? String.join("/", Arrays.copyOfRange(p, 3, p.length)) : null;
        switch (route) {
            case "v1/listings":
                if (id == null) {
                    search(r);
                } else {
                    // The id is the listing's key in data.listings; a sub-path other than
                    // "mortgage" on a known listing is a 404, not the details.
                    JsonObject l = data.listings.get(id);
                    if (l == null) {
                        r.error(404, "Unknown listing " + id);
                    } else if ("mortgage".equals(sub)) {
                        mortgage(r, l);
                    } else if (sub == null) {
                        r.json(200, listing(l, user(r)));
                    } else {
                        r.error(404, "Unknown path " + r.path);
                    }
                }
                return;
            case "v1/autocomplete":
                autocomplete(r);
                return;
            case "v1/properties":
                if (id == null) {
                    condoSearch(r);
                } else if ("propertypriceindex".equals(id)) {
                    priceIndex(r);
                } else {
                    // A "PG_" prefix is stripped, so "PG_12" and "12" reach the same condo;
                    // condo() itself reports the prefixed form as propertyKey.
                    JsonObject c = data.condos.get(id.startsWith("PG_") ? id.substring(3) : id);
                    if (c == null) {
                        r.error(404, "Unknown property " + id);
                    } else if (sub == null) {
                        r.json(200, condo(c));
                    } else if ("poi".equals(sub)) {
                        r.json(200, poi(c));
                    } else if (sub.startsWith("transactions/")) {
                        // Any sub-path under "transactions/" that ends in "rent" selects the rent
                        // rows; every other one, such as "transactions/sale", selects the sale
                        // rows.
                        transactions(r, c, sub.endsWith("rent"));
                    } else {
                        r.error(404, "Unknown path " + r.path);
                    }
                }
                return;
            case "v1/news":
                news(r, id);
                return;
            case "v1/reviews":
                reviews(r);
                return;
            case "v2/developerprojects":
            case "v2/overseasprojects":
                // Both project routes share the same handlers; the route prefix alone chooses
                // between the domestic "projects" array and the "overseas" one.
                boolean overseas = route.startsWith("v2/o");
                if (id == null) {
                    r.json(200, projectList(r, overseas));
                } else if ("count".equals(id)) {
                    r.json(200, projectCount(overseas));
                } else if ("constants".equals(id) && !overseas) {
                    constants(r);
                } else {
                    JsonObject pr = project(id, overseas);
                    if (pr == null) {
                        r.error(404, "Unknown project " + id);
                    } else {
                        r.json(200, projectDetails(pr, overseas));
                    }
                }
                return;
            case "v2/featuredprojects":
                JsonArray a = new JsonArray();
                // Featured projects come only from the domestic list; the first 6 characters of
                // the area code name the district and the first 4 the region, the same prefix
                // scheme used throughout this class.
                for (JsonElement e : data.projects.getAsJsonArray("projects")) {
                    JsonObject pr = e.getAsJsonObject();
                    if (pr.get("featured").getAsBoolean()) {
                        String area = s(pr, "area");
                        a.add(obj("id", l(pr, "id"), "developmentName", s(pr, "name"), "propertyType", s(pr, "propertyType"),
                                "price", obj("priceMin", String.valueOf(l(pr, "price")), "pretty", "Mulai " + Data.rupiah(d(pr, "price"))),
                                "coverImage", obj("V350", srv.img("project/" + s(pr, "id") + "/1/V350")),
                                "location", obj("districtText", data.districtName(area.substring(0, 6)),
                                        "regionText", data.regionName(area.substring(0, 4)))));
                    }
                }
                r.json(200, obj("listings", a));
                return;
            default:
                r.error(404, "Unknown path " + r.path);
        }
    }

    /**
     * Null when the SESSIONID cookie is absent; otherwise whatever srv.sessions holds for that
     * token, which listing() uses to mark shortlisted listings.
     */
    private String user(Req r) {
        String token = r.cookie("SESSIONID");
        return token == null ? null : srv.sessions.get(token);
    }

    // ---------------------------------------------------------------- listings

    private static double size(JsonObject l) {
        // Floor area when it is positive, else land area; both the price-per-area filter and sort
        // divide by this. Example: floor 0, land 120 gives 120.
        return d(l, "floor") > 0 ? d(l, "floor") : d(l, "land");
    }

    /**
     * Day from the listing's "posted" field plus plusDays, at a fixed 10:00:00. Example:
     * "2020-03-01" and 7 give "2020-03-08 10:00:00".
     */
    private static String date(String day, int plusDays) {
        return LocalDate.parse(day).plusDays(plusDays).toString() + " 10:00:00";
    }

    /**
     * Epoch seconds of 03:00 UTC on the same day, which is 10:00 in Asia/Jakarta (UTC+7), so it
     * names the same moment as date() and the timezone listing() reports.
     */
    private static String unix(String day, int plusDays) {
        return String.valueOf(LocalDate.parse(day).plusDays(plusDays).atTime(3, 0).toEpochSecond(ZoneOffset.UTC));
    }

    /**
     * The three image sizes the listing shapes use, each from its own srv.img path, with an empty
     * caption.
     */
    private JsonObject images(String path) {
        return obj("V120", srv.img(path + "/V120"), "V150", srv.img(path + "/V150"), "V550", srv.img(path + "/V550"),
                "caption", "");
    }

    /** One listing in the shape of both Listing (search) and ListingDetails (details). */
    JsonObject listing(JsonObject l, String user) {
        String id = s(l, "id");
        String type = s(l, "listingType");
        String pt = s(l, "ptype");
        String area = s(l, "area");
        boolean rent = "RENT".equals(type);
        // The agent, the agent's agency and, when "property" is not JSON null, the condo are
        // joined in from Data by id; a listing without a condo gets no property id, name or
        // amenities and an empty property media list.
        JsonObject agent = data.agents.get(s(l, "agent"));
        JsonObject agency = data.agencies.get(s(agent, "agency"));
        JsonObject condo = l.get("property").isJsonNull() ? null : data.condos.get(s(l, "property"));
        double price = d(l, "price");
        String pretty = Data.rupiah(price) + (rent ? " / bulan" : "");
        String description = Data.typeText(pt) + " di " + data.place(area) + ". " + s(l, "note");

        // Featured listings are reported as tier 3 and all others as tier 1.
        JsonObject o = obj("id", id, "typeCode", type, "typeText", rent ? "Disewa" : "Dijual",
                "statusCode", "ACT", "tier", l.get("featured").getAsBoolean() ? 3 : 1,
                "isFeaturedListing", l.get("featured").getAsBoolean(), "accountTypeCode", "NORMAL",
                "showAgentProfile", true, "hasFloorplans", false, "localizedTitle", s(l, "title"),
                "localizedDescription", description, "leaseTermText", Data.leaseTermText(s(l, "leaseTerm")));
        // Shortlisted can only be true for a signed-in caller whose shortlist holds this listing
        // id.
        o.add("_user", obj("shortlisted", user != null && srv.getShortlist(user).contains(id)));
        o.add("agent", obj("id", s(agent, "id"), "name", s(agent, "name"), "mobile", s(agent, "mobile"),
                "licenseNumber", s(agent, "license")));
        o.add("agency", obj("id", s(agency, "id"), "name", s(agency, "name"), "ceaLicenseNumber", s(agency, "license")));
        JsonObject prop = obj("typeCode", pt, "typeGroup", Data.typeGroup(pt), "typeText", Data.typeText(pt),
                "topYear", l.get("top").isJsonNull() ? null : s(l, "top"), "tenureCode", s(l, "tenure"),
                "tenureText", Data.tenureText(s(l, "tenure")), "temporaryId", 0);
        JsonArray am = new JsonArray();
        if (condo != null) {
            // Condo ids are parsed as int here, so they must be numeric strings or this throws
            // NumberFormatException.
            prop.addProperty("id", Integer.parseInt(s(condo, "id")));
            prop.addProperty("name", s(condo, "name"));
            prop.addProperty("developer", s(condo, "developer"));
            for (JsonElement f : condo.getAsJsonArray("facilities")) {
                // Facility code: upper-cased with each run of non-word characters turned into an
                // underscore, so "Swimming pool" becomes "SWIMMING_POOL".
                am.add(obj("code", f.getAsString().toUpperCase(Locale.US).replaceAll("\\W+", "_"),
                        "description", f.getAsString()));
            }
            prop.add("amenities", am);
        }
        o.add("property", prop);
        // propertyUnit.features is the same amenities array, so it is empty when the listing has
        // no condo.
        o.add("propertyUnit", obj("furnishingText", Data.furnishingText(s(l, "furnishing")),
                "description", description, "features", am));
        o.add("location", obj("postalCode", s(l, "postal"), "fullAddress", s(l, "street") + ", " + data.place(area),
                "latitude", d(l, "lat"), "longitude", d(l, "lng"), "regionCode", area.substring(0, 4),
                "regionText", data.regionName(area.substring(0, 4)), "districtCode", area.substring(0, 6),
                "districtText", data.districtName(area.substring(0, 6)), "areaCode", area,
                "areaText", data.areaName(area)));
        JsonArray photos = new JsonArray();
        // Photos are numbered from 1 to the listing's "photos" count; the cover always points at
        // photo 1, even when the count is 0.
        for (int i = 1; i <= l(l, "photos"); i++) {
            photos.add(images("listing/" + id + "/" + i));
        }
        // Only featured listings get a video, an iframe pointing at this server's /web/video page.
        JsonObject media = obj("agent", srv.img("agent/" + s(agent, "id") + "/V120B"), "cover",
                images("listing/" + id + "/1"), "listing", photos, "property",
                condo == null ? new JsonArray() : arr(images("property/" + s(condo, "id") + "/1")),
                "agentLogo", new JsonArray(), "agencyLogo", arr(images(s(agency, "logo"))),
                "listingFloorplans", new JsonArray(), "listingVideos", l.get("featured").getAsBoolean()
                        ? arr(obj("caption", "Video", "embed_html", "<iframe src=\"" + srv.getBaseUrl() + "/web/video/" + id
                        + "\"></iframe>")) : new JsonArray(),
                "listingVirtualTours", new JsonArray());
        o.add("media", media);
        JsonObject sizes = new JsonObject();
        // Bedroom and bathroom counts are shown for residential types except LAND.
        if (Data.residential(pt) && !"LAND".equals(pt)) {
            sizes.add("bedrooms", obj("value", d(l, "beds"), "unit", "bed", "text", String.valueOf(l(l, "beds"))));
            sizes.add("bathrooms", obj("value", d(l, "baths"), "unit", "bath", "text", String.valueOf(l(l, "baths"))));
        }
        JsonObject ppa = new JsonObject();
        // Each positive area gives a sqm and a sqft text and a price per m². Example: price
        // 1,500,000,000 and floor 100 give "100 m²", 1076 sqft and 15,000,000 per m²; a zero area
        // is left out rather than divided by.
        for (String k : new String[]{"floor", "land"}) {
            double v = d(l, k);
            if (v > 0) {
                String name = k + "Area";
                sizes.add(name, arr(obj("unit", "sqm", "text", l(l, k) + " m²"), obj("unit", "sqft",
                        "text", Math.round(v * 10.7639) + " sqft")));
                ppa.add(name, arr(obj("value", Math.round(price / v), "unit", "sqm", "text",
                        Data.rupiah(price / v) + " / m²")));
            }
        }
        o.add("sizes", sizes);
        o.add("pricePerArea", ppa);
        // The price value is cast to long, dropping any fraction; rent listings get periodCode
        // MONTHLY and sale listings null. The pricePerArea reference follows the same
        // floor-else-land rule as size().
        o.add("price", obj("type", obj("code", type, "text", rent ? "Disewa" : "Dijual", "pretty", pretty),
                "pretty", pretty, "value", String.valueOf((long) price), "currency", "IDR",
                "periodCode", rent ? "MONTHLY" : null,
                "pricePerArea", obj("reference", d(l, "floor") > 0 ? "floorArea" : "landArea")));
        String web = srv.getBaseUrl() + "/web/listing/" + id;
        o.add("urls", obj("listing", obj("mobile", web, "desktop", web)));
        String posted = s(l, "posted");
        // Derived dates: last posted 7 days and expiry 97 days after the posted day.
        o.add("dates", obj("firstPosted", obj("date", date(posted, 0), "unix", unix(posted, 0)),
                "lastPosted", obj("date", date(posted, 7), "unix", unix(posted, 7)),
                "expiry", obj("date", date(posted, 97), "unix", unix(posted, 97)), "timezone", "Asia/Jakarta"));
        return o;
    }

    /** Listing search: filters of SearchCriteria (snake_case), sort/order, page (1-based)/limit. */
    private void search(Req r) throws IOException {
        // Every predicate in f must hold (AND); a parameter that is absent adds none, so a request
        // with no filters returns all listings.
        List<Predicate<JsonObject>> f = new ArrayList<>();
        String type = r.get("listing_type");
        if (type != null) {
            // listing_type is case-insensitive; any value but sale or rent raises BadRequest,
            // answered as 400 per the class comment.
            if (!type.equalsIgnoreCase("sale") && !type.equalsIgnoreCase("rent")) {
                throw new Req.BadRequest("listing_type must be sale or rent");
            }
            f.add(l -> type.equalsIgnoreCase(s(l, "listingType")));
        }
        String group = r.get("property_type");
        if (group != null) {
            // property_type matches a type group, an exact type code, or the pseudo-groups ALL_R
            // (any residential type) and ALL_C (any other type).
            f.add(l -> {
                String pt = s(l, "ptype");
                return group.equals(Data.typeGroup(pt)) || group.equals(pt)
                        || "ALL_R".equals(group) && Data.residential(pt) || "ALL_C".equals(group) && !Data.residential(pt);
            });
        }
        String market = r.get("market");
        // Any market value other than these two is ignored rather than rejected.
        if ("residential".equals(market) || "commercial".equals(market)) {
            f.add(l -> "residential".equals(market) == Data.residential(s(l, "ptype")));
        }
        // Repeated parameters are ORed within themselves: a listing passes when its field equals
        // any of the given values.
        in(f, r.all("property_type_code"), "ptype");
        in(f, r.all("furnishing"), "furnishing");
        in(f, r.all("tenure"), "tenure");
        in(f, r.all("lease_term"), "leaseTerm");
        range(f, r.num("minprice"), r.num("maxprice"), l -> d(l, "price"));
        range(f, r.num("minbed"), r.num("maxbed"), l -> d(l, "beds"));
        // Bathrooms take only a lower bound.
        range(f, r.num("minbath"), null, l -> d(l, "baths"));
        range(f, r.num("minsize"), r.num("maxsize"), l -> d(l, "floor"));
        range(f, r.num("minsize_land"), r.num("maxsize_land"), l -> d(l, "land"));
        // A listing with no floor or land area counts as 0 per area, so it fails any positive
        // minimum.
        range(f, r.num("minPricePerArea"), r.num("maxPricePerArea"), l -> size(l) > 0 ? d(l, "price") / size(l) : 0);
        // A listing whose "top" is JSON null counts as 0 here.
        range(f, r.num("mintop"), r.num("maxtop"), l -> l.get("top").isJsonNull() ? 0 : d(l, "top"));
        List<String> beds = r.all("beds");
        if (!beds.isEmpty()) {
            // Bedroom counts match exactly, except that "5" also matches any count of 5 or more.
            f.add(l -> beds.contains(String.valueOf(l(l, "beds"))) || beds.contains("5") && l(l, "beds") >= 5);
        }
        List<String> districts = r.all("district_code");
        List<String> areas = r.all("area_code");
        // District and area codes are ORed together: a listing passes when its district is listed
        // or its full area code is.
        if (!districts.isEmpty() || !areas.isEmpty()) {
            f.add(l -> districts.contains(s(l, "area").substring(0, 6)) || areas.contains(s(l, "area")));
        }
        String region = r.get("region_code");
        if (region != null) {
            f.add(l -> s(l, "area").startsWith(region));
        }
        // Each pair is "query parameter:listing field": agent_id is compared with "agent" and
        // property_id with "property".
        for (String k : new String[]{"agent_id:agent", "property_id:property"}) {
            String v = r.get(k.split(":")[0]);
            if (v != null) {
                f.add(l -> v.equals(s(l, k.split(":")[1])));
            }
        }
        String text = r.get("freetext");
        if (text != null) {
            // Each whitespace-separated word must occur somewhere in the combined lower-cased text
            // of title, type, street, note and place, so words are ANDed.
            for (String w : text.toLowerCase(Locale.US).split("\\s+")) {
                f.add(l -> (s(l, "title") + " " + Data.typeText(s(l, "ptype")) + " " + s(l, "street") + " " + s(l, "note") + " "
                        + data.place(s(l, "area"))).toLowerCase(Locale.US).contains(w));
            }
        }
        // center_lat/center_long win over latitude/longitude; the radius filter applies only when
        // both coordinates are present, with a default of 2 km.
        Double lat = r.dbl(r.get("center_lat") != null ? "center_lat" : "latitude");
        Double lng = r.dbl(r.get("center_long") != null ? "center_long" : "longitude");
        if (lat != null && lng != null) {
            double km = r.get("distance") == null ? 2 : r.dbl("distance");
            f.add(l -> Data.km(lat, lng, d(l, "lat"), d(l, "lng")) <= km);
        }
        List<String> ids = new ArrayList<>();
        // Ids from all four parameter names are merged in request order, which the default sort
        // reuses.
        for (String k : new String[]{"listing_id", "listing_ids", "ids", "id"}) {
            ids.addAll(r.all(k));
        }
        if (!ids.isEmpty()) {
            f.add(l -> ids.contains(s(l, "id")));
        }
        String similar = r.get("similar_listing_id");
        JsonObject base = similar == null ? null : data.listings.get(similar);
        // An unknown similar_listing_id answers 404 at once, after the parameters above have
        // already been checked.
        if (similar != null && base == null) {
            r.error(404, "Unknown listing " + similar);
            return;
        }
        if (base != null) {
            // Similar listings exclude the base itself and share its listing type, type group and
            // region (first 4 characters of the area code).
            f.add(l -> !l.equals(base) && s(l, "listingType").equals(s(base, "listingType"))
                    && Data.typeGroup(s(l, "ptype")).equals(Data.typeGroup(s(base, "ptype")))
                    && s(l, "area").substring(0, 4).equals(s(base, "area").substring(0, 4)));
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject l : data.listings.values()) {
            if (f.stream().allMatch(x -> x.test(l))) {
                found.add(l);
            }
        }
        String sort = r.get("sort");
        boolean desc = "desc".equalsIgnoreCase(r.get("order"));
        Comparator<JsonObject> c;
        // Default ordering, used when sort is absent, "relevance" or "featured", ignores order:
        // closest price to the similar base, else the order the ids were requested in, else
        // featured first and then newest posted.
        if (sort == null || sort.isEmpty() || sort.equals("relevance") || sort.equals("featured")) {
            if (base != null) {
                c = Comparator.comparingDouble(l -> Math.abs(d(l, "price") - d(base, "price")));
            } else if (!ids.isEmpty()) {
                c = Comparator.comparingInt(l -> ids.indexOf(s(l, "id")));
            } else {
                c = Comparator.<JsonObject, Boolean>comparing(l -> !l.get("featured").getAsBoolean())
                        .thenComparing(Comparator.<JsonObject, String>comparing(l -> s(l, "posted")).reversed());
            }
        } else {
            String k = sort.toLowerCase(Locale.US);
            // Sort names are matched by substring, in this order: "price" without "area"/"psf"
            // sorts by price; "psf", or "price" together with "area", by price per area; "size" or
            // "area" by size(); "bed" by beds; "date" or "post" by posted day. Example:
            // "price_per_area" takes the second branch.
            c = k.contains("price") && !k.contains("area") && !k.contains("psf")
                    ? Comparator.comparingDouble(l -> d(l, "price"))
                    : k.contains("psf") || k.contains("area") && k.contains("price")
                    ? Comparator.comparingDouble(l -> size(l) > 0 ? d(l, "price") / size(l) : 0)
                    : k.contains("size") || k.contains("area") ? Comparator.comparingDouble(ApiHandler::size)
                    : k.contains("bed") ? Comparator.comparingDouble(l -> d(l, "beds"))
                    : k.contains("date") || k.contains("post") ? Comparator.comparing(l -> s(l, "posted"))
                    : null;
            if (c == null) {
                throw new Req.BadRequest("unknown sort " + sort);
            }
            // order=desc reverses only an explicit sort; any other value or none means ascending.
            c = desc ? c.reversed() : c;
        }
        // The id tie-break makes the order fully deterministic, so pages do not overlap or skip
        // records between requests.
        found.sort(c.thenComparing(l -> s(l, "id")));
        // limit is clamped to 1..100 (default 15) and page to at least 1. Example: page 2, limit
        // 15 returns indices 15 to 29; a page past the end returns an empty list with the full
        // total.
        int limit = Math.min(Math.max(r.integer("limit", 15), 1), 100);
        int page = Math.max(r.integer("page", 1), 1);
        JsonArray out = new JsonArray();
        String user = user(r);
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
            out.add(listing(found.get(i), user));
        }
        // total is sent as a string while page and limit are numbers.
        r.json(200, obj("total", String.valueOf(found.size()), "page", page, "limit", limit, "listings", out));
    }

    private static void in(List<Predicate<JsonObject>> f, List<String> values, String key) {
        if (!values.isEmpty()) {
            f.add(l -> values.contains(s(l, key)));
        }
    }

    /**
     * Both bounds are inclusive. A max of 0 or less means no upper bound, while a min of 0 still
     * adds a predicate that any non-negative value passes.
     */
    private static void range(List<Predicate<JsonObject>> f, Long min, Long max,
            java.util.function.ToDoubleFunction<JsonObject> value) {
        if (min != null) {
            f.add(l -> value.applyAsDouble(l) >= min);
        }
        if (max != null && max > 0) {
            f.add(l -> value.applyAsDouble(l) <= max);
        }
    }

    /** Mortgage for a sale listing: 80% loan, 20 years, 8.5% a year, annuity repayment. */
    private void mortgage(Req r, JsonObject l) throws IOException {
        // Rent listings are refused with 400 here rather than through BadRequest.
        if (!"SALE".equals(s(l, "listingType"))) {
            r.error(400, "Mortgage is only available for sale listings");
            return;
        }
        double price = d(l, "price");
        long loan = Math.round(price * 0.8);
        int years = 20;
        double rate = 8.5;
        double i = rate / 100 / 12;
        int n = years * 12;
        // Standard annuity payment L·i / (1 − (1+i)^−n). Example: price 1,000,000,000 gives loan
        // 800,000,000, i ≈ 0.0070833, n = 240 and a monthly payment of about 6,942,600.
        long monthly = Math.round(loan * i / (1 - Math.pow(1 + i, -n)));
        // Total interest uses the already rounded monthly payment; in the example above it is
        // about 866.2 million.
        long interest = monthly * n - loan;
        JsonObject calc = obj("tenure", obj("value", n), "principle", obj("value", loan, "label", "Pokok", "suffix", "IDR"),
                "interestRate", obj("value", rate, "suffix", "%"), "interest", obj("value", interest, "label", "Bunga", "suffix", "IDR"),
                "monthlyRepayment", obj("pretty", Data.rupiah(monthly), "value", monthly, "label", "Cicilan per bulan", "suffix", "/ bulan"),
                "deposit", obj("percentage", 20, "suffix", "%"), "loan", obj("value", loan));
        JsonObject widget = obj("title", "Simulasi KPR", "button", obj("url", srv.getBaseUrl() + "/web/mortgage?listing="
                + s(l, "id"), "label", "Ajukan KPR", "promoText", "Bunga mulai 8,5%"), "logo", obj("url", srv.img("bank/logo")),
                "analyticsEvents", obj("button", "mortgage_button", "link", "mortgage_link"));
        r.json(200, obj("country", "ID", "region", "id", "language", "id", "propertyType", s(l, "ptype"),
                "calculator", calc, "widget", widget));
    }

    // ---------------------------------------------------------------- autocomplete

    private void autocomplete(Req r) throws IOException {
        String q = r.get("query");
        // A missing or blank query raises BadRequest; the match itself is case-insensitive on the
        // trimmed text.
        if (q == null || q.trim().isEmpty()) {
            throw new Req.BadRequest("query missing");
        }
        String query = q.trim().toLowerCase(Locale.US);
        // An empty objectType list means every type is offered; otherwise only the listed types.
        List<String> types = r.all("objectType");
        // Condo suggestions are dropped when "CONDO" is among the propertyTypeGroup! values; no
        // other group is checked.
        List<String> excluded = r.all("propertyTypeGroup!");
        List<JsonObject> out = new ArrayList<>();
        // Type weights rank kinds against each other: region 40, district 30, area 20, condo 10,
        // station or school 5.
        for (JsonObject o : data.regions.values()) {
            suggest(out, query, types, "REGION", s(o, "code"), s(o, "description"), "Provinsi", "Indonesia", null,
                    null, null, 40);
        }
        for (JsonObject o : data.districts.values()) {
            suggest(out, query, types, "DISTRICT", s(o, "code"), s(o, "description"), "Kota/Kabupaten",
                    data.regionName(s(o, "parent")), null, o, s(o, "code"), 30);
        }
        for (JsonObject o : data.areas.values()) {
            suggest(out, query, types, "AREA", s(o, "code"), s(o, "description"), "Kecamatan",
                    data.districtName(s(o, "parent")), null, o, s(o, "parent"), 20);
        }
        if (!excluded.contains("CONDO")) {
            for (JsonObject c : data.condos.values()) {
                suggest(out, query, types, "PROPERTY", s(c, "id"), s(c, "name"), "Properti", data.place(s(c, "area")),
                        "CONDO", c, s(c, "area").substring(0, 6), 10);
            }
        }
        for (JsonObject p : data.pois) {
            String t = s(p, "typeCode");
            // Only points of interest of type MRT or SCH are suggested, as stations and schools.
            if ("MRT".equals(t) || "SCH".equals(t)) {
                suggest(out, query, types, "MRT".equals(t) ? "MRT_STATION" : "SCHOOL", s(p, "id"), s(p, "name"),
                        "MRT".equals(t) ? "Stasiun" : "Sekolah", null, null, p, null, 5);
            }
        }
        // Highest total weight first, then display text alphabetically for equal weights.
        out.sort(Comparator.<JsonObject>comparingInt(o -> -o.get("totalWeight").getAsInt())
                .thenComparing(o -> s(o, "displayText")));
        JsonArray a = new JsonArray();
        // limit defaults to 15 and is at least 1, with no upper cap.
        out.stream().limit(Math.max(1, r.integer("limit", 15))).forEach(a::add);
        r.json(200, a);
    }

    private void suggest(List<JsonObject> out, String query, List<String> types, String type, String id, String text,
            String displayType, String description, String group, JsonObject geo, String district, int typeWeight) {
        String t = text.toLowerCase(Locale.US);
        // Match strength: prefix 100, start of a later word 80, anywhere else 50, no match is not
        // suggested. Example: "sel" against a district named "Jakarta Selatan" scores 80 + 30 =
        // 110.
        int basic = t.startsWith(query) ? 100 : t.contains(" " + query) ? 80 : t.contains(query) ? 50 : 0;
        if (basic == 0 || !types.isEmpty() && !types.contains(type)) {
            return;
        }
        JsonObject props = obj("propertyTypeGroup", group, "district", district);
        // Coordinates are added only for records that carry "lat"; regions pass no geo object at
        // all.
        if (geo != null && geo.has("lat")) {
            props.addProperty("latitude", d(geo, "lat"));
            props.addProperty("longitude", d(geo, "lng"));
        }
        out.add(obj("objectType", type, "objectId", id, "displayText", text, "displayType", displayType,
                "displayDescription", description, "properties", props, "basicWeight", basic,
                "extraWeight", typeWeight, "totalWeight", basic + typeWeight));
    }

    // ---------------------------------------------------------------- condo directory

    private void condoSearch(Req r) throws IOException {
        List<Predicate<JsonObject>> f = new ArrayList<>();
        String group = r.get("typeGroup");
        if (group != null) {
            // The predicate ignores the condo: every condo is reported with typeGroup "N", so "N"
            // keeps all of them and any other value returns none.
            f.add(c -> group.equals("N"));
        }
        String id = r.get("propertyId");
        if (id != null) {
            // propertyId matches with or without the "PG_" prefix.
            f.add(c -> id.equals(s(c, "id")) || id.equals("PG_" + s(c, "id")));
        }
        // Each entry is "parameter:prefix length" compared against the start of the condo's area
        // code: district 6, region 4, area 8 characters.
        for (String k : new String[]{"districtCode:6", "regionCode:4", "areaCode:8"}) {
            String v = r.get(k.split(":")[0]);
            int n = Integer.parseInt(k.split(":")[1]);
            if (v != null) {
                f.add(c -> s(c, "area").substring(0, n).equals(v));
            }
        }
        String street = r.get("streetName1");
        if (street != null) {
            f.add(c -> s(c, "street").toLowerCase(Locale.US).contains(street.toLowerCase(Locale.US)));
        }
        Double lat = r.dbl("latitude");
        Double lng = r.dbl("longitude");
        // The radius defaults to 2 km and only applies when both latitude and longitude are given.
        double radius = r.get("radiusKm") == null ? 2 : r.dbl("radiusKm");
        if (lat != null && lng != null) {
            f.add(c -> Data.km(lat, lng, d(c, "lat"), d(c, "lng")) <= radius);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : data.condos.values()) {
            if (f.stream().allMatch(x -> x.test(c))) {
                found.add(c);
            }
        }
        // With coordinates the nearest condos come first; otherwise they are sorted by name.
        found.sort(lat != null && lng != null ? Comparator.comparingDouble(c -> Data.km(lat, lng, d(c, "lat"), d(c, "lng")))
                : Comparator.comparing(c -> s(c, "name")));
        // limit defaults to 30 and is at least 1, with no upper cap.
        int limit = Math.max(r.integer("limit", 30), 1);
        int page = Math.max(r.integer("page", 1), 1);
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
            a.add(condo(found.get(i)));
        }
        r.json(200, obj("metadata", obj("total", found.size(), "page", page, "limit", limit), "response", a));
    }

    JsonObject condo(JsonObject c) {
        String id = s(c, "id");
        String area = s(c, "area");
        JsonArray images = new JsonArray();
        // Every condo gets exactly three images, each in sizes V550 and V150 under the same id.
        for (int i = 1; i <= 3; i++) {
            String path = "property/" + id + "/" + i;
            images.add(obj("imageSizes", arr(obj("id", id + "-" + i, "url", srv.img(path + "/V550"), "sizeCode", "V550"),
                    obj("id", id + "-" + i, "url", srv.img(path + "/V150"), "sizeCode", "V150"))));
        }
        JsonArray facilities = c.getAsJsonArray("facilities");
        JsonArray codes = new JsonArray();
        for (JsonElement e : facilities) {
            codes.add(e.getAsString().toUpperCase(Locale.US).replaceAll("\\W+", "_"));
        }
        JsonObject o = obj("propertyId", Integer.parseInt(id), "propertyIdPg", Integer.parseInt(id), "propertyKey", "PG_" + id,
                "propertyName", s(c, "name"), "buildingName", s(c, "name"), "typeCode", s(c, "typeCode"),
                "typeCodeFullName", Data.typeText(s(c, "typeCode")), "typeName", Data.typeText(s(c, "typeCode")),
                "typeGroup", "N", "developerName", s(c, "developer"), "floors", l(c, "floors"),
                "completedYear", l(c, "completedYear"), "totalUnits", l(c, "totalUnits"), "postalCode", s(c, "postal"),
                "description", s(c, "description"), "latitude", d(c, "lat"), "longitude", d(c, "lng"),
                "districtCode", area.substring(0, 6), "districtDescription", data.districtName(area.substring(0, 6)),
                "regionCode", area.substring(0, 4), "regionName", data.regionName(area.substring(0, 4)),
                "regionDescription", data.regionName(area.substring(0, 4)), "areaCode", area,
                "fullAddress", s(c, "street") + ", " + data.place(area), "streetName1", s(c, "street"),
                "countryCode", "ID", "countryName", "Indonesia", "facilityNames", facilities, "facilityCodes", codes,
                "isPrimaryBuilding", 1, "coverImage", srv.img("property/" + id + "/1/V550"),
                "tenureCode", s(c, "tenure"), "tenureFullName", Data.tenureText(s(c, "tenure")), "mediaImages", images,
                "links", obj("obrolio", srv.getBaseUrl() + "/web/property/" + id));
        // Sale rows are [date, floor, unit, beds, baths, m², price]; averagePsf is the mean of
        // each row's price per m² rather than total price over total area. Example: rows
        // 1,000,000,000/100 and 1,200,000,000/100 give 11,000,000.
        JsonArray sale = c.getAsJsonArray("sale");
        double sum = 0;
        for (JsonElement e : sale) {
            sum += e.getAsJsonArray().get(6).getAsDouble() / e.getAsJsonArray().get(5).getAsDouble();
        }
        o.addProperty("averagePsf", String.valueOf(Math.round(sum / sale.size())));
        o.add("statistics", statistics(sale));
        // Agent and agency fields come from the first listing in data.listings that points at this
        // condo; without one these fields are absent.
        for (JsonObject l : data.listings.values()) {
            if (id.equals(s(l, "property"))) {
                JsonObject agent = data.agents.get(s(l, "agent"));
                JsonObject agency = data.agencies.get(s(agent, "agency"));
                o.addProperty("agentName", s(agent, "name"));
                o.addProperty("agentMobile", s(agent, "mobile"));
                o.addProperty("agentLicense", s(agent, "license"));
                o.addProperty("agentProfileImage", srv.img("agent/" + s(agent, "id") + "/V120B"));
                o.addProperty("agencyName", s(agency, "name"));
                o.addProperty("agencyLicense", s(agency, "license"));
                o.addProperty("agencyLogo", srv.img(s(agency, "logo")));
                o.addProperty("trackedOwnerId", s(agent, "id"));
                break;
            }
        }
        return o;
    }

    /** Price per m² of the sale transactions in the last 3..24 months before the newest one. */
    private static JsonObject statistics(JsonArray sale) {
        // Windows are measured back from the newest sale date, not from today, so old seed data
        // still fills them.
        LocalDate newest = LocalDate.MIN;
        for (JsonElement e : sale) {
            LocalDate t = LocalDate.parse(e.getAsJsonArray().get(0).getAsString());
            newest = t.isAfter(newest) ? t : newest;
        }
        JsonObject stats = new JsonObject();
        for (int months : new int[]{3, 6, 12, 18, 24}) {
            LocalDate from = newest.minusMonths(months);
            double min = Double.MAX_VALUE, max = 0, sum = 0;
            int n = 0;
            for (JsonElement e : sale) {
                JsonArray t = e.getAsJsonArray();
                // isAfter is strict: a sale exactly N months before the newest one is left out.
                // Example: newest 2020-06-15 and 3 months keep sales after 2020-03-15; a window
                // with no sales is omitted from the result.
                if (LocalDate.parse(t.get(0).getAsString()).isAfter(from)) {
                    double psf = t.get(6).getAsDouble() / t.get(5).getAsDouble();
                    min = Math.min(min, psf);
                    max = Math.max(max, psf);
                    sum += psf;
                    n++;
                }
            }
            if (n > 0) {
                stats.add("last" + months + "months", obj("transactionCount", n, "transactionPsf", obj("avg",
                        String.valueOf(Math.round(sum / n)), "min", String.valueOf(Math.round(min)), "max",
                        String.valueOf(Math.round(max)))));
            }
        }
        return stats;
    }

    private JsonArray poi(JsonObject c) {
        // Works on a copy, so data.pois keeps its order; points farther than 5 km are dropped and
        // the rest sorted nearest first, with the distance sent as text to two decimals.
        List<JsonObject> near = new ArrayList<>(data.pois);
        near.removeIf(p -> Data.km(d(c, "lat"), d(c, "lng"), d(p, "lat"), d(p, "lng")) > 5);
        near.sort(Comparator.comparingDouble(p -> Data.km(d(c, "lat"), d(c, "lng"), d(p, "lat"), d(p, "lng"))));
        JsonArray a = new JsonArray();
        for (JsonObject p : near) {
            double km = Data.km(d(c, "lat"), d(c, "lng"), d(p, "lat"), d(p, "lng"));
            a.add(obj("typeCode", s(p, "typeCode"), "country", "ID", "id", s(p, "id"), "name", s(p, "name"),
                    "latitude", s(p, "lat"), "longitude", s(p, "lng"), "distKm", String.format(Locale.US, "%.2f", km)));
        }
        return a;
    }

    /**
     * Transactions: [date, floor, unit, beds, baths, m², price or monthly rent] rows of the condo;
     * orderby as the app sends it, e.g. "contractDate+DESC", "psfFloor+ASC" (default newest first).
     */
    private void transactions(Req r, JsonObject c, boolean rent) throws IOException {
        List<JsonArray> rows = new ArrayList<>();
        // Rows are copied into a new list so the filtering and sorting below leave the condo's own
        // array untouched.
        for (JsonElement e : c.getAsJsonArray(rent ? "rent" : "sale")) {
            rows.add(e.getAsJsonArray());
        }
        // Each range is {column, from, to}, both ends inclusive: bedrooms in column 3 default
        // 0..99, floor in column 1 default 0..999.
        int[][] ranges = {{3, r.integer("bedroomsFrom", 0), r.integer("bedroomsTo", 99)},
                {1, r.integer("floorFrom", 0), r.integer("floorTo", 999)}};
        for (int[] g : ranges) {
            rows.removeIf(t -> t.get(g[0]).getAsInt() < g[1] || t.get(g[0]).getAsInt() > g[2]);
        }
        // Example: "contractDate+DESC" lower-cases to "contractdate+desc", which is descending,
        // and its key "contractdate" matches nothing below, so column 0 (date). A leading minus
        // also means descending.
        String order = r.get("orderby") == null ? "-date" : r.get("orderby").toLowerCase(Locale.US);
        boolean desc = order.startsWith("-") || order.contains("desc");
        String key = order.replaceAll("^-", "").split("[ ,_:+]")[0];
        // The checks run in this order, so "psffloor" picks the price-per-m² sort (-1) before
        // "floor" could pick the floor column; any other key sorts by date.
        int col = key.contains("price") || key.contains("rent") ? 6 : key.contains("psf") ? -1
                : key.contains("area") || key.contains("size") ? 5 : key.contains("floor") || key.contains("unit") ? 1
                : key.contains("bed") ? 3 : 0;
        // Dates compare as ISO strings, which sort chronologically.
        Comparator<JsonArray> cmp = col == 0 ? Comparator.comparing(t -> t.get(0).getAsString())
                : col < 0 ? Comparator.comparingDouble(t -> t.get(6).getAsDouble() / t.get(5).getAsDouble())
                : Comparator.comparingDouble(t -> t.get(col).getAsDouble());
        rows.sort(desc ? cmp.reversed() : cmp);
        int limit = Math.max(r.integer("limit", 50), 1);
        int page = Math.max(r.integer("page", 1), 1);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(rows.size(), page * limit); i++) {
            JsonArray t = rows.get(i);
            LocalDate day = LocalDate.parse(t.get(0).getAsString());
            // Areas and prices per area in the app's area unit (APPLICATION_AREA_UNIT, sqm), which
            // its transactions table shows them in.
            double area = t.get(5).getAsDouble();
            String price = t.get(6).getAsString();
            // Row id: condo id, R or S, the date without dashes and the unit. Example: condo 12,
            // rent row on 2020-03-05 for unit "07" gives "12R2020030507".
            out.add(obj("id", s(c, "id") + (rent ? "R" : "S") + day.toString().replace("-", "") + t.get(2).getAsString(),
                    "contractDate", day.toString(),
                    "contractYear", String.valueOf(day.getYear()), "contractMonth", String.valueOf(day.getMonthValue()),
                    "shortContractDate", day.getMonth().getDisplayName(java.time.format.TextStyle.SHORT, Locale.US)
                            + " " + day.getYear(), "floor", t.get(1).getAsString(),
                    "unitNumber", "#" + t.get(1).getAsString() + "-" + t.get(2).getAsString(),
                    "bedrooms", t.get(3).getAsString(), "bathrooms", t.get(4).getAsString(),
                    "areaFloorSqft", String.valueOf(Math.round(area)), "streetNumber", s(c, "street"),
                    "latitude", s(c, "lat"), "longitude", s(c, "lng"), "saleType", rent ? "Rent" : "Resale",
                    "price", rent ? null : price, "monthlyRent", rent ? price : null,
                    "psfFloor", String.valueOf(Math.round(t.get(6).getAsDouble() / area))));
        }
        // hasMore is true when rows remain past this page; totalPages rounds up, so 101 rows at
        // limit 50 give 3.
        boolean more = page * limit < rows.size();
        r.json(200, obj("response", out, "hasMore", more, "metadata", obj("total", rows.size(), "page", page,
                "limit", limit, "totalPages", (rows.size() + limit - 1) / limit, "hasMore", more)));
    }

    /** Price index of a district: index series ending this month, scaled by avgPsf in the app. */
    private void priceIndex(Req r) throws IOException {
        String tt = r.get("transactionType");
        String district = r.get("districtCode");
        // Both parameters are required and transactionType must be exactly sale or rent, lower
        // case.
        if (tt == null || !(tt.equals("sale") || tt.equals("rent")) || district == null) {
            throw new Req.BadRequest("transactionType (sale|rent) and districtCode are required");
        }
        // Gson's getAsJsonObject yields null for a district without an entry, which answers 404.
        JsonObject pi = data.priceIndex.getAsJsonObject("districts").getAsJsonObject(district);
        if (pi == null) {
            r.error(404, "No price index for " + district);
            return;
        }
        JsonArray series = pi.getAsJsonArray(tt);
        JsonArray volume = pi.getAsJsonArray("volume");
        // The series ends at the current UTC month: 24 points start 23 months ago.
        YearMonth first = YearMonth.now(ZoneOffset.UTC).minusMonths(series.size() - 1);
        JsonArray rooms = new JsonArray();
        List<String> keys = new ArrayList<>();
        keys.add("All");
        keys.addAll(data.priceIndex.getAsJsonObject("bedrooms").keySet());
        for (String k : keys) {
            // "All" uses factor 1; each bedroom key scales avgPsf by its factor and the volume by
            // factor/3, never below 1. Example: factor 1.5 and volume 10 give round(5.0) = 5.
            double factor = "All".equals(k) ? 1 : data.priceIndex.getAsJsonObject("bedrooms").get(k).getAsDouble();
            JsonArray vt = new JsonArray();
            JsonArray ix = new JsonArray();
            for (int i = 0; i < series.size(); i++) {
                // Each point is stamped with the epoch milliseconds of midnight UTC on the first
                // of its month.
                long ts = first.plusMonths(i).atDay(1).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
                vt.add(arr(new com.google.gson.JsonPrimitive(ts), new com.google.gson.JsonPrimitive(
                        Math.max(1, Math.round(volume.get(i).getAsInt() * ("All".equals(k) ? 1 : factor / 3))))));
                // The index series is identical for every bedroom type; only avgPsf and volume
                // differ.
                ix.add(arr(new com.google.gson.JsonPrimitive(ts), series.get(i)));
            }
            rooms.add(obj("bedroomsType", k, "avgPsf", Math.round(d(pi, tt + "AvgPsf") * factor), "volumeTrend", vt,
                    "priceIndex", ix));
        }
        r.json(200, obj("districtCode", district, "transactionType", tt, "districtRooms", rooms));
    }

    // ---------------------------------------------------------------- news

    private JsonObject article(JsonObject a, boolean full) {
        String id = s(a, "id");
        String cat = s(a, "category");
        String catName = null;
        // Resolves the category code to its description; it stays null when no category has that
        // code.
        for (JsonElement e : data.news.getAsJsonArray("categories")) {
            catName = cat.equals(s(e.getAsJsonObject(), "code")) ? s(e.getAsJsonObject(), "description") : catName;
        }
        JsonObject o = obj("id", l(a, "id"), "headline", s(a, "headline"), "publication", s(a, "publication"),
                "publicationDate", s(a, "date"), "imageUrl", srv.img("news/" + id + "/V550"),
                "thumbnail", srv.img("news/" + id + "/V150"), "excerpt", s(a, "excerpt"),
                "webUrl", srv.getBaseUrl() + "/web/news/" + id);
        // The full form carries the text and the category as an array of code and description; the
        // short form carries only the category name.
        if (full) {
            o.addProperty("text", s(a, "text"));
            o.add("category", arr(obj("code", cat, "description", catName)));
        } else {
            o.addProperty("category", catName);
        }
        return o;
    }

    private void news(Req r, String sub) throws IOException {
        JsonArray all = data.news.getAsJsonArray("articles");
        // Sub-paths: "categories" lists categories, "article" takes its id from the query
        // parameter id, none lists articles; anything else is 404.
        if ("categories".equals(sub)) {
            r.json(200, data.news.getAsJsonArray("categories"));
            return;
        }
        if ("article".equals(sub)) {
            String id = r.get("id");
            for (JsonElement e : all) {
                JsonObject a = e.getAsJsonObject();
                if (s(a, "id").equals(id)) {
                    JsonObject o = article(a, true);
                    JsonArray related = new JsonArray();
                    for (JsonElement x : all) {
                        // Related articles share the category, excluding the article itself, and
                        // drop their text.
                        if (x != e && s(x.getAsJsonObject(), "category").equals(s(a, "category"))) {
                            JsonObject rel = article(x.getAsJsonObject(), true);
                            rel.remove("text");
                            related.add(rel);
                        }
                    }
                    o.add("related_news", related);
                    r.json(200, o);
                    return;
                }
            }
            r.error(404, "Unknown article " + id);
            return;
        }
        if (sub != null) {
            r.error(404, "Unknown path " + r.path);
            return;
        }
        String cat = r.get("category");
        boolean featured = "true".equals(r.get("featured"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : all) {
            JsonObject a = e.getAsJsonObject();
            // category narrows to one code; featured=true keeps only featured articles.
            if ((cat == null || cat.equals(s(a, "category"))) && (!featured || a.get("featured").getAsBoolean())) {
                found.add(a);
            }
        }
        // Newest first, comparing the date strings.
        found.sort(Comparator.comparing((JsonObject a) -> s(a, "date")).reversed());
        int limit = Math.max(r.integer("limit", 10), 1);
        int page = Math.max(r.integer("page", 1), 1);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
            out.add(article(found.get(i), false));
        }
        // totalPages rounds up, e.g. 11 articles at limit 10 give 2.
        r.json(200, obj("totalPosts", found.size(), "totalPages", (found.size() + limit - 1) / limit, "news", out));
    }

    // ---------------------------------------------------------------- projects

    private JsonObject project(String id, boolean overseas) {
        // Linear search by id in the domestic or overseas array; null answers 404 in serve.
        for (JsonElement e : data.projects.getAsJsonArray(overseas ? "overseas" : "projects")) {
            if (id.equals(s(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject location(JsonObject p, boolean overseas) {
        if (overseas) {
            // Overseas projects only have a city and country code; domestic ones are located
            // through the area code prefixes.
            return obj("latitude", d(p, "lat"), "longitude", d(p, "lng"), "address1", s(p, "city"),
                    "regionText", s(p, "city"), "countryCode", s(p, "countryCode"),
                    "fullAddress", s(p, "city") + ", " + s(p, "countryCode"));
        }
        String area = s(p, "area");
        return obj("latitude", d(p, "lat"), "longitude", d(p, "lng"), "address1", data.areaName(area),
                "districtCode", area.substring(0, 6), "districtText", data.districtName(area.substring(0, 6)),
                "regionCode", area.substring(0, 4), "regionText", data.regionName(area.substring(0, 4)),
                "countryCode", "ID", "postalCode", "", "fullAddress", data.place(area));
    }

    private JsonObject projectSummary(JsonObject p, boolean overseas) {
        String id = s(p, "id");
        String currency = overseas ? s(p, "currency") : "IDR";
        JsonArray media = new JsonArray();
        for (int i = 1; i <= l(p, "photos"); i++) {
            media.add(obj("V550", srv.img("project/" + id + "/" + i + "/V550"), "caption", s(p, "name") + " " + i));
        }
        return obj("id", l(p, "id"), "title", s(p, "name"), "developmentName", s(p, "name"),
                "developerName", s(p, "developer"), "propertyType", s(p, "propertyType"), "currencyCode", currency,
                "price", String.format(Locale.US, "%,d", l(p, "price")).replace(',', "IDR".equals(currency) ? '.' : ','),
                "countryCode", overseas ? s(p, "countryCode") : "ID",
                "developerImages", obj("imageUrl", srv.img("project/" + id + "/1/V550"), "salesLogo", srv.img("developer/"
                        + s(p, "developerId") + "/sales"), "developerLogo", srv.img("developer/" + s(p, "developerId")),
                        "projectLogo", srv.img("project/" + id + "/logo")),
                "location", location(p, overseas), "coverImage", obj("V550", srv.img("project/" + id + "/1/V550")),
                "media", media);
    }

    private JsonObject projectList(Req r, boolean overseas) {
        List<Predicate<JsonObject>> f = new ArrayList<>();
        // Each entry is "parameter:project field:prefix length"; 0 compares the whole field
        // case-insensitively, otherwise the first n characters exactly. Example: regionCode "3171"
        // matches area "31710101".
        for (String k : new String[]{"regionCode:area:4", "districtCode:area:6", "userId:developerId:0",
                "countryCode:countryCode:0", "topYear:topYear:0"}) {
            String[] kk = k.split(":");
            String v = r.get(kk[0]);
            int n = Integer.parseInt(kk[2]);
            if (v != null && !v.isEmpty()) {
                // A project whose field s() gives as null never matches that filter.
                f.add(p -> s(p, kk[1]) != null && (n == 0 ? s(p, kk[1]).equalsIgnoreCase(v)
                        : s(p, kk[1]).substring(0, n).equals(v)));
            }
        }
        List<String> types = r.all("propertyType");
        if (!types.isEmpty()) {
            f.add(p -> types.contains(s(p, "propertyType")));
        }
        Long min = r.num("minPrice");
        if (min != null) {
            // Only a lower price bound is supported.
            f.add(p -> d(p, "price") >= min);
        }
        Set<String> excluded = new HashSet<>(r.all("excludeId"));
        // Always added; with no excludeId values the empty set passes every project.
        f.add(p -> !excluded.contains(s(p, "id")));
        Double lat = r.dbl("latitude");
        Double lng = r.dbl("longitude");
        if (lat != null && lng != null) {
            // The project radius defaults to 5 km, unlike the 2 km of listings and condos.
            double km = r.get("distance") == null ? 5 : r.dbl("distance");
            f.add(p -> Data.km(lat, lng, d(p, "lat"), d(p, "lng")) <= km);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.projects.getAsJsonArray(overseas ? "overseas" : "projects")) {
            if (f.stream().allMatch(x -> x.test(e.getAsJsonObject()))) {
                found.add(e.getAsJsonObject());
            }
        }
        String sort = r.get("sort") == null ? "date" : r.get("sort").toLowerCase(Locale.US);
        // Without sort the key is "date", which sorts by listedOn; a sort naming none of price,
        // name, title or top also falls back to listedOn.
        Comparator<JsonObject> c = sort.contains("price") ? Comparator.comparingDouble(p -> d(p, "price"))
                : sort.contains("name") || sort.contains("title") ? Comparator.comparing(p -> s(p, "name"))
                : sort.contains("top") ? Comparator.comparing(p -> s(p, "topYear"))
                : Comparator.comparing(p -> s(p, "listedOn"));
        // Without order the direction depends on the key: price and name ascend, everything else
        // (date, top) descends. Example: sort=price gives cheapest first.
        boolean desc = r.get("order") == null ? !sort.contains("price") && !sort.contains("name")
                : "desc".equalsIgnoreCase(r.get("order"));
        found.sort(desc ? c.reversed() : c);
        int limit = Math.max(r.integer("limit", 10), 1);
        int page = Math.max(r.integer("page", 1), 1);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
            out.add(projectSummary(found.get(i), overseas));
        }
        return obj("totalItems", found.size(), "totalPages", (found.size() + limit - 1) / limit, "listings", out);
    }

    private JsonElement projectCount(boolean overseas) {
        JsonArray out = new JsonArray();
        if (overseas) {
            // Overseas count is just the list of countries, with no counts.
            for (JsonElement e : data.projects.getAsJsonArray("countries")) {
                out.add(obj("name", s(e.getAsJsonObject(), "name"), "code", s(e.getAsJsonObject(), "code")));
            }
            return out;
        }
        // Counts domestic projects per region by area prefix; regions with none are left out.
        for (JsonObject region : data.regions.values()) {
            int n = 0;
            for (JsonElement e : data.projects.getAsJsonArray("projects")) {
                n += s(e.getAsJsonObject(), "area").startsWith(s(region, "code")) ? 1 : 0;
            }
            if (n > 0) {
                out.add(obj("name", s(region, "description"), "code", s(region, "code"), "count", n));
            }
        }
        return obj("regions", out);
    }

    private JsonObject projectDetails(JsonObject p, boolean overseas) {
        String id = s(p, "id");
        JsonObject o = projectSummary(p, overseas);
        // The summary's media list is replaced below by the OUPHO map of V800 photos keyed "id-n".
        o.remove("media");
        for (String k : new String[]{"description", "keyFeatures", "facilities", "nearbyAmenities", "topYear", "tenure",
                "listedOn"}) {
            // Raw fields are copied as stored; Gson's add turns a missing field into JSON null.
            o.add(k, p.get(k));
        }
        o.addProperty("country", overseas ? s(p, "countryCode") : "ID");
        o.addProperty("userId", Integer.parseInt(s(p, "developerId")));
        o.addProperty("landarea", l(p, "landarea"));
        o.addProperty("psf", 0);
        o.addProperty("listingType", "SALE");
        o.addProperty("prices", Data.money(overseas ? s(p, "currency") : "IDR", d(p, "price")));
        o.addProperty("coverImageUrl", srv.img("project/" + id + "/1/V800"));
        o.addProperty("url", srv.getBaseUrl() + "/web/project/" + id);
        o.add("contact", obj("salesName", s(p, "salesName"), "salesPhone", s(p, "salesPhone"),
                "salesEmail", s(p, "salesEmail"), "salesWebsite", srv.getBaseUrl() + "/web/developer/" + s(p, "developerId")));
        o.add("coverImage", obj("V800", srv.img("project/" + id + "/1/V800")));
        o.addProperty("coverImageId", id + "-1");
        JsonObject photos = new JsonObject();
        for (int i = 1; i <= l(p, "photos"); i++) {
            photos.add(id + "-" + i, obj("fullUrl", srv.img("project/" + id + "/" + i + "/V800"),
                    "caption", s(p, "name") + " " + i));
        }
        o.add("media", obj("OUPHO", obj("V800", photos)));
        o.add("contactCustomFields", obj("budget", true, "bedrooms", true, "financing", false));
        return o;
    }

    private void constants(Req r) throws IOException {
        // Only an exact string match answers 304 with an empty body.
        if (LAST_MODIFIED.equals(r.ex.getRequestHeaders().getFirst("If-Modified-Since"))) {
            r.send(304, "application/json", new byte[0]);
            return;
        }
        // The header has to be set before r.json sends the response, or it would not reach the
        // client.
        r.ex.getResponseHeaders().set("Last-Modified", LAST_MODIFIED);
        r.json(200, data.constants);
    }

    private void reviews(Req r) throws IOException {
        // Without filter[listing_id] every review is returned.
        String listing = r.get("filter[listing_id]");
        JsonArray posts = new JsonArray();
        for (JsonElement e : data.projects.getAsJsonArray("reviews")) {
            JsonObject v = e.getAsJsonObject();
            if (listing == null || listing.equals(s(v, "listing_id"))) {
                String id = s(v, "ID");
                // author holds first name then last name; the score fills excerpt, analysis and
                // summary alike.
                JsonArray author = v.getAsJsonArray("author");
                JsonObject sizes = obj("large", obj("url", srv.img("review/" + id + "/large")),
                        "post-thumbnail", obj("url", srv.img("review/" + id + "/thumb")));
                posts.add(obj("ID", id, "title", s(v, "title"), "excerpt", s(v, "score"), "date", s(v, "date"),
                        "link", srv.getBaseUrl() + "/web/review/" + id,
                        "author", obj("first_name", author.get(0).getAsString(), "last_name", author.get(1).getAsString()),
                        "acf", obj("listing_id", s(v, "listing_id"), "introduction", s(v, "title"),
                                "location", s(v, "location"), "project", s(v, "project"), "analysis", s(v, "score"),
                                "summary", s(v, "score")),
                        "featured_image", obj("attachment_meta", obj("sizes", sizes))));
            }
        }
        // Everything fits on one page, so totalPages is 0 when there are no reviews and 1
        // otherwise; totalItems is a string.
        r.json(200, obj("totalPages", posts.size() == 0 ? 0 : 1, "totalItems", String.valueOf(posts.size()), "posts", posts));
    }
}
