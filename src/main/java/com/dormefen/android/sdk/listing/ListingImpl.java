/*
 * Immutable snapshot of a ListingBuilder, serialized as the create-listing request body. The
 * thirteen top-level values are copied straight across. Price, sizes, agent, property,
 * propertyUnit, location and media are each built from the same builder, so a listing made this
 * way always has all seven nested objects. The no-arg constructor leaves every field null.
 */
package com.dormefen.android.sdk.listing;

class ListingImpl implements ListingModel {

    final String statusCode;

    final String actorId;

    final String sourceCode;

    final String typeCode;

    final String leaseTermCode;

    final String featureCode;

    final String title;

    final String description;

    final String notes;

    final String hasStream;

    final Integer externalId;

    /**
     * Spelled cobroke here but coBroke in ListingBuilder; this spelling is the JSON key that is
     * sent.
     */
    final Integer cobroke;

    final Integer event;

    final PriceImpl price;

    final SizesImpl sizes;

    final AgentImpl agent;

    final PropertyImpl property;

    final PropertyUnitImpl propertyUnit;

    final LocationImpl location;

    final Media media;

    // Empty constructor for Gson
    ListingImpl() {
        statusCode = null;
        actorId = null;
        sourceCode = null;
        typeCode = null;
        leaseTermCode = null;
        featureCode = null;
        title = null;
        description = null;
        notes = null;
        hasStream = null;
        externalId = null;
        cobroke = null;
        event = null;
        price = null;
        sizes = null;
        agent = null;
        property = null;
        propertyUnit = null;
        location = null;
        media = null;
    }

    ListingImpl(ListingBuilder builder) {
        this.statusCode = builder.statusCode;
        this.actorId = builder.actorId;
        this.sourceCode = builder.sourceCode;
        this.typeCode = builder.typeCode;
        this.leaseTermCode = builder.leaseTermCode;
        this.featureCode = builder.featureCode;
        this.title = builder.title;
        this.description = builder.description;
        this.notes = builder.notes;
        this.hasStream = builder.hasStream;
        this.externalId = builder.externalId;
        this.cobroke = builder.coBroke;
        this.event = builder.event;

        // With serializeNulls, an untouched builder still yields
        // "price":{"value":null,"periodCode":null,"valuation":null,"type":{"code":null,"text":null}}
        // rather than leaving price out.
        this.price = new PriceImpl(builder);
        this.sizes = new SizesImpl(builder);
        this.agent = new AgentImpl(builder);
        this.property = new PropertyImpl(builder);
        this.propertyUnit = new PropertyUnitImpl(builder);
        this.location = new LocationImpl(builder);
        this.media = new Media(builder);
    }
}
