/*
 * Shows SiteDetailFragment full-screen with an up arrow that closes the screen.
 */
package com.cyvilor.centralpark;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Hosts SiteDetailFragment, which reads the "Location" of this activity's intent.
 */
public class SiteDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a recreation the fragment manager restores the fragment by itself; adding it again
        // would stack a second copy over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SiteDetailFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish returns to whatever screen started this one rather than to a declared parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
