/*
 * Robolectric tests that walk the site screens the way a user does, using categories and sites
 * stored through the app's own contracts so the screens read them as they read real data. The
 * first test opens the home LayoutActivity, switches to Explore, checks and clicks the category
 * list, and follows each started intent into the next screen. Robolectric records started
 * activities but does not launch them, so each next screen is built by hand from the intent taken
 * off the shadow. The second test starts the site list straight from an intent on a wide-screen
 * configuration and checks the grid cells. idle() follows each setup so loader results reach the
 * views before they are read.
 */
package com.cyvilor.centralpark.sites;

import static com.cyvilor.centralpark.sites.SitesTestData.idle;
import static com.cyvilor.centralpark.sites.SitesTestData.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvilor.centralpark.Data.contract.CategoryContract;
import com.cyvilor.centralpark.Data.model.Category;
import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.LayoutActivity;
import com.cyvilor.centralpark.R;
import com.cyvilor.centralpark.SiteCategoryListActivity;
import com.cyvilor.centralpark.SiteDetailActivity;
import com.cyvilor.centralpark.menu.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Explore lists the categories, a category lists its sites, a site opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class SitesExploreTest {

    /**
     * Stores an enabled category with fixed map icons; leftIcon is the only field the tests vary.
     */
    private static void category(int id, String name, String leftIcon) {
        Category category = new Category();
        category.setId(id);
        category.setName(name);
        category.setEnabled(true);
        category.setLeftIcon(leftIcon);
        category.setMapPinIcon("map_information");
        category.setDotIcon("mapdot_blue");
        CategoryContract.insertOrUpdate(RuntimeEnvironment.getApplication(), category);
    }

    /**
     * Gives the site list the same two extras that the Explore click is checked to send: the sites
     * under "Locations" and a fixed title.
     */
    private static Intent siteList(ArrayList<Location> sites) {
        return new Intent(RuntimeEnvironment.getApplication(), SiteCategoryListActivity.class)
                .putParcelableArrayListExtra("Locations", sites).putExtra("Category_Title", "Fountains");
    }

    @Test
    public void aCategoryListsItsSitesAndASiteOpensItsDetail() {
        category(3, "fountains", "thumb_mask");
        category(5, "bridges", null); // no left icon: not listed
        category(8, "gardens", "thumb_mask");
        // The filter argument matches a category id, so sites 1 and 4 belong to fountains (3) and
        // site 2 to the unlisted bridges (5).
        stored(1, "Bethesda Fountain", 3, "<p>Angel of the Waters</p>", null, true);
        stored(2, "Bow Bridge", 5, "Cast iron", null, false);
        stored(4, "Cherry Hill Fountain", 3, "A horse trough", null, false);

        // setup() runs create, start and resume. idle() then drains the main looper so the loaded
        // categories are in place before the menu switches.
        LayoutActivity home = Robolectric.buildActivity(LayoutActivity.class).setup().get();
        idle();
        home.selectMenuItem(Item.EXPLORE);
        idle();

        ListView categories = (ListView) home.findViewById(R.id.category_list);
        // Only fountains and gardens have a left icon, so two rows are expected, and the stored
        // lowercase names come back capitalised.
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals("Fountains", categories.getAdapter().getItem(0));
        assertEquals("Gardens", categories.getAdapter().getItem(1));
        // A null convertView makes the adapter inflate a fresh row, which then serves as the
        // clicked view.
        View row = categories.getAdapter().getView(0, null, categories);
        assertEquals("Fountains", ((TextView) row.findViewById(R.id.category_title)).getText().toString());
        categories.performItemClick(row, 0, 0);

        // The click only records an intent, so the list screen is built below from that intent and
        // its extras.
        Intent listIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(SiteCategoryListActivity.class.getName(), listIntent.getComponent().getClassName());
        assertEquals("Fountains", listIntent.getStringExtra("Category_Title"));

        SiteCategoryListActivity list = Robolectric.buildActivity(SiteCategoryListActivity.class, listIntent).setup().get();
        idle();
        assertEquals("Fountains", list.getTitle().toString());
        ListView sites = (ListView) list.findViewById(R.id.site_list);
        // Only the two fountain sites are listed; the bridge site is left out.
        assertEquals(2, sites.getAdapter().getCount());
        View siteRow = sites.getAdapter().getView(1, null, sites);
        assertEquals("Cherry Hill Fountain", ((TextView) siteRow.findViewById(R.id.siteTitle)).getText().toString());
        // Clicking row 1 must start the detail screen with that row's Location parcel, which is
        // checked by name below.
        sites.performItemClick(siteRow, 1, 1);

        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(SiteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Cherry Hill Fountain", ((Location) detail.getParcelableExtra("Location")).getName());
    }

    /**
     * The 800dp by 1200dp qualifier makes resources resolve for a wide screen, where site_list is
     * expected to be a GridView.
     */
    @Test
    @Config(qualifiers = "w800dp-h1200dp")
    public void wideScreensShowTheSitesAsAGrid() {
        ArrayList<Location> sites = new ArrayList<>();
        // stored() both writes the site and returns it, so the stored object is the one put into
        // the intent.
        sites.add(stored(1, "Bethesda Fountain", 3, "Angel", null, true));
        SiteCategoryListActivity list = Robolectric.buildActivity(SiteCategoryListActivity.class, siteList(sites)).setup().get();
        idle();

        // The view is cast to AbsListView so the lookup holds for either layout until the
        // instanceof check.
        AbsListView grid = (AbsListView) list.findViewById(R.id.site_list);
        assertTrue(grid instanceof GridView);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Bethesda Fountain", ((TextView) cell.findViewById(R.id.grid_title)).getText().toString());
        // With an 800 px width, the expected image height is 800 / 3 = 266, because integer
        // division drops the remainder.
        int width = list.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width / 3, cell.findViewById(R.id.grid_image).getLayoutParams().height);
    }
}
