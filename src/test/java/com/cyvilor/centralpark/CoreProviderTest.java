/*
 * Drives the app's content provider through the platform ContentResolver for locations, categories
 * and events, one table per loop pass. Each pass inserts two rows, renames one, reads it back
 * through the item URI and checks both MIME types. It then checks that an item URI refuses
 * deletes, deletes through the list URI and counts what is left. An observer on the list URI
 * counts the change notifications, and a cursor opened before any write must carry the list URI as
 * its notification URI.
 */
package com.cyvilor.centralpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.cyvilor.centralpark.Data.contract.CategoryContract.CategoryEntry;
import com.cyvilor.centralpark.Data.contract.EventsContract.EventEntry;
import com.cyvilor.centralpark.Data.contract.LocationContract.LocationEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreProviderTest {

    /**
     * The table name picks the columns: "locations" takes the Z-prefixed columns, "categories"
     * takes name/enabled/mapPinIcon, and any other name falls to the event columns, which is the
     * case for the third list URI here.
     */
    private static ContentValues row(String table, int id) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        switch (table) {
            case "locations": v.put("ZNAME", "Site " + id); v.put("ZLATITUDE", 40.7); v.put("ZLONGITUDE", -73.9); v.put("ZFILTERFORLOCATION", 1); break;
            case "categories": v.put("name", "Cat " + id); v.put("enabled", 1); v.put("mapPinIcon", "pin"); break;
            default: v.put("name", "Event " + id); v.put("date", "201403150930"); v.put("url", "u");
        }
        return v;
    }

    @Test
    public void listAndByIdRoutesReachTheirTablesAndNotify() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri[] lists = { LocationEntry.CONTENT_URI, CategoryEntry.CONTENT_URI, EventEntry.CONTENT_URI };
        String[] types = { LocationEntry.CONTENT_TYPE, CategoryEntry.CONTENT_TYPE, EventEntry.CONTENT_TYPE };
        String[] itemTypes = { LocationEntry.CONTENT_ITEM_TYPE, CategoryEntry.CONTENT_ITEM_TYPE, EventEntry.CONTENT_ITEM_TYPE };
        // The index t lines up the three arrays, so t == 0 is always locations, the only table
        // whose name column is ZNAME.
        for (int t = 0; t < 3; t++) {
            Uri list = lists[t];
            final List<Uri> changes = new ArrayList<>();
            // A new observer and list are made for each table, so the count at the end covers only
            // this pass; descendant notifications are included because the second argument is
            // true.
            resolver.registerContentObserver(list, true, new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    changes.add(uri);
                }
            });
            // Opened before any write and left open until the end of the pass, so its notification
            // URI can be checked after the changes.
            Cursor watched = resolver.query(list, null, null, null, null);

            // Insert must answer with the list URI plus the row's own _id, e.g. ".../7" for the
            // row whose _id is 7.
            assertEquals(Uri.withAppendedPath(list, "7"), resolver.insert(list, row(list.getLastPathSegment(), 7)));
            resolver.insert(list, row(list.getLastPathSegment(), 8));
            ContentValues rename = new ContentValues();
            rename.put(t == 0 ? "ZNAME" : "name", "Renamed");
            // Update returns the number of matched rows: id 8 exists, so 1; id 9 was never
            // inserted, so 0.
            assertEquals(1, resolver.update(list, rename, "_id = ?", new String[] { "8" }));
            assertEquals(0, resolver.update(list, rename, "_id = ?", new String[] { "9" }));

            Uri item = Uri.withAppendedPath(list, "8");
            try (Cursor c = resolver.query(item, null, null, null, null)) {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                assertEquals("Renamed", c.getString(c.getColumnIndex(t == 0 ? "ZNAME" : "name")));
            }
            assertEquals(types[t], resolver.getType(list));
            assertEquals(itemTypes[t], resolver.getType(item));
            // An item URI serves reads and getType only; delete through it must throw
            // UnsupportedOperationException.
            try {
                resolver.delete(item, null, null);
                fail("writes go through the list route");
            } catch (UnsupportedOperationException expected) {
            }
            assertEquals(1, resolver.delete(list, "_id = ?", new String[] { "7" }));
            // Rows 7 and 8 were inserted and 7 is now deleted, so only row 8 remains.
            assertEquals(1, count(resolver, list));

            // Idles the main looper so that any notification posted to it is delivered before the
            // count.
            shadowOf(Looper.getMainLooper()).idle();
            // Six write calls were made, yet exactly four notifications are expected, so the
            // zero-row update and the rejected item delete must send none.
            assertEquals(4, changes.size()); // two inserts, one update, one delete
            assertEquals(list, watched.getNotificationUri());
            watched.close();
        }
    }

    private static int count(ContentResolver resolver, Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
