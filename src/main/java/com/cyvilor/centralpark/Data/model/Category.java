package com.cyvilor.centralpark.Data.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvilor.centralpark.Models.FilterElement;

import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** Category is a general POJO used to represent the data used for filtering for the Categories page
 *
 */
@Root(name = "filter")
public class Category {
    /**
     * Elements without required = false must be present or Simple XML rejects the document;
     * left_icon is the only optional one.
     */
    @Element(name = "is_enabled")
    private Boolean enabled;
    @Element(name = "filterID")
    private int id;
    @Element(name = "name")
    private String name;
    @Element(name = "map_pin_icon")
    private String mapPinIcon;
    @Element(name = "left_icon", required = false)
    private String leftIcon;
    @Element(name = "filter_small_icon")
    private String dotIcon;
    private static final String ellipsis = "...";

    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        // Returns the display form, not the raw XML value. It is also the preference key for the
        // enabled flag and the sort key in CategoryList, so changing the formatting changes both.
        return formatNameString(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMapPinIcon() {
        // Already-prefixed names are returned untouched, so the prefix and formatting are never
        // applied twice.
        if(mapPinIcon == null || mapPinIcon.startsWith("map_")) {
            return mapPinIcon;
        }
        return "map_" + formatIconString(mapPinIcon);
    }


    public void setMapPinIcon(String mapPinIcon) {
        this.mapPinIcon = mapPinIcon;
    }

    public String getLeftIcon() {
        return leftIcon;
    }

    public void setLeftIcon(String leftIcon) {
        this.leftIcon = leftIcon;
    }

    public String getDotIcon() {
        return dotIcon;
    }

    public void setDotIcon(String dotIcon) {
        this.dotIcon = dotIcon;
    }

    //region String Formatting Utilities
    /** Formats an icon file name into a lower case drawable resource name
     *
     * @param oldString String with ".png" removed, "-" replaced by underscores and "&" removed
     * @return new string with amendments
     */
    private String formatIconString(String oldString) {
        // Example: "Food-&-Drink.png" becomes "food__drink"; getMapPinIcon then adds "map_".
        return oldString.replaceAll("(.png$)", "").replaceAll("-", "_").replaceAll("&", "").toLowerCase(Locale.getDefault()) ;
    }

    /** Formats a string to titlecase for Java
     *
     * @param oldString String to format into title case with all "-" replaced to be spaces
     * @return new string with amendments
     */
    private String formatNameString(String oldString) {
        // Bail if there isn't a string to format
        if (oldString == null) return null;

        // Names already formatted (ending in an ellipsis, or holding the " & " of an "and") are
        // left as they are, so a display name read back from the database keeps its form
        if(!oldString.endsWith(ellipsis) && !oldString.contains(" & ")) {
            String formattedStringName = oldString.replaceAll("-", " ");
            // Title case comes first because the " And " match is case-sensitive. Example:
            // "food-and-drink" becomes "Food & Drink".
            formattedStringName = titleCase(formattedStringName).replaceAll(" And ", " & ");
            // Runs after the "&" swap so that names with " & " are recognised and keep their plain
            // spaces.
            formattedStringName = addCommasIfApplicable(formattedStringName);
            // Truncation is last so the ellipsis counts toward the 20-character limit.
            formattedStringName = truncateAndAddEllipsis(formattedStringName);

            return formattedStringName;
        }

        return oldString;
    }

    private String titleCase(String oldString) {
        // Split the string up then set the first letter to be upper-case and rest to be lower-case
        String[] split = oldString.split("\\W+");
        String titleCaseString = "";
        for(String s : split) {
            titleCaseString += s.substring(0, 1).toUpperCase(Locale.getDefault()) +
                    s.substring(1).toLowerCase(Locale.getDefault()) + " ";
        }

        // Return the new string
        return titleCaseString.trim();
    }

    private String addCommasIfApplicable(String oldString) {
        // Single words and names containing any of these are left without commas
        String[] ignoreNamesThatContainWords = {" & ", "Photo Ops"};
        boolean performReplacements = true;
        if(!oldString.contains(" ")) {
            performReplacements = false;
        } else {
            for(String s : ignoreNamesThatContainWords) {
                if (oldString.contains(s)) performReplacements = false;
            }
        }

        if(performReplacements) {
            // Every space gets a comma. Example: "Restrooms Water" becomes "Restrooms, Water".
            return oldString.replace(" ", ", ");
        }

        return oldString;
    }

    private String truncateAndAddEllipsis(String oldString) {
        // 20 - 3 = 17 characters are kept, so a truncated name is exactly 20 long.
        int maxLengthWhenTruncated = 20 - ellipsis.length();
        if(oldString.length() > 20) {
            oldString = oldString.substring(0, maxLengthWhenTruncated);
            return oldString + ellipsis;
        }
        return oldString;
    }
    //endregion

    // region Utility methods
    /** Converts a category POJO into a filter item for display
     *
     * @return FilterElement that represents this filter category
     */
    public FilterElement getFilterElement(SharedPreferences preferences, Context context) {
        // Categories without a left icon have no filter entry, and callers get null.
        if(leftIcon == null) return null;

        // A missing preference means the filter is off.
        boolean isEnabled = preferences.getBoolean(getName(), false);
        // getIdentifier returns 0 when no drawable has that name.
        int mapIconId = context.getResources().getIdentifier(getMapPinIcon(), "drawable", context.getPackageName());
        int leftIconId = context.getResources().getIdentifier(leftIcon, "drawable", context.getPackageName());
        return new FilterElement(leftIconId, -1, getName(), isEnabled, id, mapIconId);
    }
    //endregion
}
