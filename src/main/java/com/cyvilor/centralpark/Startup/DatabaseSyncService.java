/*
 * Refreshes the local location and category tables from the API when the cached copy has expired,
 * then announces completion with an ACTION_SYNC broadcast. onHandleIntent either starts both
 * fetches or, with fresh data, marks both done at once. Each response's onSuccess stores its
 * results and stamps the update time in the CPStorage preferences, and each onComplete sets its
 * flag and tries to broadcast. The two completion flags are the shared state that makes the
 * broadcast wait for both requests.
 */
package com.cyvilor.centralpark.Startup;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyvilor.centralpark.Api.Client;
import com.cyvilor.centralpark.Api.Response;
import com.cyvilor.centralpark.CPCApplication;
import com.cyvilor.centralpark.Data.contract.CategoryContract;
import com.cyvilor.centralpark.Data.contract.LocationContract;
import com.cyvilor.centralpark.Data.model.Category;
import com.cyvilor.centralpark.Data.model.CategoryList;
import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.R;

import java.util.List;

public class DatabaseSyncService extends IntentService {

    public static final String ACTION_SYNC = "com.cyvilor.centralpark.SYNC";
    public static final String CACHE_UPDATE_TIME_SETTING = "Last Update Time";

    /**
     * Cache lifetime in milliseconds, read from an integer resource on each check.
     */
    private static final int apiCacheMillisecondsResId = R.integer.api_cache_milliseconds;

    private Client apiClient;
    private CPCApplication context;

    private boolean locationsComplete;
    private boolean categoriesComplete;

    private SharedPreferences settings;

    public DatabaseSyncService() {
        super("BackgroundSyncService");
    }

    public void onCreate() {
        super.onCreate();
        context = (CPCApplication) getApplication();
        apiClient = context.getApiClient();
        // The last update time lives in this file.
        settings = getSharedPreferences("CPStorage", Context.MODE_PRIVATE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both flags are reset before either request starts so a broadcast waits for this round's
        // two completions.
        if (dataShouldBeUpdated()) {
            locationsComplete = false;
            categoriesComplete = false;
            apiClient.getLocations(locationsResponse());
            apiClient.getCategories(categoriesResponse());
        } else {
            locationsComplete = true;
            categoriesComplete = true;
            // With fresh data no request runs, so the broadcast is sent straight away to let
            // listeners proceed.
            broadcastIntentOnComplete();
        }
    }

    private boolean dataShouldBeUpdated() {
        // A missing key reads as 0, which counts as never updated. Example: last update at 1,000
        // ms, now 5,000 ms, lifetime 3,000 ms gives 4,000 > 3,000, so data is refetched.
        long lastTimeUpdated = settings.getLong(CACHE_UPDATE_TIME_SETTING, 0);
        boolean neverUpdated = lastTimeUpdated <= 0;
        boolean timeExpired = System.currentTimeMillis() - lastTimeUpdated > getResources().getInteger(apiCacheMillisecondsResId);

        return neverUpdated || timeExpired;
    }

    private Response<Location> locationsResponse() {
        return new Response<Location>() {
            @Override
            public void onSuccess(List<Location> results) {
                saveLocations(results);
                // Either successful fetch alone resets the cache clock for both tables.
                saveLastTimeUpdated();
            }

            @Override
            public void onComplete() {
                locationsComplete = true;
                broadcastIntentOnComplete();
            }
        };
    }

    private Response<Category> categoriesResponse() {
        return new Response<Category>() {
            @Override
            public void onSuccess(List<Category> results) {
                saveCategories(results);
                saveLastTimeUpdated();
            }

            @Override
            public void onComplete() {
                categoriesComplete = true;
                broadcastIntentOnComplete();
            }
        };
    }

    private void saveLastTimeUpdated() {
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(CACHE_UPDATE_TIME_SETTING, System.currentTimeMillis());
        editor.apply();
    }

    private boolean readyToBroadcastIntent() {
        return locationsComplete && categoriesComplete;
    }

    private void broadcastIntentOnComplete() {
        // Only the second of the two onComplete calls passes this check and sends the broadcast.
        if (readyToBroadcastIntent()) {
            Intent intentUpdate = new Intent();
            intentUpdate.setAction(ACTION_SYNC);
            intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
            sendBroadcast(intentUpdate);
        }
    }

    private void saveLocations(List<Location> locations) {
        if (locations != null) {
            for (Location location : locations) {
                LocationContract.insertOrUpdate(getApplicationContext(), location);
            }
        }
    }

    private void saveCategories(List<Category> categories) {
        if (categories != null) {
            for (Category category : categories) {
                CategoryContract.insertOrUpdate(context, category);
            }

            CategoryList categoryList = new CategoryList();
            categoryList.setList(categories);
            // Also hands the fresh category set to the application for its dynamic filters.
            context.setDynamicFilters(categoryList);
        }
    }
}
