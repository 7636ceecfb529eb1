/*
 * Holds a list of geocoding results, where each Address exposes only its formatted address string.
 */
package com.dormefen.android.apps.models;

import java.util.List;

public class GeocodeAddress {
    public static class Address {
        private String formatted_address;
        public String getAddress(){
            return formatted_address;
        }
    }

    private List<Address> results;

    public List<Address> getResults() {
        return results;
    }



}
