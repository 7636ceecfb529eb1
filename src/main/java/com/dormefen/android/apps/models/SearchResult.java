/*
 * A search response holding a total count as text and the matching listings.
 */
package com.dormefen.android.apps.models;

public class SearchResult {

	protected String total;
	protected Listing[] listings;

	public String getTotalItems() {
		return total;
	}

	public Listing[] getListings() {
		return listings;
	}
	
	public boolean isEmpty() {
		// Both a null and a zero-length listings array count as empty.
		return (listings == null) || (listings.length == 0);
	}
}
