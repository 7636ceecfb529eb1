/*
 * Holds only two enums that map order and sort choices to the code strings sent to the server.
 * Callers read the value through getCode.
 */
package com.dormefen.android.apps.http;

public class SearchBuilder {
    /**
     * DESC maps to desc and ASC maps to asc.
     */
    public enum OrderOptions {
        DESC("desc"),
        ASC("asc");

        private String code;

        private OrderOptions(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Codes are not unique across constants. SORT_BY_PRICE and TRANSACTIONS_BY_PRICE_SALE both map
     * to price, and the two BEDROOMS constants both map to bedrooms, so a code cannot be turned
     * back into a single constant.
     */
    public enum SortOptions {

        SORT_BY_ID("id"),
        SORT_BY_FLOORAREA("floorarea"),
        SORT_BY_NAME("name"),
        SORT_BY_SIZE("size"),
        SORT_BY_STARTDATE("start_date"),
        SORT_BY_PRICE("price"),
        SORT_BY_DATE("date"),
        SORT_BY_BEDROOMS("bedrooms"),
        SORT_BY_DISTANCE("distance"),
        SORT_BY_AGENT("agent_name"),
        SORT_BY_AGENCY("agency_name"),
        SORT_BY_PSF("psf"),
        /**
         * The TRANSACTIONS_ constants use camelCase field codes, unlike the lowercase codes of the
         * SORT_BY_ constants.
         */
        TRANSACTIONS_BY_DATE("contractDate"),
        TRANSACTIONS_BY_SIZE("areaFloorSqft"),
        TRANSACTIONS_BY_PRICE_RENT("monthlyRent"),
        TRANSACTIONS_BY_PSF("psfFloor"),
        TRANSACTIONS_BY_PRICE_SALE("price"),
        TRANSACTIONS_BY_BEDROOMS("bedrooms"),
        TRANSACTIONS_BY_UNIT("unitNumber"),
        TRANSACTIONS_BY_TYPEOFSALE("saleType"),
        TRANSACTIONS_BY_BLOCK("streetNumber");

        private String code;

        private SortOptions(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

}
