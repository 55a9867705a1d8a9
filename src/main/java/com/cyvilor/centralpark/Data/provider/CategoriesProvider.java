/*
 * Serves the CATEGORIES table as a collection, sending queries, inserts, updates and deletes
 * straight to the database through the application's shared helper. Inserts return a per-row URI
 * built by CategoryContract. The table name is fixed, and the incoming URI appears only in the
 * insert error message.
 */
package com.cyvilor.centralpark.Data.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cyvilor.centralpark.CPCApplication;
import com.cyvilor.centralpark.Data.contract.CategoryContract;

/**
 * Provides access to the CATEGORIES table.
 */
public class CategoriesProvider extends TableProvider {

    public CategoriesProvider(CPCApplication application) {
        super(application);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // No grouping or having clauses are applied, so filtering and sorting come only from the
        // caller.
        return getDbOpenHelper().getReadableDatabase()
                .query("CATEGORIES", projection, selection, selectionArgs,
                    null, null, sortOrder);
    }

    @Override
    public String getPath() {
        return "categories";
    }

    @Override
    public String getAuthority() {
        return "com.cyvilor.centralpark";
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/com.cyvilor.centralpark/categories";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = getDbOpenHelper().getWritableDatabase();
        long _id = db.insert("CATEGORIES", null, values);
        // SQLiteDatabase.insert returns -1 on failure, so any id not above zero raises
        // SQLException instead of returning a bad URI.
        if (_id > 0)
            return CategoryContract.CategoryEntry.buildCategoryUri(_id);
        else
            throw new SQLException("Failed to insert new row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = getDbOpenHelper().getWritableDatabase();
        return db.delete("CATEGORIES", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = getDbOpenHelper().getWritableDatabase();
        // With CONFLICT_IGNORE, a row that breaks a constraint is left unchanged and the update
        // goes on. The returned count covers only rows actually changed.
        return db.updateWithOnConflict("CATEGORIES", values, selection,
                selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
    }

}
