package com.dormefen.android.apps.models;

/**
 * Stores a lookup ID (key) and the associated descriptive text (value).
 */
public class ReferenceData implements Comparable<ReferenceData> {

    public String key;
    public String value;

    public ReferenceData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    // compare this object with another ReferenceData object for ordering a list
    // numeric keys is sorted by integer values;
    // non-numeric keys is sorted alphabetically
    @Override
    public int compareTo(ReferenceData another) {
        // Both keys numeric compare as numbers, so "9" sorts before "10". Otherwise null keys sort
        // first, then numeric keys, then the remaining keys as strings.
        int result;
        try {
            Long number = Long.parseLong(key);
            Long otherNumber = Long.parseLong(another.key);
            result = number.compareTo(otherNumber);
        } catch (NumberFormatException e) {
            // A null key sorts first; two null keys are equal.
            result = (key == null) ? (another.key == null ? 0 : -1) : (another.key == null) ? 1
                    : isNumber(key) != isNumber(another.key) ? (isNumber(key) ? -1 : 1)
                    : key.compareTo(another.key);
        }
        return result;
    }

    private static boolean isNumber(String s) {
        try {
            Long.parseLong(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
