/*
 * Parses one DistrictRoom through Gson with DistrictRoomDeserializer registered. It checks that a
 * two-entry bedroomsType list reads as BEDROOMS_TYPE_ALL and that both trends drop entries whose
 * value is not positive. Price index values are multiplied by avgPsf 1000, so 1.25 becomes 1250
 * and 2 becomes 2000, while the pair holding -1 at timestamp 20 is dropped, leaving timestamps 10
 * and 30. The volume pair holding 0 is dropped the same way, leaving 2 values.
 */
package com.dormefen.android.sdk.trend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DistrictRoomDeserializerTest {
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(PropertyPriceIndexModel.DistrictRoom.class, new DistrictRoomDeserializer())
            .create();

    @Test
    public void priceIndexIsScaledByAvgPsfAndNonPositiveValuesDropped() {
        PropertyPriceIndexModel.DistrictRoom room = gson.fromJson(
                "{\"bedroomsType\":[\"1\",\"2\"],\"avgPsf\":1000,"
                        + "\"volumeTrend\":[[10,3],[20,0],[30,5]],\"priceIndex\":[[10,1.25],[20,-1],[30,2]]}",
                PropertyPriceIndexModel.DistrictRoom.class);

        assertEquals(PropertyPriceIndexModel.DistrictRoom.BEDROOMS_TYPE_ALL, room.getBedroomsType());
        PropertyPriceIndexModel.IndexedDataSet price = room.getPriceTrends(40, 0);
        assertArrayEquals(new long[]{10, 30}, price.getTimestamps());
        assertArrayEquals(new double[]{1250, 2000}, price.getValues(), 0.001);
        assertEquals(2, room.getVolumeTrends(40, 0).getValues().length);
    }
}
