package com.cyvilor.centralpark.Events;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvilor.centralpark.Calendar.Header;
import com.cyvilor.centralpark.Calendar.ListEvent;
import com.cyvilor.centralpark.Calendar.ListItem;
import com.cyvilor.centralpark.Calendar.TwoTypeArrayAdapter;
import com.cyvilor.centralpark.Data.contract.EventsContract;
import com.cyvilor.centralpark.Data.model.Event;
import com.cyvilor.centralpark.EventsFragment;
import com.cyvilor.centralpark.R;
import com.cyvilor.centralpark.Translator.DataTranslator;
import com.cyvilor.centralpark.Translator.EventTranslator;
import com.cyvilor.centralpark.Utility.CalendarUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment class contains calendar grid,
 * whole month displayed/naviagation buttons, and the events list.
 */
public class EventsFragmentCalendarAndList extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    // id for the events loader
    private static final int EVENTS_LOADER = 0;

    //calendar
    private GridView calendarGrid;
    private ArrayAdapter<String> daysInMonthAdapter;
    private int startPosition;
    private EventsFragment parentFragment;

    // contains date in number and calendar date object
    private List<String> daysInGrid = new ArrayList<String>();
    /**
     * Parallel to daysInGrid: the label at index i belongs to the date at index i, and both are
     * cleared and refilled together.
     */
    private List<Calendar> dateInGrid = new ArrayList<Calendar>();

    // navigation
    private List<Integer> availableWeeks;
    private List<Integer> weeksInMonth = new ArrayList<Integer>();
    private int weekBefore;
    private int weekAfter;
    private ImageButton forward;
    private ImageButton reverse;

    // calendar anim
    private int previousPosition;
    /**
     * Replaced with black the first time a cell is highlighted in onGlobalLayout.
     */
    private int previousColor = -1;

    // expand state of grid
    private Boolean expansionInProgress = false;
    /**
     * True means the next layout pass should highlight startPosition and scroll the list. It is
     * cleared once that cell exists.
     */
    private Boolean inGlobalLayout = true;

    // ListView;
    private LinearLayout listFooter;
    private ListView eventsList;
    private List<ListItem> eventListItems;
    private TwoTypeArrayAdapter eventsAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Obtain parent EventsFragment that holds the displayed date and month state
        parentFragment = (EventsFragment) getParentFragment();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A calendar restored after the activity is recreated was never handed the new parent's
        // navigation buttons, so they are taken from the parent's view.
        forward = (ImageButton) parentFragment.getView().findViewById(R.id.plusWkBtn);
        reverse = (ImageButton) parentFragment.getView().findViewById(R.id.minusWkBtn);
        // eventsListSetup has already called loadEventsData, so initLoader with the same id reuses
        // that loader instead of restarting it.
        getLoaderManager().initLoader(EVENTS_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for each subFragment
        View subEventFragmentView = inflater.inflate(R.layout.fragment_event_sub, container, false);
        // The calendar goes first because populateCalendar fills weeksInMonth, weekBefore and
        // weekAfter, which the loaded events are filtered and the arrows are toggled against.
        calendarSetup(subEventFragmentView);
        eventsListSetup(subEventFragmentView);
        return subEventFragmentView;

    }

    /**
     * Returns whether the displayed date passed in is in the same month as the current display date.
     */
    private boolean displayedDateIsInCurrentMonth(int displayedDatePosition) {
        Calendar displayedDate = dateInGrid.get(displayedDatePosition);
        // Only the month is compared, not the year.
        return parentFragment.getCurrentDisplayDate().get(Calendar.MONTH) == displayedDate.get(Calendar.MONTH);
    }

    /**
     * Set up the GridView based on whether the whole month is displayed.
     */
    private void populateCalendar() {
        Boolean wholeMonthIsDisplayed;
        Calendar current = parentFragment.getCurrentDisplayDate();

        // Whether the whole month is displayed.
        if (parentFragment.isWholeMonthDisplayed()) {
            wholeMonthIsDisplayed = true;
            weekBefore = CalendarUtility.getWeekBeforeStartOfMonth(current);
            weekAfter = CalendarUtility.getWeekAfterEndOfMonth(current);
            weeksInMonth = CalendarUtility.getWeeksInMonth(current);
        } else {
            wholeMonthIsDisplayed = false;
            weekBefore = CalendarUtility.getPreviousWeek(current);
            weekAfter = CalendarUtility.getNextWeek(current);
            // This is a fixed-size list. It is only read through contains.
            weeksInMonth = Arrays.asList(current.get(Calendar.WEEK_OF_YEAR));
        }

        // Setup grid for whole month or a week based on whether whole month is displayed
        daysInGrid.clear();
        // True is passed when only the current week is shown.
        daysInGrid.addAll(CalendarUtility.getDaysInMonth(current, !wholeMonthIsDisplayed));
        dateInGrid.clear();
        dateInGrid.addAll(CalendarUtility.getDatesInMonth(current, !wholeMonthIsDisplayed));

        // Animate GridView for month or week.
        if (expansionInProgress) {
            int animationId = R.anim.cal_gridview_scale_contract;
            if (parentFragment.isWholeMonthDisplayed()) {
                animationId = R.anim.cal_gridview_scale;
            }
            Animation animation = AnimationUtils.loadAnimation(getActivity(), animationId);
            calendarGrid.setAnimation(animation);
            animation.start();
        }
        // Recomputed before notifying, so the highlight and scroll use the new grid.
        updateCalendarCurrentPosition();
        daysInMonthAdapter.notifyDataSetChanged();
    }

    /**
     * Update the calendar position based on the current date.
     */
    private void updateCalendarCurrentPosition() {
        // Stays 0 when the displayed date is not in the grid.
        startPosition = 0;
        for (int i = 0; i < dateInGrid.size(); i++) {
            if (datesAreEqualIgnoringTime(parentFragment.getCurrentDisplayDate(), dateInGrid.get(i))) {
                startPosition = i;
                break;
            }
        }
    }

    /**
     * Check if the two dates are same ignoring difference in time
     * returns true if the day, month, and year in the two dates match
     */
    private boolean datesAreEqualIgnoringTime(Date date1, Date date2) {
        Calendar dateCalendar1 = Calendar.getInstance();
        dateCalendar1.setTime(date1);
        Calendar dateCalendar2 = Calendar.getInstance();
        dateCalendar2.setTime(date2);
        return datesAreEqualIgnoringTime(dateCalendar1, dateCalendar2);
    }

    /**
     * Check if two Calendars are equal ignoring time.
     */
    private boolean datesAreEqualIgnoringTime(Calendar date1, Calendar date2) {
        // Hours, minutes and finer fields are ignored, so two events on the same day compare
        // equal.
        return date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH) &&
                date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
                date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Sets up the calendar grid.
     */
    private void calendarSetup(View subEventFragmentView) {
        //Set up calendar
        calendarGrid = (GridView) subEventFragmentView.findViewById(R.id.weekGrid);

        daysInMonthAdapter = new ArrayAdapter<String>(getActivity(), R.layout.event_gridview_cell, R.id.cellTextView, daysInGrid) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View result = super.getView(position, convertView, parent);
                int color = Color.BLACK;
                // Cells outside the displayed month are drawn grey.
                if (!displayedDateIsInCurrentMonth(position)) {
                    color = Color.parseColor("#ffdbdbdb");
                }
                ((TextView) result).setTextColor(color);
                return result;
            }
        };

        calendarGrid.setAdapter(daysInMonthAdapter);
        populateCalendar();
        // Every later populateCalendar call animates the grid.
        expansionInProgress = true;

        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Update current date from clicked grid cell
                parentFragment.setCurrentDisplayDate(dateInGrid.get(position));
                highlightCell(position);
                moveEventsToPosition();
            }
        });

        // Expand button functionality
        ImageButton expand_btn = (ImageButton) subEventFragmentView.findViewById(R.id.expansion_btn);
        expand_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //toggle gridview expansion in main fragment
                parentFragment.toggleWholeMonthDisplayed();
                parentFragment.setTitle();

                //Reset highlighted cell's color
                calendarGrid.getChildAt(previousPosition).setBackgroundColor(getResources().getColor(R.color.transparent));
                ((TextView) calendarGrid.getChildAt(previousPosition)).setTextColor(previousColor);

                // Re-arms the layout listener so the rebuilt grid highlights the current date and
                // the list scrolls to it.
                inGlobalLayout = true;
                populateCalendar();
                // The loader is restarted so events are re-filtered against the new weeksInMonth.
                loadEventsData();
            }
        });

        // Initial color of current cell and scroll position of ListView
        ViewTreeObserver observer = calendarGrid.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //Workaround code to avoid multiple calls to onGlobalLayout()
                if (!inGlobalLayout) {
                    return;
                } else {
                    moveEventsToPosition();
                    TextView currentCell = (TextView) calendarGrid.getChildAt(startPosition);
                    if (currentCell != null) {
                        currentCell.setTextColor(Color.WHITE);
                        // The restored color is black because the cell at startPosition matches
                        // the displayed date and so is in the current month.
                        previousColor = Color.BLACK;
                        currentCell.setBackgroundColor(getResources().getColor(R.color.green));
                        previousPosition = startPosition;
                        inGlobalLayout = false;
                    }
                }
            }
        });
    }

    /**
     * Sets up ListView for events.
     */
    private void eventsListSetup(View subEventFragmentView) {
        eventsList = (ListView) subEventFragmentView.findViewById(R.id.events_list);
        listFooter = (LinearLayout) View.inflate(getActivity(), R.layout.dummy_list_footer, null);
        listFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The spacer footer is not selectable. No header views are added, so list positions equal
        // indexes into eventListItems.
        eventsList.addFooterView(listFooter, null, false);
        //Set up events ArrayList
        eventListItems = new ArrayList<ListItem>();

        loadEventsData();
        eventsAdapter = new TwoTypeArrayAdapter(getActivity(), eventListItems);
        eventsList.setAdapter(eventsAdapter);

        //Dummy footer item set up
        ViewTreeObserver vto = eventsList.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Number of rows that fit in the list, counting a partially visible one
                int firstRowHeight = eventsList.getChildAt(0).getHeight();
                int maxRows = 0;
                if (firstRowHeight != 0) {
                    // This rounds up. With a 1000 px list and 120 px rows, 1000/120 = 8 with 40
                    // left over, giving 9 rows.
                    maxRows = eventsList.getHeight() / eventsList.getChildAt(0).getHeight();
                    if (eventsList.getHeight() % eventsList.getChildAt(0).getHeight() != 0) {
                        maxRows++;
                    }
                }

                // Rows from the last header to the end of the list
                int headerRowOffset = maxRows;
                // Counts the last header plus the events after it. With 10 items and the last
                // header at index 7 this gives 3. With no header it stays maxRows and the footer
                // height becomes 0.
                for (int i = eventListItems.size() - 1; i >= 0; i--) {
                    if (eventListItems.get(i) instanceof Header) {
                        headerRowOffset = eventListItems.size() - i;
                        break;
                    }
                }

                // Footer fills the remaining rows so the last header can reach the top
                AbsListView.LayoutParams listFooterParams = (AbsListView.LayoutParams) listFooter.getLayoutParams();
                // For example, (9 - 3) / 9 of a 1000 px list gives a 666 px footer, which leaves
                // room to scroll the last day's header to the top.
                float ratio = (maxRows + 0.0F - headerRowOffset) * 1.0F / maxRows;
                listFooterParams.height = (int) (eventsList.getHeight() * ratio);
            }
        });

        eventsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The calendar is only synced when scrolling stops, not on every scroll frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int firstRow = eventsList.getFirstVisiblePosition();
                    // Header rows are skipped. The first event at or below the top row decides the
                    // date.
                    for (int i = firstRow; i < eventListItems.size(); i++) {
                        if (eventListItems.get(i) instanceof ListEvent) {
                            ListEvent event = ((ListEvent) eventListItems.get(i));

                            Calendar newFirstDate = Calendar.getInstance();
                            newFirstDate.setTime(event.getEventItem().getDate());
                            parentFragment.setCurrentDisplayDate(newFirstDate);
                            // If that event's date is outside the grid, startPosition falls back
                            // to 0 and the first cell is highlighted.
                            updateCalendarCurrentPosition();
                            highlightCell(startPosition);
                            startPosition = previousPosition;
                            break;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (eventListItems.get(position) instanceof ListEvent) {
                    Intent eventDetail = new Intent(getActivity(), EventDisplayActivity.class);
                    // Event must be a type accepted by one of Intent.putExtra's overloads.
                    eventDetail.putExtra("EventItem", ((ListEvent) eventListItems.get(position)).getEventItem());
                    startActivity(eventDetail);
                    // Must directly follow startActivity to replace the default transition.
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            }
        });
    }

    /**
     * Updates the calendar to the day of the passed in cell
     */
    private void highlightCell(int position) {
        ((TextView) calendarGrid.getChildAt(previousPosition)).setBackgroundColor(Color.TRANSPARENT);
        ((TextView) calendarGrid.getChildAt(previousPosition)).setTextColor(previousColor);
        TextView currentCell = (TextView) calendarGrid.getChildAt(position);
        previousPosition = position;
        previousColor = currentCell.getCurrentTextColor();

        currentCell.setTextColor(Color.WHITE);
        currentCell.setBackgroundColor(getResources().getColor(R.color.green));
    }

    /**
     * Move view so that the date at the top of screen is the current date being displayed for calendar.
     */
    private void moveEventsToPosition() {
        // -1 means no header was found, and the list is left where it is.
        int scrollPosition = -1;
        int prevDatePosition = -1;
        Date scrollToDate = parentFragment.getCurrentDisplayDate().getTime();

        // Walks the headers in list order. For headers on the 3rd and 7th with the displayed date
        // on the 5th, midnight of the 7th is after the 5th, so the 3rd's header is chosen.
        for (int i = 0; i < eventListItems.size(); i++) {
            if (!(eventListItems.get(i) instanceof Header)) {
                continue;
            }
            Date currentEventDate = ((Header) eventListItems.get(i)).getDate();
            // A header of the displayed day is taken at once, whatever the times of day; this also
            // finds the last header when its day is the displayed one.
            if (datesAreEqualIgnoringTime(currentEventDate, scrollToDate)) {
                scrollPosition = i;
                break;
            } else {
                Calendar refCal = Calendar.getInstance();
                refCal.clear();
                refCal.setTime(currentEventDate);
                refCal.set(Calendar.HOUR_OF_DAY, 0);
                refCal.set(Calendar.MINUTE, 0);
                // If the first header is already later than the displayed date, that header is
                // used. If every header is earlier, nothing scrolls.
                if (parentFragment.getCurrentDisplayDate().before(refCal)) {
                    if (prevDatePosition != -1) {
                        scrollPosition = prevDatePosition;
                        break;
                    } else {
                        scrollPosition = i;
                        break;
                    }
                } else {
                    prevDatePosition = i;
                    continue;
                }
            }
        }

        scrollEventsListToPosition(scrollPosition);
    }

    /**
     * Scrolls the events list to the position of scrollTo
     * */
    private void scrollEventsListToPosition(int position) {
        final int scrollTo = position;

        if (scrollTo >= 0) {
            // Posted so setSelection runs after any pending layout or adapter change.
            eventsList.post(new Runnable() {
                @Override
                public void run() {
                    eventsList.setSelection(scrollTo);
                }
            });
        }
    }

    /**
     * Sets the forward button.
     */
    public void setForwardButton(ImageButton forward) {
        this.forward = forward;
    }

    /**
     * Sets the reverse button.
     */
    public void setReverseButton(ImageButton reverse) {
        this.reverse = reverse;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case EVENTS_LOADER:
                return EventsContract.getCursorLoader(getActivity());
            default:
                // Only EVENTS_LOADER is handled.
                return null;
        }
    }

    /**
     * Load data.
     */
    private void loadEventsData() {
        Loader loader = getLoaderManager().getLoader(EVENTS_LOADER);
        // A missing or reset loader is created. Otherwise it is restarted so the query runs again
        // and onLoadFinished is called with fresh data.
        if (loader == null || loader.isReset()) {
            getLoaderManager().initLoader(EVENTS_LOADER, null, this);
        } else {
            getLoaderManager().restartLoader(EVENTS_LOADER, null, this);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // On an empty cursor, the current list, availableWeeks and arrow states are left
        // unchanged.
        if (data.getCount() == 0) {
            return;
        }
        // Holds the weeks of the events from the week before the grid to the week after it, not
        // just displayed ones, so the arrows can check neighbouring weeks. Week numbers carry no
        // year, so events further off are left out.
        availableWeeks = new ArrayList<Integer>();
        eventListItems.clear();
        Calendar weekBeforeGrid = (Calendar) dateInGrid.get(0).clone();
        weekBeforeGrid.add(Calendar.DAY_OF_MONTH, -7);
        Calendar weekAfterGrid = (Calendar) dateInGrid.get(dateInGrid.size() - 1).clone();
        weekAfterGrid.add(Calendar.DAY_OF_MONTH, 8);

        data.moveToFirst();
        DataTranslator<Event> translator = new EventTranslator();
        Date previousDate = null;
        do {
            Event event = translator.fromCursor(data);
            int week = getWeekFromDate(event.getDate());
            if (!availableWeeks.contains(week) && !event.getDate().before(weekBeforeGrid.getTime())
                    && event.getDate().before(weekAfterGrid.getTime())) {
                availableWeeks.add(week);
            }
            if (eventIsDuringDisplayedDateRange(event)) {
                // A header is added whenever the day changes from the previous listed event, so
                // grouping relies on the cursor returning events in date order.
                if (previousDate == null || !datesAreEqualIgnoringTime(previousDate, event.getDate())) {
                    eventListItems.add(new Header(event.getDate()));
                    previousDate = event.getDate();
                }
                eventListItems.add(new ListEvent(event));
            }
        } while (data.moveToNext());
        updateDisplayItemsForNewCalendarData();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Returns the week of the year for the date.
     */
    private int getWeekFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The week number carries no year, and which day starts a week depends on the default
        // locale.
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Returns true if the event is in a week that is currently displayed, false if not.
     */
    private boolean eventIsDuringDisplayedDateRange(Event event) {
        if (event.getDate() == null) {
            return false;
        }
        Calendar date = Calendar.getInstance();
        date.setTime(event.getDate());
        int eventWeek = date.get(Calendar.WEEK_OF_YEAR);
        // Week numbers carry no year, so the event must also fall within the grid's own days.
        Calendar afterGrid = (Calendar) dateInGrid.get(dateInGrid.size() - 1).clone();
        afterGrid.add(Calendar.DAY_OF_MONTH, 1);
        return weeksInMonth.contains(eventWeek) && !date.before(dateInGrid.get(0)) && date.before(afterGrid);
    }

    /**
     * Update listview, empty view, and toggle the navigation buttons.
     */
    private void updateDisplayItemsForNewCalendarData() {
        hideEmptyMessageIfDataExists();
        // Reverse is checked against weekBefore and forward against weekAfter. Both buttons are
        // set by onActivityCreated, if not before through the setters, before the first load finishes.
        toggleNavigationButton(reverse, true, R.drawable.left_arrow_cal, R.drawable.left_arrow_light_gray_cal);
        toggleNavigationButton(forward, false, R.drawable.right_arrow_cal, R.drawable.right_arrow_light_gray_cal);
        eventsAdapter.notifyDataSetChanged();
    }

    /**
     * Hide the empty view if there is event data to display.
     */
    private void hideEmptyMessageIfDataExists() {
        if (eventListItems.size() > 0) {
            parentFragment.hideEmptyView();
        }
    }

    /**
     * Toggle the theme color and clickable property of either the forward or back button in calendar view
     * within the current month.
     *
     * @param button      the button to toggle
     * @param checkBefore true to check the week before the displayed range, false to check the week after it
     * @param activeRes   the resource to use as image if events exist in the checked week
     * @param inactiveRes the resource to use as image if no events exist in the checked week
     */
    private void toggleNavigationButton(ImageButton button, boolean checkBefore, int activeRes, int inactiveRes) {
        int weekNumToCheck = checkBefore ? weekBefore : weekAfter;

        boolean weekHasEvents = availableWeeks.contains(weekNumToCheck);
        // Disabling only blocks clicks. The icon switches to the grey variant.
        button.setClickable(weekHasEvents);
        int iconToDisplay = weekHasEvents ? activeRes : inactiveRes;
        button.setImageResource(iconToDisplay);
    }
}
