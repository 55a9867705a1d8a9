package com.cyvilor.centralpark.Models;

import com.cyvilor.centralpark.Data.model.LocationList;
import com.google.android.gms.maps.model.Marker;

public class SiteMapAssets {

    private Marker marker;
    /**
     * Slot 0 holds a map category 1-11; slots 1-4 mark special categories 12-15 in order; 0 means
     * unassigned.
     */
    private int[] categories = new int[5]; //0 is for map category, 1,2,3,4 are for special filters
    private Boolean priority;
    private Boolean photoOp;

    //Getters and setters for the variable
    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public int[] getCategories() {
        return categories;
    }

    /**
     * The array needs at least 5 entries because removing a special category indexes up to slot 4.
     */
    public void setCategories(int[] categories) {
        this.categories = categories;
    }

    public Boolean getPriority() {
        return priority;
    }

    public void setPriority(Boolean priority) {
        this.priority = priority;
    }

    public Boolean getPhotoOp() {
        return photoOp;
    }

    public void setPhotoOp(Boolean photoOp) {
        this.photoOp = photoOp;
    }


    /**
     * Clears one category and removes the marker only when that category was its last one,
     * returning true just then. Category 0 or less, or above 15, changes nothing. Example:
     * {3,0,13,0,0} with 13 clears slot 2 and returns false; then 3 removes the marker and returns
     * true.
     */
    public boolean removeMarkerFromDisplay(int category)
    {
        boolean markerRemoved = false;
        int [] specialCategories = {LocationList.FAVORITES_MENU_FILTER, LocationList.AUDIO_MENU_FILTER,
                LocationList.PHOTO_OPS_MENU_FILTER, LocationList.RESTROOMS_MENU_FILTER};

        if (category > 0)           //Only want to look to remove marker if there is a category other than [0]
        {
            /** category is equal to between 1 and 11 (standard map layer) **/
            if (category <= LocationList.MENU_FILTER_THRESHOLD) {
                boolean otherCategoryAssignments = false;
                boolean targetCategoryHasAssignment;

                targetCategoryHasAssignment = categories[0] == category;

                // Any nonzero special slot keeps the marker on the map.
                for (int ii = 1; ii < categories.length; ii++)     {   //Checking category slots 1-4 (special layers)
                    if (categories[ii] != 0)
                        otherCategoryAssignments = true;
                }

                // Otherwise slot 0 is cleared only if it held this category.
                if(!otherCategoryAssignments && targetCategoryHasAssignment)
                {//No other category selected, and this marker needs to be removed from the map
                    marker.remove();
                    markerRemoved = true;
                }
                else if (categories[0] == category) //this category needs to be removed from the 0 array spot
                    categories[0] = 0;
            }

            /** Category is greater than 11 (special layer) **/
            else {
                for (int i = 0; i < specialCategories.length; i++) {
                    if(category == specialCategories[i]) {
                        int categoryToCheck = i + 1;        //offset due to the 0 array spot
                        boolean otherCategoryAssignments = false;
                        boolean targetCategoryHasAssignment;

                        targetCategoryHasAssignment = categories[categoryToCheck] != 0;

                        for (int ii = 0; ii < categories.length; ii++) {
                            // Slot 0 counts here too, so a marker with a map category survives
                            // losing its last special one.
                            if (categories[ii] != 0 && ii != categoryToCheck)    //next statement is only checking for actual category assignments, there may be other values in other spots along array
                                otherCategoryAssignments = true;
                        }

                        if (!otherCategoryAssignments && targetCategoryHasAssignment) {//No other category selected, and this marker needs to be removed from the map
                            marker.remove();
                            markerRemoved = true;
                            break;
                        } else
                            categories[categoryToCheck] = 0; //Remove this special category from the categories array
                        break;
                    }
                }
            }
        }
        return markerRemoved;
    }
}
