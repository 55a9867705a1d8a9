/*
 * Reads the locations and title from its intent and picks a grid or a row layout by screen width
 * in dp. Whichever list the layout holds under site_list is filled through one SiteViewAdapter
 * reference, and a tap sends the tapped Location on to SiteDetailActivity.
 */
package com.cyvilor.centralpark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.adapter.SiteGridViewAdapter;
import com.cyvilor.centralpark.adapter.SiteViewAdapter;

import java.util.ArrayList;

/**
 * Lists the locations passed under "Locations" with the title "Category_Title": rows on narrow
 * screens, a grid on screens at least 600 dp wide. A choice opens the site's detail.
 */
public class SiteCategoryListActivity extends AppCompatActivity {

    private static final int GRID_COLUMNS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CPCApplication application = (CPCApplication) getApplication();

        final ArrayList<Location> locations = getIntent().getParcelableArrayListExtra("Locations");
        setTitle(getIntent().getStringExtra("Category_Title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same 600 dp width rule as HomeUtility.divideHeader.
        int width = application.getWidth(this);
        SiteViewAdapter adapter;
        // Pixels over density gives dp: a 1200 px wide screen at density 2.0 is 600 dp and gets
        // the grid, at density 3.0 it is 400 dp and gets rows.
        if (width / getResources().getDisplayMetrics().density >= 600) {
            // The grid is looked up only after this, since findViewById searches the content set
            // here.
            setContentView(R.layout.site_category_grid);
            ((GridView) findViewById(R.id.site_list)).setNumColumns(GRID_COLUMNS);
            SiteGridViewAdapter gridAdapter = new SiteGridViewAdapter(this);
            // Each cell is as tall as the full width over the column count: 1200 px wide gives 400
            // px cells.
            gridAdapter.setCellHeight(width / GRID_COLUMNS);
            adapter = gridAdapter;
        } else {
            setContentView(R.layout.site_category_list);
            adapter = new SiteViewAdapter(this);
        }
        adapter.setLocations(locations);

        // Both layouts use the id site_list, and AbsListView covers the grid and the list alike.
        AbsListView siteList = (AbsListView) findViewById(R.id.site_list);
        siteList.setAdapter(adapter);
        siteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent siteDetail = new Intent(SiteCategoryListActivity.this, SiteDetailActivity.class);
                // position indexes the same list the adapter was given, so the tapped row's
                // Location is the one sent.
                siteDetail.putExtra("Location", locations.get(position));
                startActivity(siteDetail);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
