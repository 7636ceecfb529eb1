/*
 * Answers volume and price trend queries for a district. A bedrooms type picks a DistrictRoom,
 * whose stored series is returned whole, together with a start index marking the first timestamp
 * at or after a cutoff worked out from the current time and a month count. A missing room or
 * missing data gives an empty indexed set rather than null.
 */
package com.dormefen.android.sdk.trend;

import com.dormefen.android.sdk.utils.GuruDateUtils;

import java.util.Arrays;

class PropertyPriceIndexImpl implements PropertyPriceIndexModel {

    /**
     * Left null by the constructor; while it is null, every lookup misses and both getters return
     * the empty set.
     */
    private DistrictRoom[] districtRooms;

    PropertyPriceIndexImpl() {
        districtRooms = null;
    }

    @Override
    public IndexedDataSet getVolumeTrends(String bedroomsType, long currentTimeMillis, int lastNMonths) {
        DistrictRoom districtRoom = getDistrictRoomByBedroomsType(bedroomsType);
        if (districtRoom == null) {
            return new IndexedDataSetImpl();
        } else {
            return districtRoom.getVolumeTrends(currentTimeMillis, lastNMonths);
        }
    }

    @Override
    public IndexedDataSet getPriceTrends(String bedroomsType, long currentTimeMillis, int lastNMonths) {
        DistrictRoom districtRoom = getDistrictRoomByBedroomsType(bedroomsType);
        if (districtRoom == null) {
            return new IndexedDataSetImpl();
        } else {
            return districtRoom.getPriceTrends(currentTimeMillis, lastNMonths);
        }
    }

    /**
     * A linear scan that returns the first room whose type matches, so when types are duplicated,
     * later rooms are never reached.
     */
    private DistrictRoom getDistrictRoomByBedroomsType(String bedroomsType) {
        if (districtRooms != null) {
            for (DistrictRoom districtRoom : districtRooms) {
                String type = districtRoom.getBedroomsType();
                // The reference check lets a null argument match a room with a null type; equals
                // is case-sensitive.
                if (type == bedroomsType || (type != null && type.equals(bedroomsType))) {
                    return districtRoom;
                }
            }
        }
        return null;
    }

    private static class IndexedDataSetImpl implements IndexedDataSet {

        private final int startIndex;

        private final long[] timestamps;

        private final double[] values;

        /**
         * Start index 0 over empty arrays, the result for any miss.
         */
        IndexedDataSetImpl() {
            this(0, new long[0], new double[0]);
        }

        IndexedDataSetImpl(int startIndex, long[] timestamps, double[] values) {
            this.startIndex = startIndex;
            this.timestamps = timestamps;
            this.values = values;
        }

        @Override
        public int getStartIndex() {
            return startIndex;
        }

        @Override
        public long[] getTimestamps() {
            // Returns the held array itself, so a caller writing into it changes the stored data.
            return timestamps == null ? new long[0] : timestamps;
        }

        @Override
        public double[] getValues() {
            return values == null ? new double[0] : values;
        }
    }

    /**
     * A plain holder used by the deserializer; both getters turn a null array into an empty one.
     */
    static class DataSetImpl implements DataSet {

        private long[] timestamps;

        private double[] values;

        DataSetImpl() {
            this(new long[0], new double[0]);
        }

        DataSetImpl(long[] timestamps, double[] values) {
            this.timestamps = timestamps;
            this.values = values;
        }

        @Override
        public long[] getTimestamps() {
            return timestamps == null ? new long[0] : timestamps;
        }

        @Override
        public double[] getValues() {
            return values == null ? new double[0] : values;
        }
    }

    static class DistrictRoomImpl implements DistrictRoom {

        private DataSet volumeTrend;

        private DataSet priceTrend;

        private String bedroomsType;

        DistrictRoomImpl() {
            this(new DataSetImpl(), new DataSetImpl(), null);
        }

        DistrictRoomImpl(DataSet volumeTrend, DataSet priceTrend, String bedroomsType) {
            this.volumeTrend = volumeTrend;
            this.priceTrend = priceTrend;
            this.bedroomsType = bedroomsType;
        }

        @Override
        public String getBedroomsType() {
            return bedroomsType;
        }

        @Override
        public IndexedDataSet getVolumeTrends(long currentTimeMillis, int lastNMonths) {
            return buildIndexedDataSet(volumeTrend, currentTimeMillis, lastNMonths);
        }

        @Override
        public IndexedDataSet getPriceTrends(long currentTimeMillis, int lastNMonths) {
            return buildIndexedDataSet(priceTrend, currentTimeMillis, lastNMonths);
        }

        private IndexedDataSet buildIndexedDataSet(DataSet data, long currentTimeMillis, int lastNMonths) {
            IndexedDataSetImpl dataSet;
            // A null series still yields an empty indexed set.
            if (data == null) {
                dataSet = new IndexedDataSetImpl();
            } else {
                long[] timestamps = data.getTimestamps();
                // The cutoff from GuruDateUtils.subtractTimestampByMonths is the lower bound that
                // the start index is searched for.
                long lastNMounthsMillis = GuruDateUtils.subtractTimestampByMonths(currentTimeMillis, lastNMonths);
                // Binary search needs timestamps in ascending order. For timestamps [100, 200,
                // 300], a cutoff of 150 gives -2 from binarySearch and start 1, a cutoff of 50
                // gives 0, and a cutoff of 400 gives 3, which equals the length, so no element is
                // in range.
                int startIndex = lowerBoundSearch(timestamps, lastNMounthsMillis);
                // The arrays are not sliced; readers begin at startIndex.
                dataSet = new IndexedDataSetImpl(startIndex, data.getTimestamps(), data.getValues());
            }
            return dataSet;
        }

        // Index of the key, or of the first element greater than it when absent.
        private <T> int lowerBoundSearch(long[] timestamps, long key) {
            int index = Arrays.binarySearch(timestamps, key);
            return index < 0 ? Math.abs(index) - 1 : index;
        }

    }
}
