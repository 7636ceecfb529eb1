/*
 * Checks, through the app's ContentResolver, how the reference-data provider filters and deletes
 * rows by type. The provider is registered before each test, insert writes one row to the base
 * URI, and the test then queries and deletes through a URI built for one type.
 */
package com.dormefen.android.sqlite;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.dormefen.android.apps.BuildConfig;
import com.eldelor.android.consumer.id.IDContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferenceDataProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void createProviderAsAndroidDoesAtProcessStart() {
        // Registers the provider under the build's authority and creates it, so that every
        // resolver call in the test reaches it.
        Robolectric.setupContentProvider(IDContentProvider.class, BuildConfig.CONTENT_AUTHORITY);
    }

    private void insert(String type, String code, String description, String parent, int sortOrder) {
        ContentValues values = new ContentValues();
        values.put(BaseContract.ReferenceData.REFERENCE_KEY, type);
        values.put(BaseContract.ReferenceData.ABBREVIATION, code);
        values.put(BaseContract.ReferenceData.DESCRIPTION, description);
        values.put(BaseContract.ReferenceData.PARENT, parent);
        values.put(BaseContract.ReferenceData.SORT_ORDER, sortOrder);
        resolver.insert(BaseContract.ReferenceData.CONTENT_URI, values);
    }

    @Test
    public void typeUriAndSelectionAreAndedAndDeleteKeepsOtherTypes() {
        // IDJK02 is inserted before IDJK01 on purpose, so the first-row check below cannot pass on
        // insertion order alone.
        insert("RD_DISTRICT_CODE", "IDJK02", "Jakarta Pusat", "IDJK", 2);
        insert("RD_DISTRICT_CODE", "IDJK01", "Jakarta Selatan", "IDJK", 1);
        insert("RD_DISTRICT_CODE", "IDJB01", "Bandung", "IDJB", 3);
        insert("RD_REGION_CODE", "IDJK", "DKI Jakarta", null, 1);

        // The type URI keeps the three district rows, and the selection keeps parent IDJK. Only
        // IDJK02 and IDJK01 pass both, and the region row coded IDJK fails the type, which gives a
        // count of 2.
        try (Cursor cursor = resolver.query(BaseContract.ReferenceData.buildReferenceDataUri("RD_DISTRICT_CODE"),
                new String[]{BaseContract.ReferenceData.DESCRIPTION}, BaseContract.ReferenceData.PARENT + "=?",
                new String[]{"IDJK"}, BaseContract.ReferenceData.SORT_ON_DEFAULT)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            // IDJK01 was inserted after IDJK02 yet comes first, so this checks the requested sort.
            assertEquals("Jakarta Selatan", cursor.getString(0));
        }

        // With no selection the type URI alone decides, so all three district rows go and delete
        // reports 3.
        assertEquals(3, resolver.delete(BaseContract.ReferenceData.buildReferenceDataUri("RD_DISTRICT_CODE"), null, null));
        try (Cursor cursor = resolver.query(BaseContract.ReferenceData.CONTENT_URI, null, null, null, null)) {
            // Only the region row is left.
            assertEquals(1, cursor.getCount());
        }
    }
}
