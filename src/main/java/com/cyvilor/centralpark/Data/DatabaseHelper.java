package com.cyvilor.centralpark.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvilor.centralpark.Data.contract.CategoryContract;
import com.cyvilor.centralpark.Data.contract.EventsContract;
import com.cyvilor.centralpark.Data.contract.LocationContract;

/**
 * Opens the app's database with its three tables. The data all comes from the feeds, so an
 * upgrade drops the tables and the next sync fills them again.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "centralpark.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(LocationContract.getCreateSql());
        db.execSQL(CategoryContract.getCreateSql());
        db.execSQL(EventsContract.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(LocationContract.getDeleteSql());
        db.execSQL(CategoryContract.getDeleteSql());
        db.execSQL(EventsContract.getDeleteSql());
        onCreate(db);
    }
}
