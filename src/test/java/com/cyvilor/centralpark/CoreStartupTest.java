/*
 * Runs the startup path against a local CoreFeedServer that serves the feed files. StartupActivity
 * starts the downloads, and DatabaseSyncService is run by hand through runSync, so the test
 * decides when the sync ends. The first test checks that the home screen opens only after the sync
 * and the home images are both done, and what the sync stored. The second test checks that a
 * broken or missing feed still lets startup finish, stores nothing and reports the failure. setUp
 * opens a fresh server for each test and tearDown closes it.
 */
package com.cyvilor.centralpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvilor.centralpark.Data.contract.CategoryContract.CategoryEntry;
import com.cyvilor.centralpark.Data.contract.LocationContract.LocationEntry;
import com.cyvilor.centralpark.Data.model.CategoryList;
import com.cyvilor.centralpark.Events.EventsLoadingService;
import com.cyvilor.centralpark.Models.FilterElement;
import com.cyvilor.centralpark.Startup.DatabaseSyncService;
import com.cyvilor.centralpark.menu.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreStartupTest {
    private CoreFeedServer server;
    private CPCApplication app;

    @Before
    public void setUp() throws Exception {
        server = new CoreFeedServer();
        app = (CPCApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Robolectric builds the IntentService and handleIntent runs its work on the test thread with
     * an empty intent, so the sync finishes before this returns.
     */
    static void runSync() {
        Robolectric.buildIntentService(DatabaseSyncService.class, new Intent()).create().handleIntent();
    }

    /**
     * A null selection counts every row; the cursor is closed by try-with-resources.
     */
    static int count(Application app, android.net.Uri uri, String selection) {
        try (Cursor c = app.getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void startStoresTheFeedsAndOpensHomeOnceSyncAndImagesAreDone() throws Exception {
        // Only these three paths get sample bodies, so any other request the app makes is not
        // served from a sample.
        server.serveSample("locations.xml", "categories.xml", "homeimages.xml");
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // All four home images arrive first, yet nothing may be started until runSync, which shows
        // that the home screen waits on the sync as well.
        CoreFeedServer.waitFor(() -> app.getHomeImages().size() == 4);
        assertNull("home waits for the sync", shadow.peekNextStartedActivity());

        runSync();
        CoreFeedServer.waitFor(() -> shadow.peekNextStartedActivity() != null);

        // getNextStartedActivity also removes the intent that the wait above only peeked at.
        assertEquals(LayoutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(12, count(app, LocationEntry.CONTENT_URI, null));
        assertEquals(15, count(app, CategoryEntry.CONTENT_URI, null));
        // The in-memory filter list must match the 15 stored categories one for one.
        assertEquals(15, app.getDynamicFilters().getList().size());
        // Yes/No of the feed stored as 1/0: five photo ops, three with audio, all visible.
        assertEquals(5, count(app, LocationEntry.CONTENT_URI, "isPhotoOp = 1"));
        // Audio presence is read from the SQL NULL state of AudioURL, so a location without audio
        // must store NULL.
        assertEquals(3, count(app, LocationEntry.CONTENT_URI, "AudioURL NOT NULL"));
        assertEquals(12, count(app, LocationEntry.CONTENT_URI, "ZIS_VISIBLE = 1"));
        // A positive time in the CPStorage preferences marks a finished sync; the failure test
        // expects the default 0 instead.
        assertTrue(app.getSharedPreferences("CPStorage", 0).getLong(DatabaseSyncService.CACHE_UPDATE_TIME_SETTING, 0) > 0);
        // Each filter's map pin, a file name in the feed ("landmarks.png"), names a drawable.
        for (FilterElement filter : app.getFilterData()) assertTrue(filter.getTitle(), filter.getMapIconId() != 0);

        // Home reloads the categories from the database; Explore keeps their display names.
        CategoryList synced = app.getDynamicFilters();
        LayoutActivity home = Robolectric.buildActivity(LayoutActivity.class).setup().get();
        // Waiting for a different object than the one the sync left proves that LayoutActivity
        // built a new list rather than reusing it.
        CoreFeedServer.waitFor(() -> app.getDynamicFilters() != synced);
        home.selectMenuItem(Item.EXPLORE);
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter items are the category display names, which are compared as objects in the
        // list.
        ListAdapter categories = ((ListView) home.findViewById(R.id.category_list)).getAdapter();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < categories.getCount(); i++) names.add(categories.getItem(i));
        assertTrue(names.toString(), names.contains("Food & Drink"));
    }

    @Test
    public void failedRequestsStillCompleteAndReportFailure() throws Exception {
        // A truncated XML body makes the locations parse fail; no other path is given a body.
        server.bodies.put("/locations.xml", "<list><location>not closed");
        // categories, home images and events answer 404
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        runSync();
        // Even with every feed failing, startup must still start the next activity.
        CoreFeedServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(0, count(app, LocationEntry.CONTENT_URI, null));
        // The sync time stays unset (read as 0), so a later start is not treated as having a fresh
        // cache.
        assertEquals(0, app.getSharedPreferences("CPStorage", 0).getLong(DatabaseSyncService.CACHE_UPDATE_TIME_SETTING, 0));

        LayoutActivity home = Robolectric.buildActivity(LayoutActivity.class).setup().get();
        home.selectMenuItem(Item.EVENTS);
        // The events service is run directly; its result is read through
        // CoreEventsRefreshTest.lastUpdateStatus, where 0 means no status has been written yet.
        Robolectric.buildIntentService(EventsLoadingService.class, new Intent()).create().handleIntent();
        CoreFeedServer.waitFor(() -> CoreEventsRefreshTest.lastUpdateStatus(app) != 0);
        assertEquals(EventsLoadingService.UPDATE_FAILED, CoreEventsRefreshTest.lastUpdateStatus(app));
        // The failure toast is shown asynchronously, so the test waits for it before checking its
        // text.
        CoreFeedServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to Update"));
    }
}
