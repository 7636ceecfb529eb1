/*
 * Turns one district-room JSON object into a DistrictRoomImpl holding a bedrooms type, a volume
 * series left unscaled and a price series scaled by avgPsf. deserialize dispatches on the kind of
 * element, and deserializeDistrictRoom reads the keys. deserializeDataSet parses each list of
 * [timestamp, value] pairs, keeping positive products in input order and trimming the arrays to
 * the number kept.
 */
package com.dormefen.android.sdk.trend;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * A Gson {@link JsonDeserializer} adapter for {@link PropertyPriceIndexModel.DistrictRoom} The
 * values in {@link PropertyPriceIndexModel.DataSet} will be multiplied by 1 if the data is the
 * volume trend and by {@code avgPsf} if the data is price index.
 * <p>
 * {@link PropertyPriceIndexImpl.DataSetImpl#timestamps} must only be populated with timestamps of
 * {@link PropertyPriceIndexImpl.DataSetImpl#values} that are greater than 0. The values stored in
 * {@link PropertyPriceIndexImpl.DataSetImpl#values} should be sorted chronologically.
 */
class DistrictRoomDeserializer
        implements JsonDeserializer<PropertyPriceIndexModel.DistrictRoom> {

    private static final String PROPERTY_NAME_BEDROOMS_TYPE = "bedroomsType";

    private static final String PROPERTY_NAME_VOLUME_TREND = "volumeTrend";

    private static final String PROPERTY_NAME_PRICE_INDEX = "priceIndex";

    private static final String PROPERTY_NAME_AVG_PSF = "avgPsf";

    @Override
    public PropertyPriceIndexModel.DistrictRoom deserialize(JsonElement json,
                                                            Type typeOfT,
                                                            JsonDeserializationContext context)
            throws JsonParseException {
        PropertyPriceIndexModel.DistrictRoom districtRoom;
        // Any element that is not an object, such as a JSON null or an array, yields an empty room
        // with no bedrooms type and empty series.
        if (json.isJsonObject()) {
            districtRoom = deserializeDistrictRoom(json.getAsJsonObject());
        } else {
            districtRoom = new PropertyPriceIndexImpl.DistrictRoomImpl();
        }
        return districtRoom;
    }

    private PropertyPriceIndexModel.DistrictRoom deserializeDistrictRoom(JsonObject districtRoomJson) {
        // Unlike the other keys, avgPsf is read with no presence check, so it must exist as a
        // numeric primitive.
        double avgPsfMultiplier = districtRoomJson.getAsJsonPrimitive(
                PROPERTY_NAME_AVG_PSF).getAsDouble();
        String bedroomsType = deserializeBedroomsType(
                districtRoomJson.get(PROPERTY_NAME_BEDROOMS_TYPE));
        PropertyPriceIndexModel.DataSet volumeTrend = deserializeDataSet(
                districtRoomJson.get(PROPERTY_NAME_VOLUME_TREND), 1);
        // For example, an index value of 1.2 with avgPsf 1000 becomes 1200, and an avgPsf of 0 or
        // less drops every price point.
        PropertyPriceIndexModel.DataSet priceIndex = deserializeDataSet(
                districtRoomJson.get(PROPERTY_NAME_PRICE_INDEX), avgPsfMultiplier);
        return new PropertyPriceIndexImpl.DistrictRoomImpl(volumeTrend, priceIndex, bedroomsType);
    }

    private PropertyPriceIndexModel.DataSet deserializeDataSet(JsonElement entry, double avgPsf) {
        PropertyPriceIndexImpl.DataSetImpl dataSet;
        if (entry != null && entry.isJsonArray()) {
            JsonArray array = entry.getAsJsonArray();
            int size = array.size();
            // Sized for the case where every pair is kept; index counts how many slots are filled.
            long[] timestamps = new long[size];
            double[] dataValues = new double[size];
            int index = 0;
            for (JsonElement element : array) {
                // Elements that are not arrays are skipped without using a slot.
                if (element.isJsonArray()) {
                    JsonArray timeSeriesData = element.getAsJsonArray();
                    long timestamp = 0L;
                    double value = 0d;
                    // A pair of any other length, or one whose second element is not a primitive,
                    // keeps value 0 and so is dropped below.
                    if (timeSeriesData.size() == 2) {
                        timestamp = timeSeriesData.get(0).getAsJsonPrimitive().getAsLong();
                        if (timeSeriesData.get(1).isJsonPrimitive()) {
                            value = timeSeriesData.get(1).getAsJsonPrimitive().getAsDouble() * avgPsf;
                        }
                    }
                    // Zero and negative products are thrown away, which is how gaps in the series
                    // are removed.
                    if (Double.compare(value, 0d) > 0) {
                        timestamps[index] = timestamp;
                        dataValues[index] = value;
                        index++;
                    }
                }
            }
            // For example, 5 pairs with 3 kept copies both arrays to length 3, so timestamps and
            // values stay aligned.
            if (index < size) {
                timestamps = Arrays.copyOf(timestamps, index);
                dataValues = Arrays.copyOf(dataValues, index);
            }
            dataSet = new PropertyPriceIndexImpl.DataSetImpl(timestamps, dataValues);
        } else {
            dataSet = new PropertyPriceIndexImpl.DataSetImpl();
        }
        return dataSet;
    }

    private String deserializeBedroomsType(JsonElement entry) {
        String type;
        // An array of types is treated as covering every type.
        if (entry != null && entry.isJsonArray()) {
            type = PropertyPriceIndexModel.DistrictRoom.BEDROOMS_TYPE_ALL;
        } else if (entry != null && entry.isJsonPrimitive()) {
            // A numeric primitive is kept as its string form, e.g. 3 becomes "3".
            type = entry.getAsJsonPrimitive().getAsString();
        } else {
            // A missing key, JSON null or an object gives a null type, which only a null lookup in
            // PropertyPriceIndexImpl matches.
            type = null;
        }
        return type;
    }
}
