/*
 * Public marker type for a created listing; it exposes no members.
 */
package com.dormefen.android.sdk.listing;

public interface ListingModel {

}
