/*
 * Converts a Category to and from database rows. toContentValues writes only the fields that are
 * set, so a partial Category yields a partial insert or update. fromCursor reads six columns by
 * position, so the query must return id, enabled, name, map pin icon, left icon and dot icon in
 * that order.
 */
package com.cyvilor.centralpark.Translator;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvilor.centralpark.Data.model.Category;

public class CategoryTranslator implements DataTranslator<Category> {
    @Override
    public ContentValues toContentValues(Category category) {
        ContentValues values = new ContentValues();

        // An id of 0 counts as unset, so no "_id" key is written.
        if (category.getId() != 0) {
            values.put("_id", category.getId());
        }

        if (category.getName() != null) {
            values.put("name", category.getName());
        }

        if (category.getLeftIcon() != null) {
            values.put("leftIcon", category.getLeftIcon());
        }

        if (category.getMapPinIcon() != null) {
            // The "map_" prefix is stripped before storing, e.g. "map_bench" is stored as "bench";
            // fromCursor does not add it back.
            values.put("mapPinIcon", category.getMapPinIcon().replaceAll("^map_", ""));
        }

        if (category.isEnabled() != null) {
            values.put("enabled", category.isEnabled() ? 1 : 0);
        }

        if (category.getDotIcon() != null) {
            values.put("dotIcon", category.getDotIcon());
        }

        return values;

    }

    @Override
    public Category fromCursor(Cursor cursor) {
        Category category = new Category();
        category.setId(cursor.getInt(0));
        category.setEnabled(cursor.getInt(1) == 1);
        category.setName(cursor.getString(2));
        category.setMapPinIcon(cursor.getString(3));
        category.setLeftIcon(cursor.getString(4));
        category.setDotIcon(cursor.getString(5));
        return category;

    }
}
