/*
 * Loads the JSON files of a data folder in its constructor, any missing file failing with an
 * IllegalStateException that names its absolute path, and indexes most of them by their code or id
 * field in file order, where a repeated key keeps the later object. listings.json's column names
 * are paired with each row's cells to make one object per listing, and the other files stay as
 * whole objects or arrays. Static helpers used by the handlers read fields with null or absent
 * giving null or 0, build JSON from key and value pairs, measure great-circle distance, and turn
 * codes and amounts into display text. Place names come from a 4-character region prefix and a
 * 6-character district prefix of the area code.
 */
package com.dormefen.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stub server's data, read from the JSON files in stubs/server/data (file system; the folder
 * is found relative to the working directory, normally the project root, or set with the system
 * property stubserver.data), plus the lookups and formatting shared by the handlers.
 * listings.json is a table ({"columns":[..], "rows":[[..]]}); the other files hold plain objects.
 */
final class Data {

    final JsonObject areasFile;
    final Map<String, JsonObject> regions = new LinkedHashMap<>();
    final Map<String, JsonObject> districts = new LinkedHashMap<>();
    final Map<String, JsonObject> areas = new LinkedHashMap<>();
    final Map<String, JsonObject> agencies = new LinkedHashMap<>();
    final Map<String, JsonObject> agents = new LinkedHashMap<>();
    final Map<String, JsonObject> condos = new LinkedHashMap<>();
    final Map<String, JsonObject> listings = new LinkedHashMap<>();
    final List<JsonObject> pois = new ArrayList<>();
    final JsonObject news;
    final JsonObject projects;
    final JsonObject constants;
    final JsonObject priceIndex;
    final JsonArray users;

    Data(File dir) {
        areasFile = read(dir, "areas.json").getAsJsonObject();
        index(areasFile.getAsJsonArray("regions"), "code", regions);
        index(areasFile.getAsJsonArray("districts"), "code", districts);
        index(areasFile.getAsJsonArray("areas"), "code", areas);
        JsonObject ag = read(dir, "agents.json").getAsJsonObject();
        index(ag.getAsJsonArray("agencies"), "id", agencies);
        index(ag.getAsJsonArray("agents"), "id", agents);
        index(read(dir, "condos.json").getAsJsonArray(), "id", condos);
        JsonObject table = read(dir, "listings.json").getAsJsonObject();
        JsonArray columns = table.getAsJsonArray("columns");
        for (JsonElement row : table.getAsJsonArray("rows")) {
            JsonObject o = new JsonObject();
            for (int i = 0; i < columns.size(); i++) {
                o.add(columns.get(i).getAsString(), row.getAsJsonArray().get(i));
            }
            listings.put(s(o, "id"), o);
        }
        for (JsonElement e : read(dir, "pois.json").getAsJsonArray()) {
            pois.add(e.getAsJsonObject());
        }
        news = read(dir, "news.json").getAsJsonObject();
        projects = read(dir, "projects.json").getAsJsonObject();
        constants = read(dir, "constants.json").getAsJsonObject();
        priceIndex = read(dir, "priceindex.json").getAsJsonObject();
        users = read(dir, "users.json").getAsJsonArray();
    }

    static File defaultDir() {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) {
            return new File(prop);
        }
        File f = new File("stubs/server/data");
        return f.isDirectory() ? f : new File("../stubs/server/data");
    }

    private static JsonElement read(File dir, String name) {
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(new File(dir, name).toPath()),
                    StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stub data missing: " + new File(dir, name).getAbsolutePath(), e);
        }
    }

    private static void index(JsonArray array, String key, Map<String, JsonObject> into) {
        for (JsonElement e : array) {
            into.put(e.getAsJsonObject().get(key).getAsString(), e.getAsJsonObject());
        }
    }

    // ---- small JSON helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static long l(JsonObject o, String k) {
        return (long) d(o, k);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else if (v != null) {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object v : items) {
            if (v instanceof JsonElement) {
                a.add((JsonElement) v);
            } else {
                a.add(String.valueOf(v));
            }
        }
        return a;
    }

    // ---- geography

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    String name(Map<String, JsonObject> map, String code) {
        JsonObject o = code == null ? null : map.get(code);
        return o == null ? null : s(o, "description");
    }

    String areaName(String code) {
        return name(areas, code);
    }

    String districtName(String code) {
        return name(districts, code);
    }

    String regionName(String code) {
        return name(regions, code);
    }

    /** "Kebayoran Baru, Jakarta Selatan, DKI Jakarta" for an area code. */
    String place(String areaCode) {
        return areaName(areaCode) + ", " + districtName(areaCode.substring(0, 6)) + ", "
                + regionName(areaCode.substring(0, 4));
    }

    // ---- codes shared with the reference data (rd_*.json)

    static String typeText(String code) {
        switch (code) {
            case "APT": return "Apartemen";
            case "CONDO": return "Kondominium";
            case "HOUSE": return "Rumah";
            case "TOWN": return "Townhouse";
            case "LAND": return "Tanah";
            case "OFF": return "Kantor";
            case "SHOP": return "Ruko";
            case "WARE": return "Gudang";
            default: return "Pabrik";
        }
    }

    /**
     * Property type group: residential N (apartment/condo), L (landed); commercial O (office),
     * R (shop) or I (warehouse/factory).
     */
    static String typeGroup(String code) {
        switch (code) {
            case "APT":
            case "CONDO":
                return "N";
            case "HOUSE":
            case "TOWN":
            case "LAND":
                return "L";
            case "OFF":
                return "O";
            case "SHOP":
                return "R";
            default:
                return "I";
        }
    }

    static boolean residential(String code) {
        String g = typeGroup(code);
        return "N".equals(g) || "L".equals(g);
    }

    static String tenureText(String code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case "SHM": return "Hak Milik (SHM)";
            case "HGB": return "Hak Guna Bangunan (HGB)";
            case "STRATA": return "Strata Title (SHMSRS)";
            default: return "Leasehold (Hak Sewa)";
        }
    }

    static String furnishingText(String code) {
        if (code == null) {
            return null;
        }
        return "FULL".equals(code) ? "Fully Furnished" : "SEMI".equals(code) ? "Semi Furnished" : "Unfurnished";
    }

    /** "1M" -> "1 Bulan", "2Y" -> "2 Tahun". */
    static String leaseTermText(String code) {
        return code == null ? null : code.substring(0, code.length() - 1) + (code.endsWith("M") ? " Bulan" : " Tahun");
    }

    // ---- money

    /** Rupiah in the short local style: "Rp 1,36 M", "Rp 11 jt", "Rp 850.000". */
    static String rupiah(double v) {
        if (v >= 1e9) {
            return "Rp " + trim(v / 1e9) + " M";
        } else if (v >= 1e6) {
            return "Rp " + trim(v / 1e6) + " jt";
        }
        return "Rp " + String.format(Locale.US, "%,d", (long) v).replace(',', '.');
    }

    private static String trim(double v) {
        String s = String.format(Locale.US, "%.2f", v);
        s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        return s.replace('.', ',');
    }

    static String money(String currency, double v) {
        return "IDR".equals(currency) ? rupiah(v) : currency + " " + String.format(Locale.US, "%,d", (long) v);
    }
}
