/*
 * Holds the price part of a listing. It takes the value, period code and valuation from a
 * ListingBuilder and nests the type code and text in an inner PriceTypeImpl, which is always
 * created.
 */
package com.dormefen.android.sdk.listing;

class PriceImpl {

    final Float value;

    final String periodCode;

    final Float valuation;

    final PriceTypeImpl type;

    // Empty constructor for Gson
    PriceImpl() {
        this.value = null;
        this.periodCode = null;
        this.valuation = null;
        this.type = null;
    }

    PriceImpl(ListingBuilder builder) {
        this.value = builder.priceValue;
        this.periodCode = builder.pricePeriodCode;
        // Filled by withPriceValuation, separately from withPrice, so setting one leaves the other
        // as it was.
        this.valuation = builder.priceValuation;
        this.type = new PriceTypeImpl(builder);
    }

    class PriceTypeImpl {

        final String code;

        final String text;

        // Empty constructor for Gson
        PriceTypeImpl() {
            this.code = null;
            this.text = null;
        }

        PriceTypeImpl(ListingBuilder build) {
            this.code = build.priceTypeCode;
            this.text = build.priceTypeText;
        }
    }
}
