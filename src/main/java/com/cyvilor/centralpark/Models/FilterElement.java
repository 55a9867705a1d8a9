/*
 * Holds one filter option: its two image resource ids, map icon id, title, checked state and
 * database values, all set through the constructor except the alternate value, with setters only
 * for title, checked state and alternate value.
 */
package com.cyvilor.centralpark.Models;

public class FilterElement {
    private int imageId;
    private int imageId_white;
    private int mapIconId;
    private String title;
    /**
     * A Boolean object rather than a primitive, so getChecked returns null if null was passed in.
     */
    private Boolean checked;
    private int databaseValue;
    /**
     * Not set by the constructor, so it stays 0 until setAlternateDatabaseValue is called.
     */
    private int alternateDatabaseValue;

    public FilterElement(int imageId, int imageId_white, String title, Boolean checked, int category, int mapIconId) {
        this.imageId = imageId;
        this.imageId_white = imageId_white;
        this.title = title;
        this.checked = checked;
        this.databaseValue = category;
        this.mapIconId = mapIconId;
    }

    public int getImageId() {
        return imageId;
    }

    public int getImageId_white() {
        return imageId_white;
    }

    public String getTitle() {
        return title;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }


    public int getDatabaseValue() {
        return databaseValue;
    }

    public int getMapIconId() {
        return mapIconId;
    }

    public int getAlternateDatabaseValue() {
        return alternateDatabaseValue;
    }

    public void setAlternateDatabaseValue(int alternateDatabaseValue) {
        this.alternateDatabaseValue = alternateDatabaseValue;
    }
}
