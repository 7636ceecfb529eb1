/*
 * Keeps cookies in one static in-memory CookieStore taken from a new CookieManager, and mirrors
 * each one as a JSON string in a private SharedPreferences file. The first instance creates that
 * store and fills it from the preferences, dropping entries that are expired or cannot be parsed.
 * After that, add and remove write to both the memory store and the preferences, while lookups
 * read only the memory store. Every access locks on the class, so all instances share one view of
 * the store.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A {@link CookieStore} kept in SharedPreferences, so the legacy session survives a restart.
 * All instances share one in-memory store, loaded from the preferences by the first one.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFERENCES_NAME = "obrolio.app.cookies";

    /**
     * Created once, under the class lock, by the first constructor call. Every instance then reads
     * and writes this same store.
     */
    private static CookieStore sStore;

    private final SharedPreferences mPreferences;

    public PersistentCookieStore(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        synchronized (PersistentCookieStore.class) {
            if (sStore == null) {
                sStore = new CookieManager().getCookieStore();
                // Only the instance that creates the shared store reads the preferences. Later
                // instances reuse the memory store as it is and only write to their own handle on
                // the same preferences file.
                load();
            }
        }
    }

    private void load() {
        // One editor gathers every removal of a stale or broken entry, and apply() commits them
        // together after the loop.
        SharedPreferences.Editor editor = mPreferences.edit();
        for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
                HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                cookie.setSecure(json.optBoolean("secure"));
                cookie.setVersion(json.optInt("version"));
                // A stored expiry is an absolute time in milliseconds, and -1 marks a session
                // cookie that has no max-age.
                long expiry = json.optLong("expiry", -1);
                if (expiry < 0) {
                    cookie.setMaxAge(-1);
                } else {
                    // The remaining life is worked out in whole seconds. An expiry 90,000 ms ahead
                    // gives a maxAge of 90. One only 500 ms ahead gives 0 by integer division, so
                    // that entry is removed instead of loaded.
                    long maxAge = (expiry - System.currentTimeMillis()) / 1000;
                    if (maxAge <= 0) {
                        editor.remove(entry.getKey());
                        continue;
                    }
                    cookie.setMaxAge(maxAge);
                }
                sStore.add(new URI(json.getString("uri")), cookie);
            } catch (JSONException | IllegalArgumentException | java.net.URISyntaxException e) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    /**
     * add and remove use the same key, so a second add of the same cookie overwrites its entry. A
     * null domain or path becomes the text "null", giving for example "host|null|/|name".
     */
    private static String key(URI uri, HttpCookie cookie) {
        return uri.getHost() + "|" + cookie.getDomain() + "|" + cookie.getPath() + "|"
                + cookie.getName();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        synchronized (PersistentCookieStore.class) {
            sStore.add(uri, cookie);
            // A max-age of 0 means delete. The cookie still goes to the memory store, but its
            // saved entry is removed instead of written.
            if (cookie.getMaxAge() == 0) {
                mPreferences.edit().remove(key(uri, cookie)).apply();
                return;
            }
            try {
                JSONObject json = new JSONObject()
                        .put("uri", uri.toString())
                        .put("name", cookie.getName())
                        .put("value", cookie.getValue())
                        .put("domain", cookie.getDomain())
                        .put("path", cookie.getPath())
                        .put("secure", cookie.getSecure())
                        .put("version", cookie.getVersion())
                        .put("expiry", cookie.getMaxAge() < 0 ? -1
                                : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
                mPreferences.edit().putString(key(uri, cookie), json.toString()).apply();
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        synchronized (PersistentCookieStore.class) {
            return sStore.get(uri);
        }
    }

    @Override
    public List<HttpCookie> getCookies() {
        synchronized (PersistentCookieStore.class) {
            return sStore.getCookies();
        }
    }

    @Override
    public List<URI> getURIs() {
        synchronized (PersistentCookieStore.class) {
            return sStore.getURIs();
        }
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        synchronized (PersistentCookieStore.class) {
            mPreferences.edit().remove(key(uri, cookie)).apply();
            return sStore.remove(uri, cookie);
        }
    }

    @Override
    public boolean removeAll() {
        synchronized (PersistentCookieStore.class) {
            // clear() empties the whole preferences file, which holds nothing but these cookie
            // entries.
            mPreferences.edit().clear().apply();
            return sStore.removeAll();
        }
    }
}
