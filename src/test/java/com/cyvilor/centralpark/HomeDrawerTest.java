/*
 * Runs LayoutActivity under Robolectric and drives its left drawer as a tap would, treating each
 * row's position as the Item enum ordinal. A click replaces the fragment in content_frame, and the
 * tests check that fragment's class, the activity title and the checked row. The blog tests push a
 * page onto BlogFragment's child back stack. They then check that back pops that page before the
 * activity finishes, and that once another item is shown back finishes at once. The main looper is
 * idled after every step because fragment transactions and clicks only take effect when it runs.
 */
package com.cyvilor.centralpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.cyvilor.centralpark.menu.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer of LayoutActivity and back inside the blog. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    /**
     * Commits and posted click work queued on the main looper run only here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(LayoutActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * setup() takes the activity through create, start and resume; the idle lets the first
     * fragment transaction land, so HomeFragment is shown when this returns.
     */
    private static LayoutActivity start() {
        LayoutActivity activity = Robolectric.buildActivity(LayoutActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * The adapter's own row view is passed so the click reaches the list's item-click listener
     * like a tap; position and id are both the ordinal, so the drawer rows must follow the Item
     * order.
     */
    private static void choose(LayoutActivity activity, Item item) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        int position = item.ordinal();
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    @Test
    public void drawerListsTheNineItemsAndEachOpensItsScreen() {
        LayoutActivity activity = start();
        assertTrue(shown(activity) instanceof HomeFragment);

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        Class<?>[] screens = {HomeFragment.class, ParkMapFragment.class, SiteCategoryFragment.class,
                EventsFragment.class, SupportFragment.class, ShopFragment.class, BlogFragment.class,
                TwitterFragment2.class, AboutFragment.class};
        assertEquals(screens.length, drawer.getAdapter().getCount());
        // Map to About, then Home again from another screen.
        for (int i = 1; i <= screens.length; i++) {
            // i runs 1 to 9, and i % 9 gives ordinals 1 to 8 and then 0, so every screen is opened
            // and Home is chosen last, from About.
            Item item = Item.values()[i % screens.length];
            // The drawer label upper-cased must equal the enum name, e.g. a "Blog" row matches
            // BLOG.
            assertEquals(item.name(), drawer.getAdapter().getItem(item.ordinal()).toString().toUpperCase());
            choose(activity, item);
            assertEquals(item.name(), screens[item.ordinal()], shown(activity).getClass());
            // The title must be set to the chosen row's label.
            assertEquals(drawer.getAdapter().getItem(item.ordinal()), activity.getTitle().toString());
            assertEquals(item.ordinal(), drawer.getCheckedItemPosition());
        }
    }

    /** Puts one page on the blog's child back stack, as a followed link would. */
    private static FragmentManager blogWithOnePage(LayoutActivity activity) {
        choose(activity, Item.BLOG);
        FragmentManager child = shown(activity).getChildFragmentManager();
        // A bare Fragment stands for the followed page; addToBackStack makes the child stack count
        // exactly 1.
        child.beginTransaction().replace(R.id.blog_container, new Fragment()).addToBackStack(null).commit();
        idle();
        assertEquals(1, child.getBackStackEntryCount());
        return child;
    }

    @Test
    public void backInsideTheBlogPopsItsPagesBeforeLeaving() {
        LayoutActivity activity = start();
        FragmentManager child = blogWithOnePage(activity);

        // The first back only pops the child stack, so the activity stays and still shows the
        // blog.
        activity.onBackPressed();
        idle();
        assertEquals(0, child.getBackStackEntryCount());
        assertFalse(activity.isFinishing());
        assertTrue(shown(activity) instanceof BlogFragment);

        // With the child stack empty back goes back as usual.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blogListenerIsDroppedWhenAnotherItemIsShown() {
        LayoutActivity activity = start();
        blogWithOnePage(activity);

        // About is shown while the blog's child stack still holds its page; a single back then
        // finishes, so the blog's back handling no longer applies.
        activity.selectMenuItem(Item.ABOUT);
        idle();
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }
}
