package com.cyvilor.centralpark.Events;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.cyvilor.centralpark.Api.Client;
import com.cyvilor.centralpark.Api.Response;
import com.cyvilor.centralpark.CPCApplication;
import com.cyvilor.centralpark.Data.contract.EventsContract;
import com.cyvilor.centralpark.Data.model.Event;
import com.cyvilor.centralpark.R;
import com.cyvilor.centralpark.Translator.DataTranslator;
import com.cyvilor.centralpark.Translator.EventTranslator;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Runs on IntentService's worker thread, one intent at a time. It refreshes events from the API
 * when the cached copy is stale, writes them to the content provider, and broadcasts ACTION_UPDATE
 * with UPDATE_SUCCESSFUL or UPDATE_FAILED in EXTRA_KEY_UPDATE.
 */
public class EventsLoadingService extends IntentService {

    // Intent action
    public static final String ACTION_UPDATE = "com.cyvilor.centralpark.UPDATE";
    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";

    public static final int UPDATE_SUCCESSFUL = 1;
    public static final int UPDATE_FAILED = 2;

    // Last update shared pref
    public static final String CACHE_UPDATE_TIME_SETTING = "Event Timestamp";
    /**
     * This is a resource id, not a duration. It is resolved through getResources().getInteger.
     */
    private static final int apiCacheMillisecondsResId = R.integer.api_short_cache_milliseconds;

    // Class instances
    private Client apiClient;
    private Context context;
    private DataTranslator<Event> translator;

    public EventsLoadingService() {
        super("EventsLoadingService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CPCApplication application = (CPCApplication) getApplicationContext();
        apiClient = application.getApiClient();
        context = application;
        translator = new EventTranslator();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (needToUpdateCachedData()) {
            apiClient.getEvents(eventsResponse());
        } else {
            // A fresh cache still broadcasts success, so listeners always get a completion.
            broadcastIntentOnComplete(UPDATE_SUCCESSFUL);
        }
    }

    /**
     * Returns whether we need to update data from API based on last time data was added.
     */
    private boolean needToUpdateCachedData() {
        long currentTime = new Date().getTime();
        SharedPreferences sharedPreferences = getSharedPreferences("CPStorage", Context.MODE_PRIVATE);
        long timestamp = sharedPreferences.getLong(CACHE_UPDATE_TIME_SETTING, -1);

        boolean neverUpdatedData = timestamp == -1;
        // abs also expires a stored time in the future. With a 300000 ms cache, a fetch at 10:00
        // checked at 10:06 is 360000 ms old and refreshes.
        boolean timedOut = Math.abs(currentTime - timestamp) > getResources().getInteger(apiCacheMillisecondsResId);
        return neverUpdatedData || timedOut;
    }

    /**
     * Generates a response listener that is triggered after the request from the API is complete.
     */
    private Response<Event> eventsResponse() {
        return new Response<Event>() {
            @Override
            public void onSuccess(List<Event> response) {
                // The timestamp is written before the rows are saved.
                updateLastUpdateTime();
                saveEventsToDatabase(response);
                // Runs after saving, so old events in this response are trimmed too.
                deleteOldData();
                broadcastIntentOnComplete(UPDATE_SUCCESSFUL);
            }
            @Override
            public void onError() {
                broadcastIntentOnComplete(UPDATE_FAILED);
            }
        };
    }

    /**
     * Delete events data from prior to last week.
     */
    private void deleteOldData() {
        Calendar lastMonday = Calendar.getInstance();
        // The Monday of the current week, whose start depends on the default locale, then one week
        // earlier. On Wednesday the 10th with Monday-first weeks this gives the 1st.
        lastMonday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        lastMonday.add(Calendar.WEEK_OF_YEAR, -1);
        String lastMondayString = EventsContract.dateFormat.format(lastMonday.getTime());

        ContentResolver resolver = context.getContentResolver();
        resolver.delete(EventsContract.EventEntry.CONTENT_URI, "date < ? ",
                new String[]{lastMondayString});
    }

    /**
     * Adds the list of events into SQLite if necessary.
     */
    private void saveEventsToDatabase(List<Event> events) {
        for (Event event : events) {
            insertOrUpdate(event);
        }
    }

    /**
     * a. Gets Content Resolver and CONTENT_URI from EventsContract,
     * b. and translates the event into content value
     * c. then updates the row, or inserts it if no row was updated
     */
    private void insertOrUpdate(Event event) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = EventsContract.EventEntry.CONTENT_URI;
        ContentValues values = translator.toContentValues(event);
        // Updating by _id first and inserting only when no row matched keeps repeated fetches from
        // duplicating events.
        int rowsUpdated = resolver.update(uri, values, "_id = ?",
                new String[]{Integer.toString(event.getEventId())});
        if (rowsUpdated <= 0) {
            resolver.insert(uri, values);
        }
    }

    /**
     * Save the last time we updated this item.
     */
    private void updateLastUpdateTime() {
        SharedPreferences settings = getSharedPreferences("CPStorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(CACHE_UPDATE_TIME_SETTING, new Date().getTime());
        // apply writes to disk asynchronously, but later reads in this process already see the new
        // value.
        editor.apply();
    }

    /**
     * Broadcasts whether the update failed or succeeded.
     */
    private void broadcastIntentOnComplete(int updateStatus) {
        Intent intentUpdate = new Intent();
        intentUpdate.setAction(ACTION_UPDATE);
        intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
        intentUpdate.putExtra(EXTRA_KEY_UPDATE, updateStatus);
        sendBroadcast(intentUpdate);
    }


}
