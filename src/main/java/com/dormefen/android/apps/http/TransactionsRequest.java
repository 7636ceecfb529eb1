/*
 * Builds a request for the transaction history of one property, either sales or rentals, against
 * the main API host. The Builder collects query parameters in a map. Its constructor always adds
 * country, access token, metadata, a limit of 50 and all fields. Optional setters add paging,
 * ordering and bedroom and floor ranges. createRequest picks the sale or rent path, prefixes the
 * property id with "PG_" and appends every collected parameter to the URL. It then wraps the URL
 * in a TransactionsRequest, which parses the response into Transactions.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.Transactions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TransactionsRequest extends CachableRequest<Transactions> {

    TransactionsRequest(String url, Response.Listener<Transactions> listener, Response.ErrorListener errorListener) {
        super(url, Transactions.class, listener, errorListener, 7);
    }

    public static class Builder {

        private static final String ACCESS_TOKEN = "access_token";
        private static final String PAGE = "page";
        private static final String LIMIT = "limit";
        private static final String ORDER_BY = "orderby";
        private static final String FLOOR_FROM = "floorFrom";
        private static final String FLOOR_TO = "floorTo";
        private static final String COUNTRY = "country";
        private static final String FIELDS = "fields";
        private static final String BEDROOMS_FROM = "bedroomsFrom";
        private static final String BEDROOMS_TO = "bedroomsTo";
        private static final String META_DATA = "metadata";
        private static final String PG_DATASET = "pgDataSet";

        /**
         * Later calls for the same key overwrite earlier ones. Being a HashMap, it gives no fixed
         * order for the query parameters.
         */
        private Map<String, String> mParams = new HashMap<>();
        private TransactionType mTransactionType = TransactionType.SALE;
        private String mPropertyId;

        public Builder(Context context, boolean isPgDataSet) {
            // Locale.US keeps the upper-casing independent of the device language, for example
            // "sg" always becomes "SG".
            mParams.put(COUNTRY, PGConfigApplication.getApplicationCountry(context).toUpperCase(Locale.US));
            mParams.put(ACCESS_TOKEN, context.getString(R.string.APPLICATION_ACCESS_TOKEN));
            mParams.put(META_DATA, String.valueOf(true));
            mParams.put(LIMIT, "50");
            mParams.put(FIELDS, "all");
            // The pgDataSet flag is only sent when requested; otherwise the parameter is left out
            // entirely.
            if (isPgDataSet) {
                mParams.put(PG_DATASET, String.valueOf(true));
            }
        }

        public Builder setPage(int page) {
            // No page is sent unless this is called.
            mParams.put(PAGE, String.valueOf(page));
            return this;
        }

        public Builder setTransactionType(TransactionType type) {
            // A null type falls back to SALE, matching the field's default.
            mTransactionType = type == null ? TransactionType.SALE : type;
            return this;
        }

        public Builder setOrderBy(String orderBy) {
            // An empty or null ordering leaves any earlier value in place.
            if (!TextUtils.isEmpty(orderBy)) {
                mParams.put(ORDER_BY, orderBy);
            }

            return this;
        }

        public Builder setBedroomFrom(Integer bedroomFrom) {
            // A null bound leaves any earlier bound for that key unchanged; the same holds for the
            // other range setters.
            if (bedroomFrom != null) {
                mParams.put(BEDROOMS_FROM, String.valueOf(bedroomFrom));
            }

            return this;
        }

        public Builder setBedroomTo(Integer bedroomTo) {
            if (bedroomTo != null) {
                mParams.put(BEDROOMS_TO, String.valueOf(bedroomTo));
            }

            return this;
        }

        public Builder setFloorFrom(Integer floorFrom) {
            if (floorFrom != null) {
                mParams.put(FLOOR_FROM, String.valueOf(floorFrom));
            }

            return this;
        }

        public Builder setFloorTo(Integer floorTo) {
            if (floorTo != null) {
                mParams.put(FLOOR_TO, String.valueOf(floorTo));
            }

            return this;
        }

        public Builder setPropertyId(String propertyId) {
            // The value is assigned before the null check, so a null argument still clears
            // mPropertyId before the exception is thrown.
            mPropertyId = propertyId;
            if (mPropertyId == null) {
                throw new IllegalStateException("PropertyId value is empty");
            }

            return this;
        }

        /**
         * setPropertyId must be called first, since the id is built into the path as "PG_"
         * followed by the id; with id 123 the path gets "PG_123".
         */
        public TransactionsRequest createRequest(Context context, Response.Listener<Transactions> listener, Response.ErrorListener errorListener) {
            StringBuilder sb = new StringBuilder(ServerConfig.getApiHost());
            // Any type other than SALE, which is only RENT, takes the rent path.
            if (mTransactionType == TransactionType.SALE) {
                sb.append(context.getString(R.string.API_CONDO_TRANSACTIONS_SALE, "PG_" + mPropertyId));
            } else {
                sb.append(context.getString(R.string.API_CONDO_TRANSACTIONS_RENT, "PG_" + mPropertyId));
            }

            Uri.Builder builder = Uri.parse(sb.toString()).buildUpon();
            // Every parameter the builder has collected is appended, including the defaults set in
            // the constructor.
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }

            return new TransactionsRequest(builder.toString(), listener, errorListener);
        }

        public enum TransactionType {

            RENT("RENT"),
            SALE("SALE");

            private String mCode;

            private TransactionType(String code) {
                mCode = code;
            }

            public String getCode() {
                return mCode;
            }
        }
    }
}
