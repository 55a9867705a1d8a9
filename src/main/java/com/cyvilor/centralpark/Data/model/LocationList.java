/*
 * Keeps locations read from XML by Simple, plus a map from filter key to location sublists that
 * add fills as each item arrives. A location goes into the main list, into one list per menu flag
 * it carries, and into the list for its own category value. The filter methods read from that map
 * and the name search scans the main list. Menu constants and category values share one map.
 */
package com.cyvilor.centralpark.Data.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A list of location data objects, indexed by menu filter and category.
 */
@Root(name = "list", strict = false)
public class LocationList implements XmlList<Location> {
    @ElementList(inline = true)
    private List<Location> list;
    private Map<Integer, List<Location>> filteredLists;
    public final static int MENU_FILTER_THRESHOLD = 11, FAVORITES_MENU_FILTER = 12,
            AUDIO_MENU_FILTER = 13, PHOTO_OPS_MENU_FILTER = 14, RESTROOMS_MENU_FILTER = 15;

    public LocationList() {
        list = new ArrayList<Location>();
        filteredLists = new HashMap<>();
    }

    @Override
    public List<Location> getList() {
        return list;
    }

    @Override
    public void setList(List<Location> list) {
        this.list = list;
    }

    /**
     * Null items are skipped, and there is no duplicate check, so the same location added twice
     * shows up twice in every list. For example, a favorite with a restroom and filter 3 lands in
     * the main list and in lists 12, 15 and 3.
     */
    public void add(Location item) {
        if (item != null) {
            list.add(item);
            addToMenuFilters(item);
            addToCategoryFilters(item);
        }
    }

    private void addToMenuFilters(Location item){
        if (item.getFavorite()){
            addToMenuOrCategory(FAVORITES_MENU_FILTER, item);
        }
        if (item.isPhotoOp()){
            addToMenuOrCategory(PHOTO_OPS_MENU_FILTER, item);
        }
        if (item.getAudioURL() != null){
            addToMenuOrCategory(AUDIO_MENU_FILTER, item);
        }
        if (item.hasRestroom()){
            addToMenuOrCategory(RESTROOMS_MENU_FILTER, item);
        }
    }

    private void addToCategoryFilters(Location item){
        addToMenuOrCategory(item.getFilter(), item);
    }

    private void addToMenuOrCategory(int drawerPosition, Location item){
        if (filteredLists.get(drawerPosition) == null){
            filteredLists.put(drawerPosition, new ArrayList<Location>());
        }

        filteredLists.get(drawerPosition).add(item);
    }

    public void clear() {
        list.clear();
        filteredLists.clear();
    }

    /**
     * A known key returns the live internal list, so changes made to it show in later calls; an
     * unknown key returns a new empty list.
     */
    public List<Location> filterByMenuOrCategory(int drawerPosition) {
        return !filteredLists.containsKey(drawerPosition)?
                new ArrayList<Location>() : filteredLists.get(drawerPosition);
    }

    /**
     * The match is a case-insensitive substring test using US-locale lowercasing. An empty search
     * string matches every location, and a null search string or a null name throws.
     */
    public List<Location> filterByNameLike(String searchString) {
        List<Location> filtered = new ArrayList<>();

        for (Location loc : list){
            if (loc.getName().toLowerCase(Locale.US).contains(searchString.toLowerCase(Locale.US)))
                filtered.add(loc);
        }

        return filtered;
    }

}
