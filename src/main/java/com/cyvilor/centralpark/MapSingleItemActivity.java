/*
 * Puts a ParkMapFragment over the whole content and hands it the launching intent's extras as its
 * arguments; up closes the screen.
 */
package com.cyvilor.centralpark;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Hosts the single-site map, ParkMapFragment, with the intent's extras ("MapType", "Location",
 * "menu_title") as its arguments.
 */
public class MapSingleItemActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment with its saved arguments, so a
        // second one is not added.
        if (savedInstanceState == null) {
            Fragment fragment = new ParkMapFragment();
            // The extras bundle is passed as the arguments; if the intent has no extras, the
            // fragment gets no arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes the activity and returns to whatever started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
