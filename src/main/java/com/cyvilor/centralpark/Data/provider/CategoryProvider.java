/*
 * Serves single CATEGORIES rows, looked up by the numeric id at the end of the URI. It only allows
 * reads: every write method throws and points callers to CategoriesProvider.
 */
package com.cyvilor.centralpark.Data.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cyvilor.centralpark.CPCApplication;

/**
 * Provides access to the CATEGORIES table by _id.
 */
public class CategoryProvider extends TableProvider {

    public CategoryProvider(CPCApplication application) {
        super(application);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // parseId reads the last path segment, and a non-numeric segment throws
        // NumberFormatException. The caller's selection and arguments are ignored in favour of
        // this id.
        long _id = ContentUris.parseId(uri);

        return getDbOpenHelper().getReadableDatabase().query(
                "CATEGORIES", projection,
                "_id = '" + String.valueOf(_id) + "'",
                null, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/com.cyvilor.centralpark/categories";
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
     * A new exception is built for each call, so each throw carries its own stack trace.
     */
    private UnsupportedOperationException wrongProviderException() {
        return new UnsupportedOperationException("Use the CategoriesProvider update method instead.");
    }

    @Override
    public String getPath() {
        // This is the collection path plus one id segment.
        return "categories/#";
    }

    @Override
    public String getAuthority() {
        return "com.cyvilor.centralpark";
    }
}
