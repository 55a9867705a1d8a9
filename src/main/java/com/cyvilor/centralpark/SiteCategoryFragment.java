/*
 * Builds the explore screen from two sources: the application's filter entries drive the category
 * rows, while a loader started in onCreate reads every location from LocationContract's cursor
 * into locationList. A tap maps the row's position to a filter id through the application's
 * dynamic filters, picks the matching locations and hands them with the row's title to
 * SiteCategoryListActivity. A tap before the first load has finished runs against a locationList
 * that is still empty.
 */
package com.cyvilor.centralpark;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvilor.centralpark.Data.contract.LocationContract;
import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.Data.model.LocationList;
import com.cyvilor.centralpark.Models.FilterElement;
import com.cyvilor.centralpark.Translator.DataTranslator;
import com.cyvilor.centralpark.Translator.LocationTranslator;
import com.cyvilor.centralpark.adapter.SiteCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Explore screen: lists the categories that have a filter entry and opens the visible locations
 * of the chosen one in SiteCategoryListActivity.
 */
public class SiteCategoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOCATIONS_LOADER = 0;
    private CPCApplication application;
    private LocationList locationList = new LocationList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (CPCApplication) getActivity().getApplication();
        // initLoader reuses a loader that already exists under this id, so calling it again on
        // recreation reconnects to it instead of querying anew.
        getLoaderManager().initLoader(LOCATIONS_LOADER, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.site_category_fragment, container, false);

        // Row 0 of the filter data is the "all" entry, which is no category.
        final List<FilterElement> filters = application.getFilterData();
        filters.remove(0);

        ListView categoryList = (ListView) rootView.findViewById(R.id.category_list);
        categoryList.setAdapter(new SiteCategoryAdapter(getActivity(), filters));
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts rows after the removal above, so the first category row is order
                // index 0.
                int filterId = application.getDynamicFilters().getFilterIdForOrderIndex(position);

                Intent siteList = new Intent(getActivity(), SiteCategoryListActivity.class);
                // The intent extra needs an ArrayList, hence the copy of the filtered result.
                siteList.putParcelableArrayListExtra("Locations",
                        new ArrayList<>(locationList.filterByMenuOrCategory(filterId)));
                siteList.putExtra("Category_Title", filters.get(position).getTitle());
                startActivity(siteList);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return LocationContract.getCursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Cleared first so a second delivery of the cursor replaces the list instead of appending
        // to it.
        locationList.clear();
        DataTranslator<Location> translator = new LocationTranslator();
        // A cursor handed on again keeps its position, so reading starts over from the top.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            locationList.add(translator.fromCursor(cursor));
        }
    }

    /**
     * locationList holds translated Location objects, not the cursor, so there is nothing to let
     * go of here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
