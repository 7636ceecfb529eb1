package com.dormefen.android.sdk.trend;

/**
 * Interface for Property Price Index Model API.
 * <p>
 * Provides the price trends and volume trends data sets of a district, per type of bedrooms.
 */
public interface PropertyPriceIndexModel {

    /**
     * Returns the volume trends data set of transactions from this month to the last N months for
     * the specified bedroom type.
     *
     * @param bedroomsType     the name of the type of bedrooms for the property.
     * @param currentTimeMills the time this method was called in milliseconds that will be used to
     *                         obtain the {@code lastNMonths}.
     * @param lastNMonths      the number of last N months the data has to be counted from the
     *                         current month going backward.
     * @return the data set from the last N months excluding missing transaction as an after
     * specified start index that represents N months ago.
     */
    IndexedDataSet getVolumeTrends(String bedroomsType, long currentTimeMills, int lastNMonths);

    /**
     * Returns the price trends data set of transactions from this month to the last N months for
     * the specified bedroom type.
     *
     * @param bedroomsType     the name of the type of bedrooms for the property.
     * @param currentTimeMills the time this method was called in milliseconds that will be used to
     *                         obtain the {@code lastNMonths}.
     * @param lastNMonths      the number of last N months the data has to be counted from the
     *                         current month going backward.
     * @return the data set from the last N months excluding missing transaction as an after
     * specified start index that represents N months ago.
     */
    IndexedDataSet getPriceTrends(String bedroomsType, long currentTimeMills, int lastNMonths);

    /**
     * One room per bedrooms type. Volume and price data sets are kept separately for each.
     */
    interface DistrictRoom {

        /**
         * Assigned by DistrictRoomDeserializer when the JSON bedroomsType is an array. Lookups
         * compare with equals, so pass this constant to get the aggregate room.
         */
        String BEDROOMS_TYPE_ALL = "All";

        /**
         * Returns the type of bedrooms for the property, or {@code BEDROOMS_TYPE_ALL} for no type
         * of bedrooms. The bedrooms type corresponds with the price index in the {@link DataSet}.
         *
         * @return the type of bedrooms for the property.
         */
        String getBedroomsType();

        /**
         * Returns the volume trends data set of transactions from this month to the last N months.
         *
         * @param currentTimeMills the time this method was called in milliseconds that will be used
         *                         to obtain the {@code lastNMonths}.
         * @param lastNMonths      the number of last N months the data has to be counted from the
         *                         current month going backward.
         * @return the data set from the last N months excluding missing transaction as an after
         * specified start index that represents N months ago.
         */
        IndexedDataSet getVolumeTrends(long currentTimeMills, int lastNMonths);

        /**
         * Returns the price trends data set of transactions from this month to the last N months.
         *
         * @param currentTimeMills the time this method was called in milliseconds that will be used
         *                         to obtain the {@code lastNMonths}.
         * @param lastNMonths      the number of last N months the data has to be counted from the
         *                         current month going backward.
         * @return the data set from the last N months excluding missing transaction as an after
         * specified start index that represents N months ago.
         */
        IndexedDataSet getPriceTrends(long currentTimeMills, int lastNMonths);
    }

    /**
     * Timestamps and values are parallel arrays of equal length: values[i] belongs to
     * timestamps[i]. Implementations return empty arrays rather than null.
     */
    interface DataSet {

        /**
         * The timestamp in milliseconds used to represent time when the particular data happens in
         * chronological order with the similar index as {@code DataSet#values}.
         *
         * @return the timestamp in milliseconds used to represent time when particular data happens
         * in chronological order.
         */
        long[] getTimestamps();

        /**
         * The list of data values chronologically with the similar index as {@code
         * DataSet#timestamps}. The value depends on which {@link DistrictRoom} this data set is
         * originated from.
         *
         * @return the list of data values chronologically with the same index as {@code
         * DataSet#timestamps}.
         */
        double[] getValues();
    }

    /**
     * startIndex ranges from 0 to the array length inclusive. It equals the length when every
     * timestamp is older than the cutoff, leaving nothing in the window.
     */
    interface IndexedDataSet extends DataSet {

        /**
         * The index of this data set array returned, i.e, the index {@code getTimestamps()} and
         * {@code getValues()} where the list of data starts. The index should not be more than
         * the data array size.
         *
         * @return the index of this data set array returned.
         */
        int getStartIndex();
    }
}
