/*
 * Robolectric tests for SiteDetailActivity: the site's title and text, a favourite toggle stored
 * in the location provider, map and donate launches, read-more cutting, hiding empty sections, and
 * the next-event lookup. Sites are stored and opened through SitesTestData helpers. The favourite
 * is read back through the same cursor loader and LocationTranslator the park map uses. Next-event
 * tests first write a serialized map from week-of-year keys to event lists into the app's
 * EventsByWeek file. Some replace the AsyncTask executor so the search is held as a Runnable that
 * the test runs when and where it chooses.
 */
package com.cyvilor.centralpark.sites;

import static com.cyvilor.centralpark.sites.SitesTestData.idle;
import static com.cyvilor.centralpark.sites.SitesTestData.open;
import static com.cyvilor.centralpark.sites.SitesTestData.opened;
import static com.cyvilor.centralpark.sites.SitesTestData.stored;
import static com.cyvilor.centralpark.sites.SitesTestData.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvilor.centralpark.Data.contract.LocationContract;
import com.cyvilor.centralpark.Data.model.Event;
import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.Data.model.LocationList;
import com.cyvilor.centralpark.DonateActivity;
import com.cyvilor.centralpark.MapSingleItemActivity;
import com.cyvilor.centralpark.R;
import com.cyvilor.centralpark.SiteDetailActivity;
import com.cyvilor.centralpark.SupportFragment;
import com.cyvilor.centralpark.Translator.LocationTranslator;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/** The site detail screen. */
@RunWith(RobolectricTestRunner.class)
public class SiteDetailTest {

    private static int favoriteImage(SiteDetailActivity activity) {
        ImageButton favorite = (ImageButton) activity.findViewById(R.id.favorite_btn);
        // Reports the resource the favourite button's image was loaded from, which tells
        // favorites_on from favorites_off.
        return shadowOf(favorite.getDrawable()).getCreatedFromResId();
    }

    /** The visible locations as the park map reads them. */
    private static LocationList mapLocations() {
        // loadInBackground runs the loader's query synchronously on the test thread, giving the
        // same rows the map receives.
        Cursor cursor = LocationContract.getCursorLoader(RuntimeEnvironment.getApplication()).loadInBackground();
        LocationList list = new LocationList();
        while (cursor.moveToNext()) {
            list.add(new LocationTranslator().fromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    @Test
    public void detailShowsTheSiteStoresTheFavouriteAndOpensMapAndDonate() {
        // The description is HTML and the audio file is null, so the body must show the text
        // without tags and the tour must be hidden.
        Location site = stored(1, "Bethesda Fountain", 3, "<p>The <b>Angel</b> of the Waters</p>", null, true);
        SiteDetailActivity activity = open(site);

        assertEquals("Bethesda Fountain", ((TextView) activity.findViewById(R.id.title_txt)).getText().toString());
        assertEquals("The Angel of the Waters", ((TextView) activity.findViewById(R.id.site_item_body)).getText().toString().trim());
        assertEquals(View.VISIBLE, visibility(activity, R.id.photo_op_layout));
        assertEquals(View.GONE, visibility(activity, R.id.audio_tour));
        assertEquals(R.drawable.favorites_off, favoriteImage(activity));

        activity.findViewById(R.id.favorite_btn).performClick();
        idle();
        assertEquals(R.drawable.favorites_on, favoriteImage(activity));
        // Reopened from the list's stale copy, the stored choice still shows.
        assertEquals(R.drawable.favorites_on, favoriteImage(open(site)));
        assertEquals("Bethesda Fountain",
                mapLocations().filterByMenuOrCategory(LocationList.FAVORITES_MENU_FILTER).get(0).getName());

        activity.findViewById(R.id.map_btn).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapSingleItemActivity.class.getName(), map.getComponent().getClassName());
        // The map screen is told to show one site, passed whole as the Location parcelable.
        assertEquals("Single", map.getStringExtra("MapType"));
        assertEquals(1, ((Location) map.getParcelableExtra("Location")).getId());

        activity.findViewById(R.id.support_launch).performClick();
        Intent donate = shadowOf(activity).getNextStartedActivity();
        assertEquals(DonateActivity.class.getName(), donate.getComponent().getClassName());
        DonateActivity donateScreen = Robolectric.buildActivity(DonateActivity.class, donate).setup().get();
        idle();
        // The donate activity hosts SupportFragment as its content view.
        assertTrue(donateScreen.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SupportFragment);
    }

    @Test
    public void longDescriptionIsCutToItsSpaceWithReadMoreAndReadLess() {
        // Animations an earlier test left running lost their frame messages when the looper was
        // reset, and would keep nineoldandroids from scheduling frames for new ones.
        ValueAnimator.clearAllAnimations();
        // Ten paragraphs are far more than the 140 dp body holds, so the text must be cut.
        StringBuilder description = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            description.append("<p>Paragraph ").append(i).append("</p>");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiteDetailActivity.class)
                .putExtra("Location", stored(1, "The Ramble", 8, description.toString(), null, false));
        // Only created and started, so no layout has happened yet and the loader can deliver
        // first.
        ActivityController<SiteDetailActivity> controller = Robolectric.buildActivity(SiteDetailActivity.class, intent).create().start();
        // The detail's location loader sets the full text back when it delivers; let it deliver
        // before the window's first layout passes make the cut.
        LoaderManager loaders = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getLoaderManager();
        // do-while idles at least once, then keeps idling until the fragment's loaders have
        // finished.
        do {
            idle();
        } while (loaders.hasRunningLoaders());
        SiteDetailActivity activity = controller.postCreate(null).resume().visible().get();
        idle();
        TextView body = (TextView) activity.findViewById(R.id.site_item_body);
        Button readMore = (Button) activity.findViewById(R.id.read_more_btn);
        // 140 dp of body at one line per getLineHeight() px.
        int fits = body.getHeight() / body.getLineHeight();
        // The cut keeps only whole lines that fit; integer division drops a partly visible line,
        // so a body 290 px high with 28 px lines allows 10.
        assertEquals(fits, body.getMaxLines());
        assertEquals(View.VISIBLE, readMore.getVisibility());
        assertFalse(body.getText().toString().contains("Paragraph 9"));

        readMore.performClick();
        // Two seconds of looper time let the expand animation finish before the text and labels
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Read Less", readMore.getText().toString());
        assertTrue(body.getText().toString().contains("Paragraph 9"));
        // Expanded, the body allows up to 100 lines.
        assertEquals(100, body.getMaxLines());

        readMore.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Read More", readMore.getText().toString());
        // Collapsing restores the same cut, and the last paragraph is hidden again.
        assertEquals(fits, body.getMaxLines());
        assertFalse(body.getText().toString().contains("Paragraph 9"));
    }

    @Test
    public void emptyDescriptionNoPhotoOpAndShortAudioUrlHideTheirSections() {
        // Empty text and a four-character audio URL each hide their section, and a false last
        // argument gives no photo op.
        SiteDetailActivity activity = open(stored(2, "Sheep Meadow", 8, "", "a.mp", false));
        assertEquals(View.GONE, visibility(activity, R.id.body_layout));
        assertEquals(View.GONE, visibility(activity, R.id.photo_op_layout));
        assertEquals(View.GONE, visibility(activity, R.id.audio_tour));
    }

    /** Writes the events file the next-event search reads: event lists keyed by week of year. */
    private static void eventsByWeek(LinkedHashMap<String, List<Event>> weeks) throws Exception {
        // Mode 0 is MODE_PRIVATE; try-with-resources closes the stream so the whole map is on disk
        // before the screen reads it.
        try (ObjectOutputStream out = new ObjectOutputStream(
                RuntimeEnvironment.getApplication().openFileOutput("EventsByWeek", 0))) {
            out.writeObject(weeks);
        }
    }

    /** The next-event search held back from its thread, to be run by the test. */
    private static List<Runnable> heldSearch() {
        List<Runnable> held = new ArrayList<>();
        // After this, each AsyncTask submission is added to the list instead of being run, so the
        // search waits until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    @Test
    public void nextEventWithoutAnEndTimeShowsItsStart() throws Exception {
        Date start = new Date(System.currentTimeMillis() + 86400000L);
        Event concert = new Event();
        concert.setTitle("Concert");
        // The start time is written in the yyyy-MM-dd HH:mm:ss form the event is stored with.
        concert.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(start));
        Field site = Event.class.getDeclaredField("locationId");
        site.setAccessible(true);
        // The event's location id is set by reflection to 1 so it belongs to the site opened
        // below.
        site.setInt(concert, 1);
        List<Event> events = new ArrayList<>();
        events.add(concert);
        LinkedHashMap<String, List<Event>> weeks = new LinkedHashMap<>();
        // The event is filed under the current week-of-year key, where the search starts looking.
        weeks.put(String.valueOf(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)), events);
        eventsByWeek(weeks);

        SiteDetailActivity activity = open(stored(1, "Bethesda Fountain", 3, "Angel", null, true));
        assertEquals(View.VISIBLE, visibility(activity, R.id.next_event));
        assertEquals("Concert", ((TextView) activity.findViewById(R.id.event_title)).getText().toString());
        // The shown detail is the start alone, formatted as month/day/year followed by 12-hour
        // time and an AM/PM marker.
        assertEquals(new SimpleDateFormat("M/d/yyyy h:mma", Locale.US).format(start),
                ((TextView) activity.findViewById(R.id.event_detail)).getText().toString());
    }

    @Test
    public void nextEventSearchEndsWhenNoWeekOfTheYearHasOne() throws Exception {
        LinkedHashMap<String, List<Event>> weeks = new LinkedHashMap<>();
        // Every week key from 1 to 53 is present but empty, so the search must finish without
        // finding an event.
        for (int week = 1; week <= 53; week++) {
            weeks.put(String.valueOf(week), new ArrayList<Event>());
        }
        eventsByWeek(weeks);
        List<Runnable> search = heldSearch();
        open(stored(1, "Bethesda Fountain", 3, "Angel", null, true));

        // The held search runs on a daemon thread, so a search that never ends cannot keep the JVM
        // alive; after five seconds it must have finished.
        Thread thread = new Thread(search.get(0));
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void nextEventSearchStartedAfterTheScreenIsLeftEndsQuietly() {
        List<Runnable> search = heldSearch();
        ActivityController<SiteDetailActivity> controller = opened(stored(1, "Bethesda Fountain", 3, "Angel", null, true)).setup();
        // The screen is destroyed before the held search runs.
        controller.pause().stop().destroy();
        // Before the search reaches its thread, the screen is gone.
        search.get(0).run();
        idle();
    }
}
