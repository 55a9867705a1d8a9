/*
 * Runs EventsLoadingService against a served events feed and checks what ends up in the events
 * table and in the broadcasts. Rows are stored through the content resolver first and the feed is
 * put on CoreFeedServer. The service is then run by hand, and the test waits on the main looper
 * until an UPDATE broadcast with a status arrives.
 */
package com.cyvilor.centralpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.cyvilor.centralpark.Data.contract.EventsContract;
import com.cyvilor.centralpark.Data.contract.EventsContract.EventEntry;
import com.cyvilor.centralpark.Events.EventsLoadingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CoreEventsRefreshTest {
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

    /** EXTRA_UPDATE of the last UPDATE broadcast, 0 if none was sent. */
    static int lastUpdateStatus(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks back from the newest broadcast so the latest status wins; 0 stands for none, which
        // callers rely on by waiting for a nonzero value.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (EventsLoadingService.ACTION_UPDATE.equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra(EventsLoadingService.EXTRA_KEY_UPDATE, 0);
            }
        }
        return 0;
    }

    private static String event(int id, String title, String date, String startTime) {
        // A null startTime leaves the start_time element out, as for an event given only by a
        // stamp.
        return "<event><eventID>" + id + "</eventID><title>" + title + "</title><date>" + date + "</date>"
                + (startTime == null ? "" : "<start_time>" + startTime + "</start_time>")
                + "<event_url>http://localhost:8089/e" + id + "</event_url></event>";
    }

    private void storeRow(int id, String name, Calendar date) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("name", name);
        // Stored in EventsContract's own format, the one the last expected row is checked against.
        values.put("date", EventsContract.dateFormat.format(date.getTime()));
        values.put("url", "u");
        app.getContentResolver().insert(EventEntry.CONTENT_URI, values);
    }

    @Test
    public void refreshStoresUpdatesTrimsAndBroadcastsSuccess() throws Exception {
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 30);
        Calendar threeWeeksAgo = (Calendar) today.clone();
        threeWeeksAgo.add(Calendar.DAY_OF_MONTH, -21);
        SimpleDateFormat feedDate = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);

        // Row 2 also appears in the feed and should be overwritten, row 4 is three weeks old and
        // absent from the feed, and row 5 is current and absent from the feed.
        storeRow(2, "Old title", today);
        storeRow(4, "Long gone", threeWeeksAgo);
        storeRow(5, "Kept from before", today);
        server.bodies.put("/events.xml", "<events>"
                + event(1, "Evening Concert", feedDate.format(today.getTime()), "07:30 PM")
                + event(2, "Morning Tour", stamp.format(tomorrow.getTime()), null)
                + event(3, "Past Walk", feedDate.format(threeWeeksAgo.getTime()), "10:00 AM")
                + "</events>");

        Robolectric.buildIntentService(EventsLoadingService.class, new Intent()).create().handleIntent();
        CoreFeedServer.waitFor(() -> lastUpdateStatus(app) != 0);

        assertEquals(EventsLoadingService.UPDATE_SUCCESSFUL, lastUpdateStatus(app));
        StringBuilder rows = new StringBuilder();
        try (Cursor c = app.getContentResolver().query(EventEntry.CONTENT_URI, EventEntry.COLUMNS, null, null, "_id")) {
            while (c.moveToNext()) rows.append(c.getInt(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2)).append('\n');
        }
        // Traced: feed event 1 is stored with its start time 07:30 PM as 1930, and event 2's time
        // of day from the stamp is not kept, so with no start time it becomes 0000. Event 3 and
        // row 4, both three weeks old, are gone, row 2 took the feed's title and row 5 stays
        // untouched.
        assertEquals("1 Evening Concert " + day.format(today.getTime()) + "1930\n"
                + "2 Morning Tour " + day.format(tomorrow.getTime()) + "0000\n"
                + "5 Kept from before " + EventsContract.dateFormat.format(today.getTime()) + "\n", rows.toString());
        // A positive stamp shows the service recorded when it last refreshed.
        assertTrue(app.getSharedPreferences("CPStorage", 0).getLong(EventsLoadingService.CACHE_UPDATE_TIME_SETTING, -1) > 0);
    }
}
