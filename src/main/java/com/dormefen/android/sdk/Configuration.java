package com.dormefen.android.sdk;

import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * Configuration settings for the SDK. Use the builder class to construct a Configuration object.
 */
public class Configuration {
    /**
     * All fields are final and assigned only from the Builder, so a Configuration never changes
     * after build().
     */
    private final String baseUri;
    private final String accessToken;
    private final String cacheDirectory;
    /**
     * Holds -1 when withTimeout was never called, because build() does not require a timeout.
     */
    private final long timeout;
    private final Country country;
    private final Locale locale;
    private final Executor callbackExecutor;

    public String getBaseUri() {
        return baseUri;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getCacheDirectory() {
        return cacheDirectory;
    }

    public long getTimeout() {
        return timeout;
    }

    public Country getCountry() {
        return country;
    }

    public Locale getLocale() {
        return locale;
    }

    public Executor getCallbackExecutor() {
        return callbackExecutor;
    }

    /**
     * Private so that instances come only from Builder.build(), after its required-field checks.
     */
    private Configuration(Builder builder) {
        baseUri = builder.baseUri;
        accessToken = builder.accessToken;
        cacheDirectory = builder.cacheDirectory;
        timeout = builder.timeout;
        country = builder.country;
        locale = builder.locale;
        callbackExecutor = builder.callbackExecutor;
    }

    /**
     * Builder class for {@link com.dormefen.android.sdk.Configuration}
     */
    public static final class Builder {
        private String baseUri;
        private String accessToken;
        private String cacheDirectory;
        /**
         * -1 marks "not set"; build() accepts it unchanged.
         */
        private long timeout = -1;
        private Country country;
        private Locale locale;
        private Executor callbackExecutor;

        /**
         * @param val the API server base URI
         * @return Builder instance (for method chaining)
         */
        public Builder withBaseUri(String val) {
            baseUri = val;
            return this;
        }

        /**
         * @param val the access token
         * @return Builder instance (for method chaining)
         */
        public Builder withAccessToken(String val) {
            accessToken = val;
            return this;
        }

        /**
         * @param val the cache directory
         * @return Builder instance (for method chaining)
         */
        public Builder withCacheDirectory(String val) {
            cacheDirectory = val;
            return this;
        }

        /**
         * Set the timeout, in seconds, for all network requests
         * @param timeout Network timeout
         */
        public Builder withTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * Set the country for the requests
         * @param val Country
         */
        public Builder withCountry(Country val) {
            country = val;
            return this;
        }

        /**
         * Set the locale to use for this request.
         * @param val Locale
         * @return Builder instance (for method chaining)
         */
        public Builder withLocale(Locale val) {
            locale = val;
            return this;
        }

        /**
         * Set the executor-like object that will invoke the callbacks.
         * @see {@link com.dormefen.android.sdk.GuruCallback}
         * @param val Executor
         * @return Builder instance (for method chaining)
         */
        public Builder withCallbackExecutor(Executor val) {
            callbackExecutor = val;
            return this;
        }

        /**
         * @return Configuration instance
         */
        public Configuration build() {
            // Checks run in this order, so when several values are missing only the first one is
            // reported. Access token and timeout are optional and are never checked.
            if (baseUri == null) {
                throw new IllegalStateException("Incomplete config. Missing base URI");
            } else if (cacheDirectory == null) {
                throw new IllegalStateException("Incomplete config. Missing cache directory");
            } else if (country == null) {
                throw new IllegalStateException("Incomplete config. Missing country");
            } else if (locale == null) {
                throw new IllegalStateException("Incomplete config. Missing locale");
            } else if (callbackExecutor == null) {
                throw new IllegalStateException("Incomplete config. Missing callback executor");
            } else {
                return new Configuration(this);
            }
        }
    }

    /**
     * toString() gives the lowercase code (SG gives "sg"), while name() still gives "SG"; pick the
     * one the consumer expects.
     */
    public enum Country {
        SG("sg"), MY("my"), ID("id"), TH("th");
        private final String country;
        private Country(String country) {
            this.country = country;
        }

        @Override
        public String toString() {
            return country;
        }
    }
}
