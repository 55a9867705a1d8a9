/*
 * Checks the last-update stamps kept in the CPStorage preferences: a stamp younger than the window
 * stops a fetch, an older one lets it happen. Each test serves the sample feeds through
 * CoreFeedServer, sets the stamp, then runs the code and reads which paths the server logged.
 */
package com.cyvilor.centralpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvilor.centralpark.Events.EventsLoadingService;
import com.cyvilor.centralpark.Startup.DatabaseSyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CoreCacheWindowTest {
    private CoreFeedServer server;
    private CPCApplication app;

    @Before
    public void setUp() throws Exception {
        server = new CoreFeedServer().serveSample("locations.xml", "categories.xml", "homeimages.xml");
        app = (CPCApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void stamp(String key, long ageMillis) {
        // Stores now minus the age, so the code sees data exactly that old; commit writes before
        // the code under test reads it.
        app.getSharedPreferences("CPStorage", 0).edit().putLong(key, System.currentTimeMillis() - ageMillis).commit();
    }

    @Test
    public void startInsideTheCacheWindowFetchesNothingAndStillOpensHome() throws Exception {
        // 3590000 ms is ten seconds under an hour and the next test's 3610000 ten seconds over; at
        // the first age no feed is fetched and at the second both are, so the window's end lies
        // between them.
        stamp(DatabaseSyncService.CACHE_UPDATE_TIME_SETTING, 3590000);
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        CoreStartupTest.runSync();
        CoreFeedServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Only the home images request goes out; locations and categories are not fetched.
        assertEquals(Arrays.asList("/homeimages.xml"), server.requested);
    }

    @Test
    public void syncAfterTheCacheWindowFetchesBothFeeds() throws Exception {
        stamp(DatabaseSyncService.CACHE_UPDATE_TIME_SETTING, 3610000);
        CoreStartupTest.runSync();
        CoreFeedServer.waitFor(() -> server.requested.size() == 2);
        assertTrue(server.requested.containsAll(Arrays.asList("/locations.xml", "/categories.xml")));
    }

    @Test
    public void eventsInsideTheShortWindowOnlyBroadcastSuccess() throws Exception {
        // 290000 ms is ten seconds under five minutes.
        stamp(EventsLoadingService.CACHE_UPDATE_TIME_SETTING, 290000);
        Robolectric.buildIntentService(EventsLoadingService.class, new Intent()).create().handleIntent();
        // Sent at once, not after a fetch.
        assertEquals(EventsLoadingService.UPDATE_SUCCESSFUL, CoreEventsRefreshTest.lastUpdateStatus(app));
    }
}
