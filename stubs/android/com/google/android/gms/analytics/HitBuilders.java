// Stand-in for Google Analytics' HitBuilders (see GoogleAnalytics).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    /**
     * Unlike the library's builder, this one adds no hit-type entry.
     */
    public static class ExceptionBuilder {
        private final Map<String, String> params = new HashMap<>();

        public ExceptionBuilder setDescription(String description) {
            params.put("exDescription", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            params.put("exFatal", fatal ? "1" : "0");
            return this;
        }

        public Map<String, String> build() {
            return params;
        }
    }
}
