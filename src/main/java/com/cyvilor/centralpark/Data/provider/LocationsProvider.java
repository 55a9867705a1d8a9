/*
 * Exposes the whole LOCATIONS table for reading and writing, delegating each call to the database
 * from the application's helper. The caller's selection drives query, update and delete. insert
 * turns the new row id into an item URI through LocationContract, or throws when the row is not
 * created.
 */
package com.cyvilor.centralpark.Data.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cyvilor.centralpark.CPCApplication;
import com.cyvilor.centralpark.Data.contract.LocationContract;

/**
 * Provides access to the LOCATIONS table.
 */
public class LocationsProvider extends TableProvider {

    public LocationsProvider(CPCApplication context) {
        super(context);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder) {
            // No group-by or having clause is passed, so each matching row comes back as is.
            return getDbOpenHelper().getReadableDatabase().query("LOCATIONS", projection,
                    selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getPath() {
        return "locations";
    }

    @Override
    public String getAuthority() {
        return "com.cyvilor.centralpark";
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/com.cyvilor.centralpark/locations";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = getDbOpenHelper().getWritableDatabase();
        long _id = db.insert("LOCATIONS", null, values);
        // insert signals failure with -1, so any id that is not above zero raises SQLException.
        if ( _id > 0 )
            return LocationContract.LocationEntry.buildLocationUri(_id);
        else
            throw new SQLException("Failed to insert new row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = getDbOpenHelper().getWritableDatabase();
        // Passing a null selection removes all rows, yet the returned count is 0 in that case.
        return db.delete("LOCATIONS", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = getDbOpenHelper().getWritableDatabase();
        // CONFLICT_IGNORE skips rows that would break a constraint and updates the rest. The
        // result counts only rows changed.
        return db.updateWithOnConflict("LOCATIONS", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
    }

}
