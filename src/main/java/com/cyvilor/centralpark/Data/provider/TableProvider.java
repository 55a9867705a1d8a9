/*
 * Base for the table providers: each subclass names its path and authority, and gets the database
 * helper lazily from the application passed in at construction.
 */
package com.cyvilor.centralpark.Data.provider;

import android.content.ContentProvider;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvilor.centralpark.CPCApplication;

/**
 * Contains common elements of all functional ContentProviders.
 */
public abstract class TableProvider extends ContentProvider {

    protected SQLiteOpenHelper dbOpenHelper;
    protected CPCApplication application;

    public TableProvider(CPCApplication application){
        this.application = application;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    public abstract String getPath();

    public abstract String getAuthority();

    protected SQLiteOpenHelper getDbOpenHelper(){
        // The helper is fetched on first use and then cached, so the application must have it
        // ready by the first query or write, since onCreate does no setup.
        if (dbOpenHelper == null){
            dbOpenHelper = application.getDbHelper();
        }

        return dbOpenHelper;
    }
}
