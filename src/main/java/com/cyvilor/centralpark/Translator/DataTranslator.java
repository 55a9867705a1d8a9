/*
 * Contract for turning one model type into ContentValues and reading it back from a Cursor row.
 */
package com.cyvilor.centralpark.Translator;

import android.content.ContentValues;
import android.database.Cursor;

public interface DataTranslator<T> {

    ContentValues toContentValues (T t);

    T fromCursor (Cursor cursor);
}
