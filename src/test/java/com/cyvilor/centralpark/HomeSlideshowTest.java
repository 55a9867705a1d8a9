package com.cyvilor.centralpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.cyvilor.centralpark.Data.contract.LocationContract.LocationEntry;
import com.cyvilor.centralpark.Data.model.ImageContents;
import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.menu.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home screen's slideshow, banner, indicators and buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeSlideshowTest {

    private ActivityController<LayoutActivity> controller;
    private LayoutActivity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads the given captions as home images (image i at http://localhost:8089/home/i.jpg). */
    private void startWith(String... captions) {
        List<ImageContents> images = new ArrayList<ImageContents>();
        for (int i = 0; i < captions.length; i++) {
            ImageContents image = new ImageContents();
            image.setImage_url("http://localhost:8089/home/" + i + ".jpg");
            image.setCaption(captions[i]);
            images.add(image);
        }
        ((CPCApplication) RuntimeEnvironment.getApplication()).setHomeImages(images);
        // Paused at once: onPause cancels the slideshow's timer, so pages change only when a
        // test moves them.
        controller = Robolectric.buildActivity(LayoutActivity.class).setup().pause();
        activity = controller.get();
        idle();
    }

    private String banner() {
        // Robolectric's ViewAnimator shadow counts the shown child itself, while
        // ViewSwitcher.getNextView reads the real index, which stays 0: every setText lands in
        // the same child, which so holds the latest text.
        TextSwitcher switcher = (TextSwitcher) activity.findViewById(R.id.banner_text);
        return ((TextView) switcher.getNextView()).getText().toString();
    }

    /** The number (1 to 4) of the one indicator lit green; each other one must be gray. */
    private int litIndicator() {
        int[] ids = {R.id.indicator1, R.id.indicator2, R.id.indicator3, R.id.indicator4};
        int lit = 0;
        for (int i = 0; i < 4; i++) {
            int res = shadowOf(activity.findViewById(ids[i]).getBackground()).getCreatedFromResId();
            if (res == R.drawable.indicator_green) {
                assertEquals(0, lit);
                lit = i + 1;
            } else {
                assertEquals(R.drawable.indicator_gray, res);
            }
        }
        return lit;
    }

    private ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    private Bundle slide(int position) {
        Fragment page = ((FragmentStatePagerAdapter) pager().getAdapter()).getItem(position);
        return page.getArguments();
    }

    /** Lets a smooth page change run to its end, so the pager reports the idle state. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pager().computeScroll();
        pager().computeScroll();
        idle();
    }

    @Test
    public void slideshowShowsCaptionsAndAdvancesByItself() throws InterruptedException {
        startWith("Bethesda", "Bow Bridge", "Great Lawn", "The Mall");
        assertEquals("Bethesda", banner());
        assertEquals(1, litIndicator());
        assertEquals("http://localhost:8089/home/2.jpg", slide(3).getString("url"));

        // On resume a timer advances the pager after 6 s.
        controller.resume();
        long end = System.currentTimeMillis() + 10000;
        while (pager().getCurrentItem() == 1 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        controller.pause();
        assertEquals(2, pager().getCurrentItem());
        assertEquals("Bow Bridge", banner());
        assertEquals(2, litIndicator());
    }

    @Test
    public void slideshowWrapsAroundBothWays() {
        startWith("A", "B", "C", "D");
        pager().setCurrentItem(4, false);
        assertEquals("D", banner());

        // Forward from the last slide: page 5 lights indicator 1 and settles on slide 1.
        pager().setCurrentItem(5, true);
        assertEquals(1, litIndicator());
        settle();
        assertEquals(1, pager().getCurrentItem());
        assertEquals("A", banner());

        // Back from the first slide: page 0 lights indicator 4 and settles on slide 4.
        pager().setCurrentItem(0, true);
        assertEquals(4, litIndicator());
        settle();
        assertEquals(4, pager().getCurrentItem());
        assertEquals("D", banner());
        assertEquals(4, litIndicator());
    }

    @Test
    public void fewerThanFourImagesArePaddedWithTheLast() {
        startWith("A", "B");
        List<ImageContents> images = ((CPCApplication) activity.getApplication()).getHomeImages();
        assertEquals(4, images.size());
        assertEquals("B", images.get(2).getCaption());
        assertEquals("B", images.get(3).getCaption());
        assertEquals("A", banner());
        // The mirror page before slide 1 shows slide 4, the padded copy of the last image.
        assertEquals("http://localhost:8089/home/1.jpg", slide(0).getString("url"));
        assertEquals("http://localhost:8089/home/0.jpg", slide(5).getString("url"));
    }

    @Test
    public void withoutImagesTheBundledSlidesAndDefaultBannerShow() {
        startWith();
        assertEquals(activity.getString(R.string.home_banner_default), banner());
        assertEquals(6, pager().getAdapter().getCount());
        assertNull(slide(1).getString("url"));
        assertEquals(R.drawable.fall_viewpager, slide(1).getInt("ResId"));
        assertEquals(R.drawable.winter_viewpager, slide(0).getInt("ResId"));

        // Paging still moves the indicator, and the banner keeps its default text.
        pager().setCurrentItem(3, false);
        assertEquals(3, litIndicator());
        assertEquals(activity.getString(R.string.home_banner_default), banner());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        startWith();
        int[] buttons = {R.id.button_map, R.id.button_explore, R.id.button_events, R.id.donate_btn};
        Class<?>[] screens = {ParkMapFragment.class, SiteCategoryFragment.class, EventsFragment.class,
                SupportFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(screens[i], shown.getClass());
            activity.selectMenuItem(Item.HOME);
            idle();
        }
    }

    private static void addLocation(String name, String audio) {
        ContentValues row = new ContentValues();
        row.put(LocationEntry.COLUMN_NAME, name);
        row.put(LocationEntry.COLUMN_FILTER, 1);
        row.put(LocationEntry.COLUMN_LATITUDE, 40.77);
        row.put(LocationEntry.COLUMN_LONGITUDE, -73.97);
        row.put(LocationEntry.COLUMN_VISIBLE, 1);
        row.put(LocationEntry.COLUMN_AUDIO_URL, audio);
        RuntimeEnvironment.getApplication().getContentResolver().insert(LocationEntry.CONTENT_URI, row);
    }

    @Test
    public void audioGuideButtonListsTheLocationsWithAudio() throws InterruptedException {
        addLocation("Bethesda Terrace", "bethesda.mp3");
        addLocation("Sheep Meadow", null);
        startWith();

        // The audio locations come from a loader on a background thread.
        ArrayList<Location> locations = new ArrayList<Location>();
        Intent list = null;
        long end = System.currentTimeMillis() + 5000;
        while (locations.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
            activity.findViewById(R.id.audio_btn).performClick();
            list = shadowOf(activity).getNextStartedActivity();
            locations = list.getParcelableArrayListExtra("Locations");
        }
        assertEquals(SiteCategoryListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Audio", list.getStringExtra("Category_Title"));
        assertEquals(1, locations.size());
        assertEquals("Bethesda Terrace", locations.get(0).getName());
    }
}
