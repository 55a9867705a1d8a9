/*
 * Dispatches each content call to one of the table providers by matching the uri against the
 * authority and path each of them reports. The providers are built in onCreate from the
 * application, and the match code of each is its index in the list. Queries register their uri for
 * change notifications, and writes that change rows notify that uri.
 */
package com.cyvilor.centralpark.Data.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.cyvilor.centralpark.CPCApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The provider registered in the manifest. The table providers need the application, so they
 * cannot be registered themselves; this one builds them and hands each call to the one whose
 * authority and path match the uri. Cursors watch their uri and writes notify it, so cursor
 * loaders refresh.
 */
public class CPCContentProvider extends ContentProvider {

    /**
     * Uris that match nothing give NO_MATCH, which getProvider turns into an exception.
     */
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final List<TableProvider> tableProviders = new ArrayList<>();

    @Override
    public boolean onCreate() {
        CPCApplication application = (CPCApplication) getContext().getApplicationContext();

        // The order here fixes the match codes: each provider's code is its index, so a provider
        // added in the middle shifts the codes of those after it.
        tableProviders.add(new LocationsProvider(application));
        tableProviders.add(new LocationProvider(application));
        tableProviders.add(new CategoriesProvider(application));
        tableProviders.add(new CategoryProvider(application));
        tableProviders.add(new EventsProvider(application));
        tableProviders.add(new EventProvider(application));

        for (int i = 0; i < tableProviders.size(); i++) {
            TableProvider provider = tableProviders.get(i);
            uriMatcher.addURI(provider.getAuthority(), provider.getPath(), i);
        }
        return true;
    }

    private TableProvider getProvider(Uri uri) {
        int match = uriMatcher.match(uri);
        // An unknown uri fails every operation, getType included.
        if (match == UriMatcher.NO_MATCH) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return tableProviders.get(match);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = getProvider(uri).query(uri, projection, selection, selectionArgs, sortOrder);
        // An observer of this uri, such as a cursor loader, is told when a write to it calls
        // notifyChange.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return getProvider(uri).getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri inserted = getProvider(uri).insert(uri, values);
        // Unlike delete and update, insert always notifies, whatever the table provider returned.
        getContext().getContentResolver().notifyChange(uri, null);
        return inserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = getProvider(uri).delete(uri, selection, selectionArgs);
        // Zero changed rows sends no notification, so loaders do not re-query for nothing.
        if (deleted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updated = getProvider(uri).update(uri, values, selection, selectionArgs);
        if (updated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return updated;
    }
}
