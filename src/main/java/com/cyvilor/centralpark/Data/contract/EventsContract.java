/*
 * Defines the events table, its content URIs and its projection, and builds cursor loaders for all
 * events ordered by date and for today's events. Dates are stored as text, so ordering and the
 * range query both compare strings. The range query binds bounds in the base contract's
 * yyyyMMddHHmm form, so it only matches correctly when stored dates use that form too.
 */
package com.cyvilor.centralpark.Data.contract;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import java.util.Calendar;
import java.util.Date;

public class EventsContract extends Contract {

    public static final String PATH = "events";

    public static String getCreateSql() {
        // The date column is TEXT NOT NULL, so sorting by date is string comparison.
        return "CREATE TABLE IF NOT EXISTS " + EventEntry.TABLE_NAME + " (" +
            EventEntry._ID + " INTEGER PRIMARY KEY, " +
            EventEntry.COLUMN_NAME + " TEXT NOT NULL, " +
            EventEntry.COLUMN_DATE + " TEXT NOT NULL, " +
            EventEntry.COLUMN_START_TIME + " TEXT, " +
            EventEntry.COLUMN_END_TIME + " TEXT, " +
            EventEntry.COLUMN_URL + " TEXT NOT NULL, " +
            EventEntry.COLUMN_DESCRIPTION + " TEXT, " +
            EventEntry.COLUMN_LOCATION_TEXT + " TEXT" +
            " );";
    }

    public static String getDeleteSql() {
        return "DROP TABLE IF EXISTS " + EventEntry.TABLE_NAME + ";";
    }

    public static final class EventEntry implements BaseColumns {
        public static final String TABLE_NAME = "Events";

        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_START_TIME = "startTime";
        public static final String COLUMN_END_TIME = "endTime";
        public static final String COLUMN_URL = "url";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_LOCATION_TEXT = "locationText";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

        public static final String CONTENT_TYPE =
                CONTENT_TYPE_LIST + Contract.CONTENT_AUTHORITY + "/" + PATH;
        public static final String CONTENT_ITEM_TYPE =
                CONTENT_TYPE_ITEM + Contract.CONTENT_AUTHORITY + "/" + PATH;

        /**
         * The projection order fixes cursor indices 0 to 7, with the table-qualified id at index
         * 0.
         */
        public static final String[] COLUMNS = {
                TABLE_NAME + "." + _ID,
                COLUMN_NAME,
                COLUMN_DATE,
                COLUMN_START_TIME,
                COLUMN_END_TIME,
                COLUMN_URL,
                COLUMN_DESCRIPTION,
                COLUMN_LOCATION_TEXT };

        /**
         * Appends the id to the events URI, so id 3 gives ".../events/3".
         */
        public static Uri buildEventUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static CursorLoader getCursorLoader(Context context) {
        return new CursorLoader(context,
                EventEntry.CONTENT_URI,
                EventEntry.COLUMNS,
                null,
                null,
                EventEntry.COLUMN_DATE + " ASC");
    }

    /**
     * Builds the bounds from the current time with hour and minute reset. Seconds and milliseconds
     * are left as they are, which does not matter because the format stops at minutes. For
     * example, at 15:42 the query runs BETWEEN "yyyyMMdd0000" and "yyyyMMdd2359" for today, and
     * BETWEEN includes both ends.
     */
    public static CursorLoader getCursorLoaderForTodaysEvents(Activity activity) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);


        Date startTime = c.getTime();

        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);

        Date endTime = c.getTime();

        return new CursorLoader (activity,
                    EventEntry.CONTENT_URI,
                    EventEntry.COLUMNS,
                    EventEntry.COLUMN_DATE + " BETWEEN ? AND ? ",
                    new String[] { dateFormat.format(startTime), dateFormat.format(endTime) },
                    EventEntry.COLUMN_DATE + " ASC");
    }
}
