/*
 * Stores and reads restaurants through the app's content provider, using the application's
 * ContentResolver as any client would. The tests check that insert returns the new row's URI, that
 * a selection query finds the row, that bulkInsert and delete return row counts, and that a URI
 * naming one row is rejected.
 */
package com.fenviza.inrestoc.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J8: restaurants stored and read through content://com.fenviza.inrestoc/restaurant. */
@RunWith(RobolectricTestRunner.class)
public class FenviZaContentProviderTest {
    private static final Uri RESTAURANTS = Uri.parse("content://com.fenviza.inrestoc/restaurant");

    @Test
    public void insertedRestaurantComesBackFromQuery() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("rest_name", "Koramangala");

        Uri row = resolver.insert(RESTAURANTS, values);

        // The test's database starts empty, so the first row gets id 1 and its URI is the table
        // URI plus "/1".
        assertEquals(RESTAURANTS + "/1", row.toString());
        // try-with-resources closes the cursor even when an assertion inside fails.
        try (Cursor cursor = resolver.query(RESTAURANTS, null, "rest_name = ?", new String[]{"Koramangala"}, null)) {
            assertTrue(cursor.moveToFirst());
            // getColumnIndex gives -1 when the column is missing, and getString then fails instead
            // of returning a name.
            assertEquals("Koramangala", cursor.getString(cursor.getColumnIndex("rest_name")));
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void bulkInsertCountsRowsAndRowUrisAreRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues first = new ContentValues();
        first.put("rest_name", "Indiranagar");
        ContentValues second = new ContentValues();
        second.put("rest_name", "Whitefield");

        assertEquals(2, resolver.bulkInsert(RESTAURANTS, new ContentValues[]{first, second}));
        // Delete returns the number of rows the selection matched, here only Whitefield.
        assertEquals(1, resolver.delete(RESTAURANTS, "rest_name = ?", new String[]{"Whitefield"}));
        try {
            // withAppendedPath builds .../restaurant/1. The provider answers a row URI by
            // throwing, so the AssertionError below is reached only if the query returns, and the
            // catch does not swallow it.
            resolver.query(Uri.withAppendedPath(RESTAURANTS, "1"), null, null, null, null);
            throw new AssertionError("a row URI is not served");
        } catch (UnsupportedOperationException expected) {
            assertTrue(expected.getMessage().startsWith("Unknown uri"));
        }
    }
}
