/*
 * Checks EventDisplayActivity, which is opened with an Event passed under EVENT_KEY and built by
 * EventsTestSupport.event from an id, a title, a day and optional start and end times. The tests
 * read the title, date and time text, then press each button and inspect the intent it starts: add
 * to calendar, more info, map and share. open idles the main looper so that work posted during
 * setup has run, and click hands back the next started intent.
 */
package com.cyvilor.centralpark.Events;

import static com.cyvilor.centralpark.Events.EventsTestSupport.day;
import static com.cyvilor.centralpark.Events.EventsTestSupport.event;
import static com.cyvilor.centralpark.Events.EventsTestSupport.menuItemView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.TextView;

import com.cyvilor.centralpark.Data.contract.LocationContract;
import com.cyvilor.centralpark.Data.model.Event;
import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.MapSingleItemActivity;
import com.cyvilor.centralpark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EventDisplayActivityTest {

    /**
     * Runs the full create-to-resume setup, then drains the main looper so views filled by posted
     * work are ready.
     */
    private EventDisplayActivity open(Event event) {
        Intent intent = new Intent().putExtra(EventDisplayActivity.EVENT_KEY, event);
        EventDisplayActivity activity = Robolectric.buildActivity(EventDisplayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String text(EventDisplayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the activity
     * started by this click, or null if none.
     */
    private Intent click(EventDisplayActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Clones the day so the caller's Calendar is untouched; only hour and minute change, and every
     * other field keeps the day's value.
     */
    private long at(Calendar day, int hour, int minute) {
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time.getTimeInMillis();
    }

    @Test
    public void detailShowsTheEventAndAddsItToTheCalendar() {
        Calendar saturday = day(2026, Calendar.MARCH, 14);
        EventDisplayActivity activity = open(event(7, "Moonlight Tour", saturday, "07:00 PM", "09:00 PM"));

        assertEquals("Moonlight Tour", text(activity, R.id.event_item_title));
        // The date is the full weekday, then the short month with a dot, then the day number
        // without padding.
        assertEquals("Saturday, Mar. 14", text(activity, R.id.event_item_date));
        assertEquals("07:00 PM - 09:00 PM", text(activity, R.id.event_item_time));

        Intent calendar = click(activity, R.id.addToCalendar_btn);
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals("Moonlight Tour", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The 12-hour strings become times on the event's own day: "07:00 PM" gives 19:00 and
        // "09:00 PM" gives 21:00.
        assertEquals(at(saturday, 19, 0), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(at(saturday, 21, 0), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        Intent moreInfo = click(activity, R.id.more_info_btn);
        assertEquals(Intent.ACTION_VIEW, moreInfo.getAction());
        // The link is the events address with the event id appended, here 7.
        assertEquals("http://localhost:8089/events/7", moreInfo.getDataString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mapButtonHandsTheSingleMapTheEventsLocation() throws Exception {
        Location site = new Location();
        site.setId(5);
        site.setName("Bethesda Terrace");
        site.setLatitude(40.774);
        site.setLongitude(-73.971);
        site.setFilter(3);
        // The site is stored first so the activity can find location 5 in the provider when the
        // map button is pressed.
        LocationContract.insertOrUpdate(RuntimeEnvironment.getApplication(), site);
        Event event = event(11, "Terrace Concert", day(2026, Calendar.JULY, 4), "06:00 PM", null);
        // locationId is set through reflection to 5, the id of the stored site.
        Field locationId = Event.class.getDeclaredField("locationId");
        locationId.setAccessible(true);
        locationId.setInt(event, 5);

        Intent map = click(open(event), R.id.map_btn);
        assertEquals(MapSingleItemActivity.class.getName(), map.getComponent().getClassName());
        // The single map reads the mode from the "MapType" extra and the place from the parcelable
        // "Location" extra.
        assertEquals("Single", map.getStringExtra("MapType"));
        assertEquals("Bethesda Terrace", ((Location) map.getParcelableExtra("Location")).getName());
    }

    @Test
    public void missingTimesShowTheStartAloneOrAllDay() {
        Calendar may = day(2026, Calendar.MAY, 2);
        // With a start time and no end time, the time line shows only the start.
        EventDisplayActivity startOnly = open(event(8, "Bird Walk", may, "07:30 AM", null));
        // May has no shorter name, so it takes no dot.
        assertEquals("Saturday, May 2", text(startOnly, R.id.event_item_date));
        assertEquals("07:30 AM", text(startOnly, R.id.event_item_time));
        Intent calendar = click(startOnly, R.id.addToCalendar_btn);
        assertEquals(at(may, 7, 30), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // With no end time, the end extra is the day's own millis, not the start time: at(may, 7,
        // 30) begins, may.getTimeInMillis() ends.
        assertEquals(may.getTimeInMillis(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // A missing start gives "All Day" even though an end time is given.
        EventDisplayActivity allDay = open(event(9, "Harvest Festival", day(2026, Calendar.SEPTEMBER, 20), null, "05:00 PM"));
        assertEquals("Sunday, Sep. 20", text(allDay, R.id.event_item_date));
        assertEquals("All Day", text(allDay, R.id.event_item_time));
    }

    @Test
    public void shareWithoutTheFacebookAppShowsAMessageAndOtherAppsGetAChooser() {
        EventDisplayActivity activity = open(event(10, "Jazz Night", day(2026, Calendar.JUNE, 5), "07:00 PM", null));

        // The share item in the action bar opens the pick (its sub menu).
        menuItemView(activity.getWindow().getDecorView(), R.id.pick_share_provider).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sub menu is read from the menu item's data after the click, once the looper has
        // shown it; it must hold exactly two providers.
        MenuBuilder pick = (MenuBuilder) menuItemView(activity.getWindow().getDecorView(), R.id.pick_share_provider)
                .getItemData().getSubMenu();
        assertEquals(2, pick.size());

        // Item 0 is the Facebook provider; with that app absent, a toast with
        // share_facebook_missing appears instead of an intent.
        pick.performItemAction(pick.getItem(0), 0);
        assertEquals(activity.getString(R.string.share_facebook_missing), ShadowToast.getTextOfLatestToast());

        // Item 1 wraps an ACTION_SEND in a chooser; the shared text is the title, a newline, then
        // the event link.
        pick.performItemAction(pick.getItem(1), 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Jazz Night", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Jazz Night\nhttp://localhost:8089/events/10", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
