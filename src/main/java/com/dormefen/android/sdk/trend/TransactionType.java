package com.dormefen.android.sdk.trend;

/**
 * Type of transaction for a query. The {@link TransactionType#SALE} returns the transaction based
 * on the property sale history whereas the {@link TransactionType#RENT} returns the transaction
 * based on the property rental history.
 */
public enum TransactionType {

    /**
     * PropertyPriceIndexRequestBuilder sends these as "sale" and "rent".
     */
    SALE, RENT
}
