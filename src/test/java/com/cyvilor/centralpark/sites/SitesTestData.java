package com.cyvilor.centralpark.sites;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyvilor.centralpark.Data.contract.LocationContract;
import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.SiteDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Sites stored through the app's own provider, and the detail screen opened on one. */
final class SitesTestData {

    /** Idles the main looper until it stays empty for 100 ms: cursor loaders query on other threads. */
    static void idle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int quiet = 0, round = 0; quiet < 10 && round < 500; round++) {
            main.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            quiet = main.isIdle() ? quiet + 1 : 0;
        }
    }

    /** A visible site; thumbnail "thumb_mask" is a bundled drawable, so no image is fetched. */
    static Location stored(int id, String name, int filter, String description, String audio, boolean photoOp) {
        Location site = new Location();
        site.setId(id);
        site.setName(name);
        site.setFilter(filter);
        site.setLatitude(40.774);
        site.setLongitude(-73.971);
        site.setDescription(description);
        site.setAudioURL(audio);
        site.setAudioCelebrity("Ranger Ann");
        site.setThumbnail("thumb_mask");
        site.setPhotoOp(photoOp);
        site.setVisible(true);
        site.setFavorite(false);
        site.setAudioCached(false);
        site.setRestroom(false);
        site.setMapPriority(false);
        LocationContract.insertOrUpdate(RuntimeEnvironment.getApplication(), site);
        return site;
    }

    static SiteDetailActivity open(Location site) {
        SiteDetailActivity activity = opened(site).setup().get();
        idle();
        return activity;
    }

    /** The detail screen's controller before any step of its life, to take it through them all. */
    static ActivityController<SiteDetailActivity> opened(Location site) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiteDetailActivity.class)
                .putExtra("Location", site);
        return Robolectric.buildActivity(SiteDetailActivity.class, intent);
    }

    static int visibility(SiteDetailActivity activity, int id) {
        View view = activity.findViewById(id);
        return view.getVisibility();
    }

    private SitesTestData() {}
}
