/*
 * Defines bedroom-count filter choices, each holding nullable minimum and maximum counts: ANY has
 * both null, BEDROOMS_4_PLUS a null maximum, and ROOM_RENTAL -1 for both.
 */
package com.dormefen.android.apps.ui.sorting;

public enum BedroomFilters {


    ANY(null, null),
    ROOM_RENTAL(-1, -1),
    STUDIO(0, 0),
    BEDROOMS_1(1, 1),
    BEDROOMS_2(2, 2),
    BEDROOMS_3(3, 3),
    BEDROOMS_4_PLUS(4, null);

    private Integer minbed;
    private Integer maxbed;

    BedroomFilters(Integer minbed, Integer maxbed) {
        this.minbed = minbed;
        this.maxbed = maxbed;
    }

    public Integer getMinBed() {
        return this.minbed;
    }

    public Integer getMaxBed() {
        return this.maxbed;
    }
}
