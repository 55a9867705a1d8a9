/*
 * Defines the categories table and its content URIs, and wraps the content-resolver calls for it.
 * The schema strings create and drop the table. The cursor loader returns only enabled categories,
 * sorted by name. insertOrUpdate converts a Category to ContentValues with a shared translator and
 * upserts it by id: it tries an update first and inserts only when no row matched.
 */
package com.cyvilor.centralpark.Data.contract;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import com.cyvilor.centralpark.Data.model.Category;
import com.cyvilor.centralpark.Translator.CategoryTranslator;
import com.cyvilor.centralpark.Translator.DataTranslator;

public class CategoryContract extends Contract {

    private static final DataTranslator<Category> translator = new CategoryTranslator();

    public static final String PATH = "categories";

    public static String getCreateSql() {
        // _ID is INTEGER PRIMARY KEY, so SQLite uses it as the rowid. The enabled column is an
        // integer flag, and getCursorLoader keeps only rows where it equals 1.
        return "CREATE TABLE IF NOT EXISTS " + CategoryEntry.TABLE_NAME + " (" +
                CategoryEntry._ID + " INTEGER PRIMARY KEY, " +
                CategoryEntry.COLUMN_ENABLED + " INTEGER NOT NULL, " +
                CategoryEntry.COLUMN_NAME + " TEXT NOT NULL, " +
                CategoryEntry.COLUMN_MAP_PIN_ICON + " TEXT NOT NULL, " +
                CategoryEntry.COLUMN_LEFT_ICON + " TEXT, " +
                CategoryEntry.COLUMN_DOT_ICON + " TEXT" +
                " );";
    }

    public static String getDeleteSql() {
        return "DROP TABLE IF EXISTS " + CategoryEntry.TABLE_NAME + ";";
    }

    public static final class CategoryEntry implements BaseColumns {
        public static final String TABLE_NAME = "CATEGORIES";

        public static final String COLUMN_ENABLED = "enabled";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_MAP_PIN_ICON = "mapPinIcon";
        public static final String COLUMN_LEFT_ICON = "leftIcon";
        public static final String COLUMN_DOT_ICON = "dotIcon";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

        /**
         * For example, "vnd.android.cursor.dir/com.cyvilor.centralpark/categories".
         */
        public static final String CONTENT_TYPE =
                CONTENT_TYPE_LIST + Contract.CONTENT_AUTHORITY + "/" + PATH;
        public static final String CONTENT_ITEM_TYPE =
                CONTENT_TYPE_ITEM + Contract.CONTENT_AUTHORITY + "/" + PATH;

        /**
         * The id is qualified with the table name so it stays unambiguous if the query involves
         * more than one table.
         */
        public static final String[] COLUMNS = { TABLE_NAME + "." + _ID, COLUMN_ENABLED, COLUMN_NAME, COLUMN_MAP_PIN_ICON, COLUMN_LEFT_ICON, COLUMN_DOT_ICON };

        /**
         * Appends the id as the last path segment, so id 7 gives ".../categories/7".
         */
        public static Uri buildCategoryUri(long id) {
            return  ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static CursorLoader getCursorLoader(Context context) {
        return new CursorLoader(context,
                CategoryEntry.CONTENT_URI,
                CategoryEntry.COLUMNS,
                CategoryEntry.COLUMN_ENABLED + " = 1 ",
                null,
                CategoryEntry.COLUMN_NAME + " ASC");
    }

    public static void insertOrUpdate(Context context, Category category) {
        ContentResolver cr = context.getContentResolver();

        Uri uri = CategoryEntry.CONTENT_URI;

        ContentValues contentValues = translator.toContentValues(category);

        // The id is bound as a selection argument, so id 7 binds "7". When the update changes no
        // rows (returns 0), the same values are inserted as a new row.
        int updated = cr.update(uri, contentValues, CategoryEntry._ID + " = ?", new String[] { Integer.toString(category.getId()) });

        if (updated <= 0) {
            cr.insert(uri, contentValues);
        }
    }
}
