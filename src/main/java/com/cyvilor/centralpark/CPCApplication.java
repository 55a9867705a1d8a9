/*
 * Sets up the network and image loading when the app starts, then keeps the objects and data the
 * screens share. The category filters and home images are held in memory; screens set them and
 * read them back. getFilterData builds the filter rows from those categories and the on/off
 * choices stored in preferences. The database helper and the analytics trackers are created on
 * first use, under a lock.
 */
package com.cyvilor.centralpark;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.ImageLoader;
import com.cyvilor.centralpark.Api.CentralParkXMLApiClient;
import Cache.ImageCacheManager;
import com.cyvilor.centralpark.Data.DatabaseHelper;
import com.cyvilor.centralpark.Data.model.Category;
import com.cyvilor.centralpark.Data.model.CategoryList;
import com.cyvilor.centralpark.Data.model.ImageContents;
import com.cyvilor.centralpark.Models.FilterElement;
import com.cyvilor.centralpark.Models.RequestManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds what the screens share: the API client, the database helper, the home images, the
 * category filters, the analytics trackers and the image loaders.
 */
public class CPCApplication extends Application {

    /**
     * Keys the trackers map; with one constant there is at most one tracker.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    private CentralParkXMLApiClient apiClient;
    private SQLiteOpenHelper dbHelper;
    /**
     * Both start empty, so readers get an empty collection until a screen sets one.
     */
    private List<ImageContents> homeImages = new ArrayList<>();
    private CategoryList dynamicFilters = new CategoryList();
    private HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: ImageCacheManager.init builds its ImageLoader on
        // RequestManager.getRequestQueue().
        RequestManager.init(this);
        ImageCacheManager.getInstance().init(this);
        // A second, separate image loader library, with its default configuration.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .init(ImageLoaderConfiguration.createDefault(this));

        apiClient = new CentralParkXMLApiClient();
        apiClient.setApplicationContext(this);
        dynamicFilters.clear();
    }

    public CentralParkXMLApiClient getApiClient() {
        return apiClient;
    }

    /**
     * synchronized so that two threads making the first call at the same time still share a single
     * helper.
     */
    public synchronized SQLiteOpenHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this);
        }
        return dbHelper;
    }

    public List<ImageContents> getHomeImages() {
        return homeImages;
    }

    public void setHomeImages(List<ImageContents> homeImages) {
        this.homeImages = homeImages;
    }

    public CategoryList getDynamicFilters() {
        return dynamicFilters;
    }

    public void setDynamicFilters(CategoryList dynamicFilters) {
        this.dynamicFilters = dynamicFilters;
    }

    /**
     * A new list on each call: row 0 is the "all" entry, then one row for each enabled category
     * with a left icon, in the order of CategoryList.getFilterIdForOrderIndex.
     */
    public List<FilterElement> getFilterData() {
        // The "CPStorage" preferences hold each filter's on/off state; the key of the "all" row is
        // the filter_all string, and it is on until stored as false.
        SharedPreferences preferences = getSharedPreferences("CPStorage", Context.MODE_PRIVATE);
        List<FilterElement> filterData = new ArrayList<>();
        // The "all" row is built here rather than from a category, so it is always row 0 even when
        // no categories have loaded.
        filterData.add(new FilterElement(R.drawable.map_information, -1, getString(R.string.filter_all),
                preferences.getBoolean(getString(R.string.filter_all), true), 0, R.drawable.map_information));
        for (Category category : dynamicFilters.getList()) {
            // Disabled categories and categories with no left icon get no row; for example, 5
            // categories with 1 disabled and 1 iconless give 3 rows after "all".
            if (category.isEnabled() && category.getLeftIcon() != null) {
                filterData.add(category.getFilterElement(preferences, this));
            }
        }
        return filterData;
    }

    /**
     * The first call for a name creates a tracker from the ga_tracking_id string; later calls
     * return that same tracker.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id)));
        }
        return trackers.get(trackerId);
    }

    /**
     * Null until onCreate has run ImageCacheManager's init.
     */
    public ImageLoader getImageLoader() {
        return ImageCacheManager.getInstance().getImageLoader();
    }

    public int getWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public int getHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    /**
     * A new DisplayMetrics each call, filled from the default display of the activity's window.
     */
    private DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
