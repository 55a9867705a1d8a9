/*
 * Defines the locations table schema, content URIs and column projection, and builds the provider
 * queries the app uses: visible locations, one location by id, visible locations with audio, and
 * the gift-shop location found by its name. Writes go through insertOrUpdate, which converts a
 * Location with a shared translator and upserts it by id. The toggle helpers flip a flag on the
 * passed object and then save the whole object through that same path, so the caller's Location
 * also carries the new value.
 */
package com.cyvilor.centralpark.Data.contract;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.Translator.DataTranslator;
import com.cyvilor.centralpark.Translator.LocationTranslator;

public class LocationContract extends Contract {

    private static final DataTranslator<Location> translator = new LocationTranslator();

    public static final String PATH = "locations";

    public static String getCreateSql() {
        // Only filter, latitude, longitude and name are NOT NULL, so an insert without any of them
        // fails. Audio_Cached and hasRestroom fall back to 0 when an insert leaves them out.
        return "CREATE TABLE IF NOT EXISTS " + LocationEntry.TABLE_NAME + " (" +
                LocationEntry._ID + " INTEGER PRIMARY KEY, " +
                LocationEntry.COLUMN_ENT + " INTEGER, " +
                LocationEntry.COLUMN_OPT + " INTEGER, " +
                LocationEntry.COLUMN_REMOTE_ID + " INTEGER, " +
                LocationEntry.COLUMN_SERIAL + " INTEGER, " +
                LocationEntry.COLUMN_VISIBLE + " INTEGER, " +
                LocationEntry.COLUMN_FILTER + " INTEGER NOT NULL, " +
                LocationEntry.COLUMN_LATITUDE + " FLOAT NOT NULL, " +
                LocationEntry.COLUMN_LONGITUDE + " FLOAT NOT NULL, " +
                LocationEntry.COLUMN_REMOTE_DATE + " TIMESTAMP, " +
                LocationEntry.COLUMN_DESCRIPTION + " TEXT," +
                LocationEntry.COLUMN_THUMBNAIL + " TEXT, " +
                LocationEntry.COLUMN_NAME + " TEXT NOT NULL, " +
                LocationEntry.COLUMN_LARGE_IMAGE + " TEXT, " +
                LocationEntry.COLUMN_AUDIO_URL + " TEXT, " +
                LocationEntry.COLUMN_AUDIO_CELEBRITY + " TEXT, " +
                LocationEntry.COLUMN_LOCATION_TIME + " INTEGER, " +
                LocationEntry.COLUMN_PHOTO_OP + " INTEGER, " +
                LocationEntry.COLUMN_WEB_URL + " TEXT, " +
                LocationEntry.COLUMN_MAP_PRIORITY + " INTEGER, " +
                LocationEntry.COLUMN_FAVORITE + " INTEGER, " +
                LocationEntry.COLUMN_AUDIO_CACHED + " INTEGER DEFAULT 0, " +
                LocationEntry.COLUMN_RESTROOM + " INTEGER DEFAULT 0" +
                " );";
    }

    public static String getDeleteSql() {
        return "DROP TABLE IF EXISTS " + LocationEntry.TABLE_NAME + ";";
    }

    public static final class LocationEntry implements BaseColumns {
        public static final String TABLE_NAME = "LOCATIONS";

        /**
         * These names define the stored schema through getCreateSql. Because that statement uses
         * IF NOT EXISTS, renaming a column here does not change a table that already exists.
         */
        public static final String COLUMN_ENT = "Z_ENT";
        public static final String COLUMN_OPT = "Z_OPT";
        public static final String COLUMN_REMOTE_ID = "ZREMOTE_ID";
        public static final String COLUMN_SERIAL = "ZSERIAL";
        public static final String COLUMN_VISIBLE = "ZIS_VISIBLE";
        public static final String COLUMN_FILTER = "ZFILTERFORLOCATION";
        public static final String COLUMN_LATITUDE = "ZLATITUDE";
        public static final String COLUMN_LONGITUDE = "ZLONGITUDE";
        public static final String COLUMN_REMOTE_DATE = "ZREMOTE_DATE";
        public static final String COLUMN_DESCRIPTION = "ZDESC_TEXT";
        public static final String COLUMN_THUMBNAIL = "ZTHUMBNAIL";
        public static final String COLUMN_NAME = "ZNAME";
        public static final String COLUMN_LARGE_IMAGE = "ZLARGEIMAGE";
        public static final String COLUMN_AUDIO_URL = "AudioURL";
        public static final String COLUMN_AUDIO_CELEBRITY = "Audio_Celebrity";
        public static final String COLUMN_LOCATION_TIME = "ZLOCATIONTIME";
        public static final String COLUMN_PHOTO_OP = "isPhotoOp";
        public static final String COLUMN_WEB_URL = "WebURL";
        public static final String COLUMN_MAP_PRIORITY = "isMapPriority";
        public static final String COLUMN_FAVORITE = "isFavorite";
        public static final String COLUMN_AUDIO_CACHED = "Audio_Cached";
        public static final String COLUMN_RESTROOM = "hasRestroom";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

        public static final String CONTENT_TYPE =
                CONTENT_TYPE_LIST + Contract.CONTENT_AUTHORITY + "/" + PATH;
        public static final String CONTENT_ITEM_TYPE =
                CONTENT_TYPE_ITEM + Contract.CONTENT_AUTHORITY + "/" + PATH;

        /**
         * The order here fixes cursor indices: photo-op 0, favorite 1, latitude 2, longitude 3,
         * the qualified id 9, name 10, and hasRestroom 16, for 17 columns in all. Code that reads
         * by position breaks if entries are reordered. The remote id, serial, remote date and
         * location time columns are not projected.
         */
        public static final String[] COLUMNS = {
                COLUMN_PHOTO_OP,
                COLUMN_FAVORITE,
                COLUMN_LATITUDE,
                COLUMN_LONGITUDE,
                COLUMN_DESCRIPTION,
                COLUMN_LARGE_IMAGE,
                COLUMN_AUDIO_URL,
                COLUMN_AUDIO_CELEBRITY,
                COLUMN_WEB_URL,
                TABLE_NAME + "." + _ID,
                COLUMN_NAME,
                COLUMN_THUMBNAIL,
                COLUMN_FILTER,
                COLUMN_VISIBLE,
                COLUMN_MAP_PRIORITY,
                COLUMN_AUDIO_CACHED,
                COLUMN_RESTROOM
        };

        public static Uri buildLocationUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * Returns only rows whose visible flag is 1, sorted by name. Rows with a NULL flag are also
     * left out, because NULL = 1 is not true.
     */
    public static CursorLoader getCursorLoader(Context context) {
        return new CursorLoader(context,
                LocationEntry.CONTENT_URI,
                LocationEntry.COLUMNS,
                LocationEntry.COLUMN_VISIBLE + " = 1",
                null,
                LocationEntry.COLUMN_NAME + " ASC");
    }

    /**
     * A missing id returns an empty cursor. No sort order is given because the primary key matches
     * at most one row.
     */
    public static CursorLoader getCursorLoaderById(Context context, int locationId) {
        return new CursorLoader(context,
                LocationEntry.CONTENT_URI,
                LocationEntry.COLUMNS,
                LocationEntry._ID + " = ?",
                new String[] { String.valueOf(locationId) },
                null);
    }

    /**
     * SQLite reads "NOT NULL" after an expression as a null test, so this keeps visible rows that
     * have any audio URL, including an empty one.
     */
    public static CursorLoader getCursorLoaderForAudioLocations(Context context) {
        return new CursorLoader(context,
                LocationEntry.CONTENT_URI,
                LocationEntry.COLUMNS,
                LocationEntry.COLUMN_VISIBLE + " = 1 AND " + LocationEntry.COLUMN_AUDIO_URL + " NOT NULL ",
                null,
                LocationEntry.COLUMN_NAME + " ASC");
    }

    /**
     * When the translator returns null, nothing is written and no error is raised.
     */
    public static void insertOrUpdate(Context context, Location location) {
        ContentResolver cr = context.getContentResolver();

        Uri uri = LocationEntry.CONTENT_URI;

        ContentValues contentValues = translator.toContentValues(location);

        if (contentValues != null) {

            // A Location with id 12 updates the row matching "_id = ?" bound to "12". If no row
            // matches, the values are inserted instead.
            int updated = cr.update(uri, contentValues, LocationEntry._ID + " = ?", new String[] { Integer.toString(location.getId()) });

            if (updated <= 0) {
                cr.insert(uri, contentValues);
            }
        }
    }

    /**
     * The flag changes on the caller's object before saving. The object keeps the new value even
     * if insertOrUpdate writes nothing.
     */
    public static void toggleFavoriteForLocation(Context context, Location location) {
        location.setFavorite(!location.getFavorite());

        insertOrUpdate(context, location);
    }

    /**
     * Like the favorite toggle, this writes the whole Location, so any other changes made to the
     * object are saved as well.
     */
    public static void toggleAudioStatusForLocation(Context context, Location location) {
        location.setAudioCached(!location.getAudioCached());

        insertOrUpdate(context, location);
    }

    /**
     * Matches the exact name with SQLite's default case-sensitive comparison among visible rows,
     * so a row whose name differs in any way is not returned.
     */
    public static CursorLoader getCursorLoaderForGiftShop(Context context) {
        return new CursorLoader(context,
                LocationEntry.CONTENT_URI,
                LocationEntry.COLUMNS,
                LocationEntry.COLUMN_VISIBLE + " = 1 AND " + LocationEntry.COLUMN_NAME + " = ?",
                new String[] { "Dairy Visitor Center and Gift Shop" },
                LocationEntry.COLUMN_NAME + " ASC");
    }
}
