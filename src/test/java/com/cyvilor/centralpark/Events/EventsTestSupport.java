/*
 * Builds and stores Event rows for the events tests and drives Robolectric until asynchronous
 * loaders have delivered them. A test builds a day with day, wraps it in an Event with event, and
 * inserts it through the content resolver with store. It then polls with waitFor, which alternates
 * simulated main-looper time with short real sleeps so loader threads can finish. menuItemView
 * walks a view tree depth first to find a toolbar action view by its menu item id.
 */
package com.cyvilor.centralpark.Events;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;

import com.cyvilor.centralpark.Data.contract.EventsContract;
import com.cyvilor.centralpark.Data.model.Event;
import com.cyvilor.centralpark.Translator.EventTranslator;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

/** Shared steps of the events tests: stored events, waiting for loaders, menu item views. */
final class EventsTestSupport {

    private EventsTestSupport() {
    }

    /**
     * clear() zeroes every field first, so two calls with the same arguments give equal times at
     * midnight; month is Calendar's zero-based month.
     */
    static Calendar day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar;
    }

    /**
     * The url and description are derived from the id and title, e.g. event(7, "Concert", ...)
     * gets a url ending in /events/7 and the description "<p>Concert</p>"; start and end are kept
     * as the given strings.
     */
    static Event event(int id, String title, Calendar day, String start, String end) {
        Event event = new Event();
        event.setEventId(id);
        event.setTitle(title);
        event.setDate(day.getTime());
        event.setStartTime(start);
        event.setEndTime(end);
        event.setUrl("http://localhost:8089/events/" + id);
        event.setDescription("<p>" + title + "</p>");
        return event;
    }

    /** Stores the event as EventsLoadingService does. */
    static void store(Context context, Event event) {
        context.getContentResolver().insert(EventsContract.EventEntry.CONTENT_URI,
                new EventTranslator().toContentValues(event));
    }

    /** Runs the main looper (and frames) until the condition holds; loaders work on their own threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 300 rounds of 20 ms simulated time plus 10 ms real sleep, about 6 s simulated,
        // before failing. The condition is checked only after idling, so even a condition already
        // true idles once.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    /**
     * The view itself is tested before its children, and children in index order, so the first
     * match found is returned; null means nothing under view has that item id.
     */
    static ActionMenuItemView menuItemView(View view, int itemId) {
        if (view instanceof ActionMenuItemView
                && ((ActionMenuItemView) view).getItemData().getItemId() == itemId) {
            return (ActionMenuItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuItemView found = menuItemView(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
