/*
 * Defines floor-range filter choices, each holding nullable minimum and maximum floors: ANY has
 * both null, LEVEL_21_AND_ABOVE a null maximum, and the rest fixed ranges.
 */
package com.dormefen.android.apps.ui.sorting;

public enum FloorFilters {
    ANY(null, null),
    LEVEL_1_TO_5(1, 5),
    LEVEL_6_TO_10(6, 10),
    LEVEL_11_TO_20(11, 20),
    LEVEL_21_AND_ABOVE(21, null);

    private Integer minFloor;
    private Integer maxFloor;

    private FloorFilters(Integer minFloor, Integer maxFloor) {
        this.minFloor = minFloor;
        this.maxFloor = maxFloor;
    }

    public Integer getMinFloor() {
        return this.minFloor;
    }

    public Integer getMaxFloor() {
        return this.maxFloor;
    }
}
