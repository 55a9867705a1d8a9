package com.cyvilor.centralpark;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyvilor.centralpark.Back.OnBackPressedListener;
import com.cyvilor.centralpark.menu.Item;

/**
 * The home screen. A drawer lists the menu items in the order of Item, and the chosen item's
 * fragment fills the content frame. It opens on Item.HOME.
 */
public class LayoutActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private String[] menuTitles;
    private OnBackPressedListener onBackPressedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout);

        menuTitles = getResources().getStringArray(R.array.menu_titles);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, menuTitles));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The rows are the titles of Item in its order, so the position is the ordinal.
                selectMenuItem(Item.values()[position]);
            }
        });

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a restart the fragment manager brings back the fragment that was shown.
        if (savedInstanceState == null) {
            selectMenuItem(Item.HOME);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Shows a new fragment of the item, marks the item in the drawer and closes it. The back
     * listener of the fragment shown before is dropped; a new one comes from the new fragment.
     */
    public void selectMenuItem(Item item) {
        Fragment fragment = item.getFragment();
        // FragmentMenuItem gives null when the class cannot be instantiated.
        if (fragment == null) {
            return;
        }
        String title = menuTitles[item.ordinal()];
        // ParkMapFragment takes its title from "menu_title".
        if (fragment.getArguments() != null) {
            fragment.getArguments().putString("menu_title", title);
        }
        onBackPressedListener = null;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        drawerList.setItemChecked(item.ordinal(), true);
        setTitle(title);
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Called by a fragment that keeps its own child back stack (BlogFragment).
     */
    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    /**
     * Back pops the listener's child stack while it has entries; otherwise it goes back as usual.
     */
    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null && !onBackPressedListener.stackEmpty()) {
            onBackPressedListener.doBack();
        } else {
            super.onBackPressed();
        }
    }
}
