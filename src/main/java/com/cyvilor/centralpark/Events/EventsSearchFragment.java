/*
 * Searches upcoming events by title and shows the matches grouped under date headers. A cursor
 * loader reads the events, and onLoadFinished keeps those dated now or later in allEvents.
 * updateWithQuery filters allEvents into filteredItems, which is the list the adapter was built
 * on, and then notifies the adapter. Tapping an event row opens its detail screen, and
 * setSearchView must have been called before that.
 */
package com.cyvilor.centralpark.Events;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvilor.centralpark.Calendar.Header;
import com.cyvilor.centralpark.Calendar.ListEvent;
import com.cyvilor.centralpark.Calendar.ListItem;
import com.cyvilor.centralpark.Calendar.TwoTypeArrayAdapter;
import com.cyvilor.centralpark.Data.contract.EventsContract;
import com.cyvilor.centralpark.Data.model.Event;
import com.cyvilor.centralpark.R;
import com.cyvilor.centralpark.Translator.DataTranslator;
import com.cyvilor.centralpark.Translator.EventTranslator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventsSearchFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private List<ListItem> filteredItems;
    private List<Event> allEvents;
    private TwoTypeArrayAdapter eventsAdapter;

    private Boolean startQuery = true;

    private SearchView searchView;

    private static final int SEARCH_LOADER = 1; //used for searching

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView, so allEvents already exists when the loader delivers rows.
        getLoaderManager().initLoader(SEARCH_LOADER, null, this);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        allEvents = new ArrayList<>();
        filteredItems = new ArrayList<>();
        // The adapter keeps this list object, so later updates must change its contents rather
        // than assign a new list.
        eventsAdapter = new TwoTypeArrayAdapter(getActivity(), filteredItems);
        setListAdapter(eventsAdapter);

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Header rows ignore taps, and any other row is cast to ListEvent.
        if (!(filteredItems.get(position) instanceof Header)) {
            // searchView is null until setSearchView runs, so a tap before that throws.
            searchView.clearFocus();

            Intent eventDetail = new Intent(getActivity(), EventDisplayActivity.class);
            eventDetail.putExtra("EventItem", ((ListEvent) filteredItems.get(position)).getEventItem());
            startActivity(eventDetail);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    /**
     * Assumes events arrive sorted by date, because a header is added whenever an event's Date
     * differs from the previous one by Date.equals. Dates A, A, B give Header A, event, event,
     * Header B, event. Unsorted input A, B, A would repeat Header A.
     */
    private List<ListItem> getHeaderAndEvent(List<Event> eventsForCal) {
        List<ListItem> list = new ArrayList<>();
        Date currentDate = null;

        for (Event item : eventsForCal) {
            if (currentDate == null || !currentDate.equals(item.getDate())) {
                list.add(new Header(item.getDate()));
                currentDate = item.getDate();
            }
            list.add(new ListEvent(item));
        }

        return list;
    }

    public void updateWithQuery(String query) {
        // An empty query matches every title, because contains("") is true.
        if (!startQuery) {
            startQuery = true;
        } else {
            List<Event> searchResults = new ArrayList<>();

            for (Event element : allEvents) {
                // Both sides are lowercased with Locale.US, so matching ignores case the same way
                // on any device locale.
                if (element.getTitle().toLowerCase(Locale.US)
                        .contains(query.toLowerCase(Locale.US))) {
                    searchResults.add(element);
                }
            }

            filteredItems.clear();
            filteredItems.addAll(getHeaderAndEvent(searchResults));
            eventsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears only the shown rows; allEvents stays loaded for the next query.
     */
    public void resetList() {
        filteredItems.clear();
        eventsAdapter.notifyDataSetChanged();
    }

    public void setSearchView(SearchView sv) {
        searchView = sv;
    }

    /**
     * Uses a loader to access the database
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return EventsContract.getCursorLoader(getActivity());
    }

    /**
     * Things to do once the loader is finished loading
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor returns early, so allEvents keeps any earlier events instead of being
        // cleared.
        if (data.getCount() == 0) return;

        // This holds the current time, not midnight, so an event whose stored time is earlier than
        // now is dropped even if it falls today.
        Calendar today = Calendar.getInstance();

        data.moveToFirst();

        allEvents.clear();

        DataTranslator<Event> trans = new EventTranslator();

        do {
            Event event = trans.fromCursor(data);

            Calendar eventDate = Calendar.getInstance();
            eventDate.setTime(event.getDate());

            if (!eventDate.before(today)) {
                // Only allEvents is refilled here; the shown list changes on the next
                // updateWithQuery.
                allEvents.add(event);
            }
        } while (data.moveToNext());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //Not used
    }

}
