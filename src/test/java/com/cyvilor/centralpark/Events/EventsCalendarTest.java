/*
 * Exercises the events calendar that EventsFragment shows inside LayoutActivity. Events are stored
 * with EventsTestSupport.store, the fragment is opened from the drawer, and the refresh is
 * simulated by sending the same success broadcast that EventsLoadingService sends. The tests then
 * check the week and month grids, the events list with its day headers, the arrow states, the day
 * highlight and the search panel. The view helpers look their views up again on every call,
 * because a click can put in a new events list, and waitFor polls until the views show the
 * expected state.
 */
package com.cyvilor.centralpark.Events;

import static com.cyvilor.centralpark.Events.EventsTestSupport.day;
import static com.cyvilor.centralpark.Events.EventsTestSupport.event;
import static com.cyvilor.centralpark.Events.EventsTestSupport.menuItemView;
import static com.cyvilor.centralpark.Events.EventsTestSupport.store;
import static com.cyvilor.centralpark.Events.EventsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvilor.centralpark.Data.model.Event;
import com.cyvilor.centralpark.EventsFragment;
import com.cyvilor.centralpark.LayoutActivity;
import com.cyvilor.centralpark.R;
import com.cyvilor.centralpark.menu.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAbsListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EventsCalendarTest {

    /**
     * Kept so that tests can drive the lifecycle later: pause, stop, start, resume and recreate.
     */
    private ActivityController<LayoutActivity> controller;
    private LayoutActivity activity;
    private EventsFragment events;

    /** Opens the events item of the drawer, optionally on another date or the month, before the refresh. */
    private void openEvents(Calendar date, boolean wholeMonth) {
        controller = Robolectric.buildActivity(LayoutActivity.class).setup();
        activity = controller.get();
        activity.selectMenuItem(Item.EVENTS);
        shadowOf(Looper.getMainLooper()).idle();
        events = (EventsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The date and the month toggle are applied before refreshed(), so the first refresh
        // already draws the chosen date and range.
        if (date != null) {
            events.setCurrentDisplayDate(date);
        }
        if (wholeMonth) {
            events.toggleWholeMonthDisplayed();
        }
    }

    /** The broadcast of EventsLoadingService after its refresh. */
    private void refreshed() throws Exception {
        // The intent must carry the default category and UPDATE_SUCCESSFUL for the fragment to
        // treat it as a finished refresh.
        activity.sendBroadcast(new Intent(EventsLoadingService.ACTION_UPDATE).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(EventsLoadingService.EXTRA_KEY_UPDATE, EventsLoadingService.UPDATE_SUCCESSFUL));
        // The adapter holds a footer, so a count above 1 means at least one real row; a laid-out
        // child shows that the list has been drawn.
        waitFor(() -> list() != null && list().getAdapter().getCount() > 1 && list().getChildCount() > 0);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private ListView list() {
        return (ListView) view(R.id.events_list);
    }

    private GridView grid() {
        return (GridView) view(R.id.weekGrid);
    }

    private String title() {
        return ((TextView) view(R.id.month_week_title)).getText().toString();
    }

    /** The rows of the events list as shown (headers and titles; the footer left out). */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // The last adapter item is the footer and is skipped. Day headers are plain TextViews,
        // while event rows are layouts whose title is in event_row_title.
        for (int i = 0; i < list().getAdapter().getCount() - 1; i++) {
            View row = list().getAdapter().getView(i, null, list());
            rows.add(row instanceof TextView ? ((TextView) row).getText().toString()
                    : ((TextView) row.findViewById(R.id.event_row_title)).getText().toString());
        }
        return rows;
    }

    private List<String> cells() {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            // Each grid item's string is the day-of-month number, e.g. "30" for November 30th.
            cells.add(grid().getAdapter().getItem(i).toString());
        }
        return cells;
    }

    /**
     * The highlighted cell is the first child whose background is a ColorDrawable with a nonzero
     * color, since color 0 is fully transparent; -1 means no cell is highlighted.
     */
    private int highlighted() {
        for (int i = 0; i < grid().getChildCount(); i++) {
            if (grid().getChildAt(i).getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) grid().getChildAt(i).getBackground()).getColor() != 0) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks a view, then waits until the (new) events list shows the given number of rows. */
    private void click(int id, int rowCount) throws Exception {
        view(id).performClick();
        // The wait also checks the row count, so it passes only once the list for the new week or
        // month is shown.
        waitFor(() -> list() != null && list().getChildCount() > 0 && rows().size() == rowCount);
    }

    private void assertArrow(int id, boolean active, int drawable) {
        ImageButton arrow = (ImageButton) view(id);
        assertEquals(active, arrow.isClickable());
        // The drawable is identified by the resource id the shadow recorded when it was created,
        // which tells the gray arrow from the active one.
        assertEquals(drawable, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    private static Calendar plusDays(Calendar date, int days) {
        Calendar moved = (Calendar) date.clone();
        moved.add(Calendar.DAY_OF_MONTH, days);
        return moved;
    }

    /**
     * Matches the day headers, e.g. "Mon. Mar 9" for March 9, 2026.
     */
    private static String header(Calendar date) {
        return new SimpleDateFormat("EEE. MMM d", Locale.US).format(date.getTime());
    }

    @Test
    public void weekListsItsEventsUnderDayHeadersAfterTheRefresh() throws Exception {
        Calendar today = Calendar.getInstance();
        Calendar firstDay = day(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // Steps back to the first day of the current week: on a Thursday (5) with Sunday first
        // (1), (5 - 1 + 7) % 7 = 4 days back.
        firstDay = plusDays(firstDay, -((today.get(Calendar.DAY_OF_WEEK) - today.getFirstDayOfWeek() + 7) % 7));
        // monday and thursday are positions 1 and 4 of that week, counted from its first day.
        Calendar monday = plusDays(firstDay, 1);
        Calendar thursday = plusDays(firstDay, 4);
        store(activityContext(), event(1, "Bird Walk", monday, "08:00 AM", "10:00 AM"));
        store(activityContext(), event(2, "Jazz Night", thursday, "07:00 PM", "09:00 PM"));
        store(activityContext(), event(3, "Lantern Tour", thursday, "09:00 PM", null));

        openEvents(null, false);
        refreshed();

        assertEquals("Week of " + new OrdinalDateFormat("MMMM d", Locale.US).format(firstDay.getTime()), title());
        assertEquals(7, grid().getChildCount());
        // The highlight starts on today's position in the week, e.g. 4 for a Thursday when weeks
        // start on Sunday.
        assertEquals(today.get(Calendar.DAY_OF_WEEK) - today.getFirstDayOfWeek(), highlighted());
        List<String> expected = new ArrayList<>();
        expected.add(header(monday));
        expected.add("Bird Walk");
        expected.add(header(thursday));
        expected.add("Jazz Night");
        expected.add("Lantern Tour");
        assertEquals(expected, rows());

        // A tapped day takes the list to its header and is highlighted.
        grid().performItemClick(grid().getChildAt(4), 4, 4);
        waitFor(() -> list().getFirstVisiblePosition() == 2);
        assertEquals(4, highlighted());

        // Scrolling the list to the top moves the highlight to its first event's day.
        list().setSelection(0);
        waitFor(() -> list().getFirstVisiblePosition() == 0);
        ShadowAbsListView shadowList = (ShadowAbsListView) shadowOf(list());
        // The scroll listener is called by hand with SCROLL_STATE_IDLE, so the highlight follows
        // the top row to Monday, cell 1.
        shadowList.getOnScrollListener().onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, highlighted());

        // A tapped event opens its detail.
        list().performItemClick(list().getChildAt(3), 3, 3);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDisplayActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Jazz Night", ((Event) detail.getSerializableExtra(EventDisplayActivity.EVENT_KEY)).getTitle());
    }

    @Test
    public void arrowsAreActiveOnlyTowardWeeksWithEvents() throws Exception {
        // March 11, 2026 falls in the week from Sunday, March 8. The event on the 10th is in this
        // week and the one on the 19th is in the next, and no week before this one holds an event.
        Calendar wednesday = day(2026, Calendar.MARCH, 11);
        store(activityContext(), event(1, "Bird Walk", day(2026, Calendar.MARCH, 10), "08:00 AM", null));
        store(activityContext(), event(2, "Moonlight Tour", day(2026, Calendar.MARCH, 19), "07:00 PM", null));
        openEvents(wednesday, false);
        refreshed();

        assertEquals("Week of March 8th", title());
        assertArrow(R.id.minusWkBtn, false, R.drawable.left_arrow_light_gray_cal);
        assertArrow(R.id.plusWkBtn, true, R.drawable.right_arrow_cal);

        // Forward shows the week of the 15th with one header and Moonlight Tour, 2 rows; now only
        // the earlier week has events, so the arrows swap.
        click(R.id.plusWkBtn, 2);
        assertEquals("Week of March 15th", title());
        assertArrow(R.id.minusWkBtn, true, R.drawable.left_arrow_cal);
        assertArrow(R.id.plusWkBtn, false, R.drawable.right_arrow_light_gray_cal);

        click(R.id.expansion_btn, 4);
        assertEquals("March 2026", title());
        // March 2026 runs from Sunday the 1st to Tuesday the 31st, which fits in five full weeks:
        // 35 cells.
        assertEquals(35, grid().getAdapter().getCount());
    }

    @Test
    public void monthViewAcrossAYearEnd() throws Exception {
        store(activityContext(), event(1, "Winter Lights", day(2025, Calendar.DECEMBER, 15), "05:00 PM", null));
        store(activityContext(), event(2, "Skating Party", day(2025, Calendar.DECEMBER, 30), "02:00 PM", null));
        store(activityContext(), event(3, "New Year Run", day(2026, Calendar.JANUARY, 2), "09:00 AM", null));
        store(activityContext(), event(4, "Bird Walk", day(2026, Calendar.JANUARY, 8), "08:00 AM", null));
        openEvents(day(2025, Calendar.DECEMBER, 30), true);
        refreshed();

        // November 30th to January 3rd, the last week being the first week of the next year.
        assertEquals("December 2025", title());
        List<String> days = cells();
        assertEquals(35, days.size());
        assertEquals("30", days.get(0));
        assertEquals("3", days.get(34));
        // The grid covers December 15th, 30th and January 2nd, which gives three headers and three
        // events; January 8th lies past January 3rd, so it is left out.
        assertEquals(6, rows().size());
        // Forward stays active because the January 8th event lies beyond this grid.
        assertArrow(R.id.plusWkBtn, true, R.drawable.right_arrow_cal);

        // The week view of that last week.
        click(R.id.expansion_btn, 4);
        assertEquals("Week of December 28th", title());
        assertEquals("[28, 29, 30, 31, 1, 2, 3]", cells().toString());

        // Back in the month view, a tapped day of January then forward shows January.
        click(R.id.expansion_btn, 6);
        assertEquals("December 2025", title());
        // Cell 33 is January 2nd: Nov 30 is 0, Dec 31 is 31, Jan 1 is 32. Forward still moves one
        // month from December, and January's grid (Dec 28 to Jan 31) holds the 30th, the 2nd and
        // the 8th, so 6 rows.
        grid().performItemClick(grid().getChildAt(33), 33, 33);
        click(R.id.plusWkBtn, 6);
        assertEquals("January 2026", title());
    }

    @Test
    public void eventsOfOtherYearsStayOutOfTheMonth() throws Exception {
        // Week 50 of 2024 and week 1 of 2025 share their numbers with weeks of December 2025.
        store(activityContext(), event(1, "Winter Lights", day(2024, Calendar.DECEMBER, 10), "05:00 PM", null));
        store(activityContext(), event(2, "New Year Run", day(2025, Calendar.JANUARY, 2), "09:00 AM", null));
        store(activityContext(), event(3, "Skating Party", day(2025, Calendar.DECEMBER, 10), "02:00 PM", null));
        openEvents(day(2025, Calendar.DECEMBER, 10), true);
        refreshed();
        // Only the December 2025 event and its header may show, even though the other two share
        // week numbers with this month's weeks.
        assertEquals("[" + header(day(2025, Calendar.DECEMBER, 10)) + ", Skating Party]", rows().toString());
    }

    @Test
    public void updateWhileStoppedShowsTheWeekOnReturn() throws Exception {
        Calendar today = Calendar.getInstance();
        store(activityContext(), event(1, "Bird Walk", today, "08:00 AM", null));
        openEvents(null, false);
        // The broadcast is sent while the activity is stopped; no refreshed() call follows, so the
        // list has to be drawn on return.
        controller.pause().stop();
        activity.sendBroadcast(new Intent(EventsLoadingService.ACTION_UPDATE).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(EventsLoadingService.EXTRA_KEY_UPDATE, EventsLoadingService.UPDATE_SUCCESSFUL));
        shadowOf(Looper.getMainLooper()).idle();
        controller.start().resume();
        // Today's event makes one header plus Bird Walk, so 2 rows appear once resumed.
        waitFor(() -> list() != null && list().getChildCount() > 0 && rows().size() == 2);
    }

    @Test
    public void searchListsUpcomingMatchesAndStartsEmptyWhenReopened() throws Exception {
        Calendar today = Calendar.getInstance();
        Calendar midnight = day(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // Events 2, 1, 2 and 3 days from today; the search should list only future matches, so
        // "Old Tour" must not appear.
        store(activityContext(), event(1, "Old Tour", plusDays(midnight, -2), "10:00 AM", null));
        store(activityContext(), event(2, "Moonlight Tour", plusDays(midnight, 1), "07:00 PM", null));
        store(activityContext(), event(3, "Bird Walk", plusDays(midnight, 2), "08:00 AM", null));
        store(activityContext(), event(4, "Castle Tour", plusDays(midnight, 3), "11:00 AM", null));
        openEvents(null, false);
        refreshed();

        ActionMenuItemView searchItem = menuItemView(activity.getWindow().getDecorView(), R.id.search);
        searchItem.performClick();
        waitFor(() -> view(R.id.search_layout).getVisibility() == View.VISIBLE && searchList() != null);
        SearchView searchView = (SearchView) searchItem.getItemData().getActionView();
        // The query is switched between "tou" and "tour" on each try, so every attempt sends a
        // changed query until results appear.
        waitFor(() -> {
            searchView.setQuery("tou", false);
            searchView.setQuery("tour", false);
            return searchList().getAdapter().getCount() > 0;
        });
        assertEquals("[" + header(plusDays(midnight, 1)) + ", Moonlight Tour, " + header(plusDays(midnight, 3))
                + ", Castle Tour]", searchRows().toString());

        searchItem.getItemData().collapseActionView();
        shadowOf(Looper.getMainLooper()).idle();
        // Collapsing the search item hides the results panel as INVISIBLE.
        assertEquals(View.INVISIBLE, view(R.id.search_layout).getVisibility());

        // Opened again, the old results are gone until a new query is typed.
        menuItemView(activity.getWindow().getDecorView(), R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.search_layout).getVisibility());
        // The reopened panel must start with no rows, even though the query that was last typed
        // had matches.
        assertEquals(0, searchList().getAdapter().getCount());
        searchView.setQuery("bird", false);
        assertEquals("[" + header(plusDays(midnight, 2)) + ", Bird Walk]", searchRows().toString());
    }

    @Test
    public void searchOpensAgainAfterTheActivityIsRecreated() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        store(activityContext(), event(1, "Moonlight Tour", tomorrow, "07:00 PM", null));
        store(activityContext(), event(2, "Bird Walk", Calendar.getInstance(), "12:00 AM", null));
        openEvents(null, false);
        refreshed();
        menuItemView(activity.getWindow().getDecorView(), R.id.search).performClick();
        waitFor(() -> searchList() != null);

        // recreate builds a new activity; the field is replaced so the view helpers read from the
        // new one.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ActionMenuItemView searchItem = menuItemView(activity.getWindow().getDecorView(), R.id.search);
        searchItem.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((SearchView) searchItem.getItemData().getActionView()).setQuery("moon", false);
        assertEquals("[" + header(tomorrow) + ", Moonlight Tour]", searchRows().toString());
        // Position 1 is the first event row after the date header; no view is needed for the
        // click.
        searchList().performItemClick(null, 1, 1);
        assertEquals(EventDisplayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns null while the container holds no ListView under android.R.id.list, which lets
     * waitFor poll until the results list exists.
     */
    private ListView searchList() {
        ViewGroup container = (ViewGroup) view(R.id.searchListView);
        View found = container.findViewById(android.R.id.list);
        return found instanceof ListView ? (ListView) found : null;
    }

    private List<String> searchRows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < searchList().getAdapter().getCount(); i++) {
            View row = searchList().getAdapter().getView(i, null, searchList());
            rows.add(row instanceof TextView ? ((TextView) row).getText().toString()
                    : ((TextView) row.findViewById(R.id.event_row_title)).getText().toString());
        }
        return rows;
    }

    /**
     * Events are stored through the application context, so they can be stored before any activity
     * exists.
     */
    private Context activityContext() {
        return RuntimeEnvironment.getApplication();
    }
}
