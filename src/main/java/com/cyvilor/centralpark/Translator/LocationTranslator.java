/*
 * Maps a Location to ContentValues and back from a Cursor row read by position. toContentValues
 * returns null unless name, latitude and longitude are all present, so callers must handle a null
 * result. When the row is valid, those three are always written and every other field only when
 * non-null, with booleans stored as 1 or 0. fromCursor reads seventeen columns by index, so the
 * query must list them in exactly that order.
 */
package com.cyvilor.centralpark.Translator;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvilor.centralpark.Data.model.Location;

public class LocationTranslator implements DataTranslator<Location> {

    /**
     * Name, latitude and longitude are the minimum for a row; if any one is missing,
     * toContentValues returns null.
     */
    private boolean isValid(Location location) {
        return (location.getName() != null && location.getLatitude() != null && location.getLongitude() != null);
    }

    @Override
    public Location fromCursor(Cursor cursor) {
        Location location = new Location();

        // Column indexes 0 to 16 must match the query's column order; any stored value other than
        // 1 reads as false.
        location.setPhotoOp(cursor.getInt(0) == 1);
        location.setFavorite(cursor.getInt(1) == 1);
        location.setLatitude(cursor.getDouble(2));
        location.setLongitude(cursor.getDouble(3));
        location.setDescription(cursor.getString(4));
        location.setLargeImage(cursor.getString(5));
        location.setAudioURL(cursor.getString(6));
        location.setAudioCelebrity(cursor.getString(7));
        location.setWebURL(cursor.getString(8));

        // Column 9 holds the row id, which toContentValues writes as "_id" only when it is not 0.
        location.setId(cursor.getInt(9));
        location.setName(cursor.getString(10));
        location.setThumbnail(cursor.getString(11));
        location.setFilter(cursor.getInt(12));
        location.setVisible(cursor.getInt(13) == 1);
        location.setMapPriority(cursor.getInt(14) == 1);
        location.setAudioCached(cursor.getInt(15) == 1);

        location.setRestroom(cursor.getInt(16) == 1);


        return location;
    }

    @Override
    public ContentValues toContentValues(Location location) {

        // cv stays null when the location fails isValid, and that null is what callers get back.
        ContentValues cv = null;
        if (isValid(location)) {
            cv = new ContentValues();

            // Name and description are trimmed, so the stored text can differ from the model, e.g.
            // "  Lake  " is stored as "Lake".
            cv.put("ZNAME", location.getName().trim());
            cv.put("ZLATITUDE", location.getLatitude());
            cv.put("ZLONGITUDE", location.getLongitude());

            // An id of 0 means none has been assigned yet, so "_id" is left out.
            if (location.getId() != 0) {
                cv.put("_id", location.getId());
            }

            if (location.isVisible() != null) {
                cv.put("ZIS_VISIBLE", location.isVisible() ? 1 : 0);
            }

            if (location.getAudioURL() != null) {
                cv.put("AudioURL", location.getAudioURL());
            }

            if (location.getLargeImage() != null) {
                cv.put("ZLARGEIMAGE", location.getLargeImage());
            }

            if (location.getAudioCelebrity() != null) {
                cv.put("Audio_Celebrity", location.getAudioCelebrity());
            }

            if (location.getThumbnail() != null) {
                cv.put("ZTHUMBNAIL", location.getThumbnail());
            }

            if (location.getWebURL() != null) {
                cv.put("WebURL", location.getWebURL());
            }

            if (location.isMapPriority() != null) {
                cv.put("isMapPriority", location.isMapPriority() ? 1 : 0);
            }

            if (location.isPhotoOp() != null) {
                cv.put("isPhotoOp", location.isPhotoOp() ? 1 : 0);
            }

            if (location.getDescription() != null) {
                cv.put("ZDESC_TEXT", location.getDescription().trim());
            }

            if (location.getFilter() != null) {
                cv.put("ZFILTERFORLOCATION", location.getFilter());
            }

            if (location.getFavorite() != null) {
                cv.put("isFavorite", location.getFavorite() ? 1 : 0);
            }

            if (location.getAudioCached() != null) {
                cv.put("Audio_Cached", location.getAudioCached() ? 1 : 0);
            }

            if (location.hasRestroom() != null) {
                cv.put("hasRestroom", location.hasRestroom() ? 1 : 0);
            }

        }

        return cv;
    }
}
