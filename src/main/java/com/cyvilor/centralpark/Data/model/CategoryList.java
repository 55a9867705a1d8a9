package com.cyvilor.centralpark.Data.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false lets unknown elements in the document be skipped.
 */
@Root(name = "filters", strict = false)
public class CategoryList implements XmlList<Category> {
    @ElementList(inline = true)
    private List<Category> list;

    @Override
    public List<Category> getList() {
        return list;
    }

    @Override
    public void setList(List<Category> list) {
        // Sorts the given list in place by display name, so the order indexes in
        // getFilterIdForOrderIndex follow alphabetical display order.
        Collections.sort(list, new Comparator<Category>() {
            @Override
            public int compare(Category category1, Category category2) {
                return category1.getName().compareTo(category2.getName());
            }
        });
        this.list = list;
    }

    /**
     * Creates the list if needed; add() relies on it being non-null.
     */
    public void clear() {
        if(list == null) {
            list = new ArrayList<>();
        }

        list.clear();
    }

    public void add(Category category) {
        list.add(category);
    }

    // This is a helper method used for determining which filter was selected
    // Only enabled categories with a left icon are counted; returns 0 if none is at that index
    public int getFilterIdForOrderIndex(int index) {
        int orderIndex = 0;
        for(Category category : list) {
            if(category.isEnabled() && category.getLeftIcon() != null) {
                if(index == orderIndex) return category.getId();
                ++orderIndex;
            }

        }
        return 0; // No index was found
    }

    // Return the map pin icon name for the location's category
    public String getIconNameForLocationCategory(Location location) {
        String name = "map_information";
        // getFilter() is unboxed to int here, so the location must have a filter id.
        Category category = getCategoryForFilterId(location.getFilter());

        if(category != null) {
            name = category.getMapPinIcon();
        }

        // isPhotoOp() is unboxed, so it must be set. The suffix also applies to the fallback,
        // giving "map_information_photo".
        if(location.isPhotoOp()) name += "_photo";
        return name;
    }

    public String getMapDotNameForLocationCategory(Location location) {
        String name = "mapdot_blue";
        Category category = getCategoryForFilterId(location.getFilter());

        if(category != null) {
            name = category.getDotIcon();
        }

        return name;
    }

    // Get a particular category by it's filter id number out of this set
    public Category getCategoryForFilterId(int filterId) {
        // Iterate the filter list and find the filter that has the filter id
        for(Category filter : list) {
            // With duplicate ids, the first one in list order wins.
            if(filter.getId() == filterId) return filter;
        }

        // No filter with that id was found
        return null;
    }
}
