package com.cyvilor.centralpark.sites;

import static com.cyvilor.centralpark.sites.SitesTestData.idle;
import static com.cyvilor.centralpark.sites.SitesTestData.open;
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

import java.time.Duration;

/** J7: the site detail screen. */
@RunWith(RobolectricTestRunner.class)
public class SiteDetailTest {

    private static int favoriteImage(SiteDetailActivity activity) {
        ImageButton favorite = (ImageButton) activity.findViewById(R.id.favorite_btn);
        return shadowOf(favorite.getDrawable()).getCreatedFromResId();
    }

    /** The visible locations as the park map reads them. */
    private static LocationList mapLocations() {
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
        assertEquals("Single", map.getStringExtra("MapType"));
        assertEquals(1, ((Location) map.getParcelableExtra("Location")).getId());

        activity.findViewById(R.id.support_launch).performClick();
        Intent donate = shadowOf(activity).getNextStartedActivity();
        assertEquals(DonateActivity.class.getName(), donate.getComponent().getClassName());
        DonateActivity donateScreen = Robolectric.buildActivity(DonateActivity.class, donate).setup().get();
        idle();
        assertTrue(donateScreen.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SupportFragment);
    }

    @Test
    public void longDescriptionIsCutToItsSpaceWithReadMoreAndReadLess() {
        // Animations an earlier test left running lost their frame messages when the looper was
        // reset, and would keep nineoldandroids from scheduling frames for new ones.
        ValueAnimator.clearAllAnimations();
        StringBuilder description = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            description.append("<p>Paragraph ").append(i).append("</p>");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiteDetailActivity.class)
                .putExtra("Location", stored(1, "The Ramble", 8, description.toString(), null, false));
        ActivityController<SiteDetailActivity> controller = Robolectric.buildActivity(SiteDetailActivity.class, intent).create().start();
        // The detail's location loader sets the full text back when it delivers; let it deliver
        // before the window's first layout passes make the cut.
        LoaderManager loaders = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getLoaderManager();
        do {
            idle();
        } while (loaders.hasRunningLoaders());
        SiteDetailActivity activity = controller.postCreate(null).resume().visible().get();
        idle();
        TextView body = (TextView) activity.findViewById(R.id.site_item_body);
        Button readMore = (Button) activity.findViewById(R.id.read_more_btn);
        // 140 dp of body at one line per getLineHeight() px.
        int fits = body.getHeight() / body.getLineHeight();
        assertEquals(fits, body.getMaxLines());
        assertEquals(View.VISIBLE, readMore.getVisibility());
        assertFalse(body.getText().toString().contains("Paragraph 9"));

        readMore.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Read Less", readMore.getText().toString());
        assertTrue(body.getText().toString().contains("Paragraph 9"));
        assertEquals(100, body.getMaxLines());

        readMore.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Read More", readMore.getText().toString());
        assertEquals(fits, body.getMaxLines());
        assertFalse(body.getText().toString().contains("Paragraph 9"));
    }

    @Test
    public void emptyDescriptionNoPhotoOpAndShortAudioUrlHideTheirSections() {
        SiteDetailActivity activity = open(stored(2, "Sheep Meadow", 8, "", "a.mp", false));
        assertEquals(View.GONE, visibility(activity, R.id.body_layout));
        assertEquals(View.GONE, visibility(activity, R.id.photo_op_layout));
        assertEquals(View.GONE, visibility(activity, R.id.audio_tour));
    }
}
