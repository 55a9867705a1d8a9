/*
 * Reads single rows of the Events table by the id taken from the URI's last segment. Inserts,
 * updates and deletes all throw, so changes must go through EventsProvider.
 */
package com.cyvilor.centralpark.Data.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cyvilor.centralpark.CPCApplication;

/**
 * Querying events by _id.
 */
public class EventProvider extends TableProvider {

    public EventProvider(CPCApplication application) {
        super(application);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // A URI ending in a non-numeric segment makes parseId throw. The selection and arguments
        // passed in are never used; only this id filters the rows.
        long _id = ContentUris.parseId(uri);

        return getDbOpenHelper().getReadableDatabase().query(
                "Events", projection,
                "_id = '" + String.valueOf(_id) + "'",
                null, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/com.cyvilor.centralpark/events";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw wrongProviderException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw wrongProviderException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw wrongProviderException();
    }

    /**
     * Each call creates a fresh exception so that the stack trace points at the rejected
     * operation.
     */
    private UnsupportedOperationException wrongProviderException() {
        return new UnsupportedOperationException("Use the EventsProvider update method instead.");
    }

    @Override
    public String getPath() {
        // Extends the events collection path with one id segment.
        return "events/#";
    }

    @Override
    public String getAuthority() {
        return "com.cyvilor.centralpark";
    }
}
