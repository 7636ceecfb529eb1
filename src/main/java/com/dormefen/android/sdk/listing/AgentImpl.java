/*
 * Holds the nested agent part of a listing, copying the five values set by
 * ListingBuilder.withAgent; CreateListingRequestBuilder serializes with a default GsonBuilder, so
 * each field name here is the JSON key sent.
 */
package com.dormefen.android.sdk.listing;

class AgentImpl {

    final String id;

    final String alternativePhone;

    final String alternativeAgent;

    final String alternativeMobile;

    final String alternativeEmail;

    // Empty constructor for Gson
    AgentImpl() {
        this.id = null;
        this.alternativePhone = null;
        this.alternativeAgent = null;
        this.alternativeMobile = null;
        this.alternativeEmail = null;
    }

    AgentImpl(ListingBuilder build) {
        this.id = build.agentId;
        this.alternativePhone = build.altPhone;
        this.alternativeAgent = build.altAgent;
        this.alternativeMobile = build.altMobile;
        this.alternativeEmail = build.altEmail;
    }

}
