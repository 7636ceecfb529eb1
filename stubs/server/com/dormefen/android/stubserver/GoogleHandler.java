/*
 * Answers nearby search, geocode, distance matrix and static map requests by path, building each
 * reply from the request's coordinates and the data's points of interest and areas rather than
 * real map data; any other path gets a 404.
 */
package com.dormefen.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.dormefen.android.stubserver.Data.arr;
import static com.dormefen.android.stubserver.Data.d;
import static com.dormefen.android.stubserver.Data.obj;
import static com.dormefen.android.stubserver.Data.s;

/**
 * GOOGLE_MAPS_API_HOST (/google): nearby places, geocode and distance matrix in the maps web
 * service JSON format, computed from the coordinates sent and the points of interest and areas
 * of the data, and a static map picture.
 */
final class GoogleHandler extends StubServer.Route {

    private final StubServer srv;
    private final Data data;

    GoogleHandler(StubServer srv) {
        this.srv = srv;
        this.data = srv.data;
    }

    private static double[] point(String latLng) {
        String[] p = latLng == null ? new String[0] : latLng.split(",");
        try {
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            throw new Req.BadRequest("bad coordinates: " + latLng);
        }
    }

    @Override
    void serve(Req r) throws IOException {
        switch (r.path) {
            case "/maps/api/place/nearbysearch/json":
                nearby(r);
                return;
            case "/maps/api/geocode/json":
                geocode(r);
                return;
            case "/maps/api/distancematrix/json":
                distance(r);
                return;
            case "/maps/api/staticmap":
                r.send(200, "image/png", StubServer.picture(r.ex.getRequestURI().getRawQuery() + "", 640, 300));
                return;
            default:
                r.error(404, "Unknown path " + r.path);
        }
    }

    /** Google place types to the data's point-of-interest codes. */
    private static String poiType(String googleType) {
        switch (googleType) {
            case "school":
            case "university":
                return "SCH";
            case "subway_station":
            case "train_station":
            case "transit_station":
            case "bus_station":
                return "MRT";
            case "grocery_or_supermarket":
            case "supermarket":
                return "SUP";
            case "shopping_mall":
            case "department_store":
                return "MALL";
            default:
                return googleType.contains("kinder") || googleType.contains("child") ? "KDG" : null;
        }
    }

    private static String googleType(String code) {
        switch (code) {
            case "SCH": return "school";
            case "MRT": return "subway_station";
            case "SUP": return "supermarket";
            case "MALL": return "shopping_mall";
            default: return "school";
        }
    }

    private void nearby(Req r) throws IOException {
        double[] at = point(r.get("location"));
        // A missing radius falls back to 2 km here, while Google's Nearby Search requires a radius
        // unless results are ranked by distance.
        double radiusKm = r.get("radius") == null ? 2 : r.dbl("radius") / 1000;
        List<String> wanted = new ArrayList<>();
        List<String> asked = new ArrayList<>();
        for (String t : r.all("types")) {
            for (String one : t.split("\\|")) {
                wanted.add(poiType(one));
                asked.add(one);
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : data.pois) {
            if ((wanted.isEmpty() || wanted.contains(s(p, "typeCode")))
                    && Data.km(at[0], at[1], d(p, "lat"), d(p, "lng")) <= radiusKm) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparingDouble(p -> Data.km(at[0], at[1], d(p, "lat"), d(p, "lng"))));
        JsonArray results = new JsonArray();
        for (JsonObject p : found) {
            // Google lists the asked type among a result's types (a subway station is also a transit station)
            JsonArray types = arr(googleType(s(p, "typeCode")));
            for (String one : asked) {
                if (s(p, "typeCode").equals(poiType(one)) && !types.contains(new com.google.gson.JsonPrimitive(one))) {
                    types.add(one);
                }
            }
            types.add("point_of_interest");
            types.add("establishment");
            results.add(obj("place_id", s(p, "id"), "name", s(p, "name"), "vicinity", nearestArea(d(p, "lat"), d(p, "lng")),
                    "types", types,
                    "geometry", obj("location", obj("lat", d(p, "lat"), "lng", d(p, "lng")))));
        }
        r.json(200, obj("status", results.size() == 0 ? "ZERO_RESULTS" : "OK", "results", results));
    }

    private String nearestArea(double lat, double lng) {
        JsonObject best = null;
        for (JsonObject a : data.areas.values()) {
            if (best == null || Data.km(lat, lng, d(a, "lat"), d(a, "lng")) < Data.km(lat, lng, d(best, "lat"), d(best, "lng"))) {
                best = a;
            }
        }
        return data.place(s(best, "code"));
    }

    /** Nearest point of interest (within 300 m) and area, as formatted addresses. */
    private void geocode(Req r) throws IOException {
        double[] at = point(r.get("latlng"));
        JsonArray results = new JsonArray();
        String area = nearestArea(at[0], at[1]);
        for (JsonObject p : data.pois) {
            if (Data.km(at[0], at[1], d(p, "lat"), d(p, "lng")) <= 0.3) {
                // Results carry only formatted_address, unlike Google's geocoder, which also
                // returns address components, geometry and a place id, and the status here is
                // always OK.
                results.add(obj("formatted_address", s(p, "name") + ", " + area + ", Indonesia"));
            }
        }
        results.add(obj("formatted_address", area + ", Indonesia"));
        r.json(200, obj("status", "OK", "results", results));
    }

    /** Road distance taken as 1.3 × the great-circle one; speeds by mode. */
    private void distance(Req r) throws IOException {
        List<String> origins = new ArrayList<>();
        List<String> destinations = new ArrayList<>();
        for (String o : r.params.getOrDefault("origins", new ArrayList<>())) {
            origins.addAll(java.util.Arrays.asList(o.split("\\|")));
        }
        for (String o : r.params.getOrDefault("destinations", new ArrayList<>())) {
            destinations.addAll(java.util.Arrays.asList(o.split("\\|")));
        }
        if (origins.isEmpty() || destinations.isEmpty()) {
            throw new Req.BadRequest("origins and destinations are required");
        }
        String mode = r.get("mode") == null ? "driving" : r.get("mode").toLowerCase(Locale.US);
        double kmh = "walking".equals(mode) ? 5 : "bicycling".equals(mode) ? 15 : "transit".equals(mode) ? 25 : 30;
        JsonArray rows = new JsonArray();
        for (String o : origins) {
            double[] a = point(o);
            JsonArray elements = new JsonArray();
            for (String dst : destinations) {
                double[] b = point(dst);
                double meters = Data.km(a[0], a[1], b[0], b[1]) * 1300;
                long seconds = Math.round(meters / 1000 / kmh * 3600);
                long minutes = Math.max(1, Math.round(seconds / 60.0));
                // Every element has status OK, and a duration of 125 minutes reads "2 hour 5
                // mins", where Google writes "hours" in the plural.
                elements.add(obj("status", "OK",
                        "distance", obj("value", Math.round(meters), "text", meters < 1000 ? Math.round(meters) + " m"
                                : String.format(Locale.US, "%.1f km", meters / 1000)),
                        "duration", obj("value", seconds, "text", minutes < 60 ? minutes + (minutes == 1 ? " min" : " mins")
                                : minutes / 60 + " hour " + minutes % 60 + " mins")));
            }
            rows.add(obj("elements", elements));
        }
        // Both address lists stay empty, while Google returns one address for each origin and each
        // destination.
        r.json(200, obj("status", "OK", "origin_addresses", new JsonArray(), "destination_addresses", new JsonArray(),
                "rows", rows));
    }
}
