/*
 * Exercises the park map (ParkMapFragment in LayoutActivity) and the single-site map
 * (MapSingleItemActivity) under Robolectric. setUp registers four categories and stores three
 * sites, so every test starts from the same markers. The helpers open a map and then poll, with
 * simulated time and real sleeps, until markers are placed. Directions tests serve canned XML from
 * a CoreFeedServer at /directions/xml, which tearDown closes. The route parser is also checked
 * directly on a parsed document. Map internals such as marker icons, myLocationEnabled and the
 * set-up handler are read by reflection.
 */
package com.cyvilor.centralpark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvilor.centralpark.Data.contract.LocationContract;
import com.cyvilor.centralpark.Data.model.Category;
import com.cyvilor.centralpark.Data.model.CategoryList;
import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.Helper.GMapV2Direction;
import com.cyvilor.centralpark.menu.Item;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * server stays null unless a test serves directions, and tearDown closes it only then.
     */
    private CPCApplication app;
    private CoreFeedServer server;
    /**
     * Kept because it is the one photo-op site, and it is the site the single-site map shows and
     * the favourites test toggles.
     */
    private Location shakespeare;

    @Before
    public void setUp() {
        app = (CPCApplication) RuntimeEnvironment.getApplication();
        CategoryList categories = new CategoryList();
        // Cleared before adding, so the filters hold exactly these four categories in this order.
        categories.clear();
        // The tests choose drawer rows 1 to 4, and the results they assert place gardens, food,
        // photo-ops and favourites on those rows in this order.
        categories.add(category(3, "gardens", "mapdot_green"));
        categories.add(category(5, "food", "mapdot_salmon"));
        categories.add(category(14, "photo-ops", "mapdot_blue"));
        categories.add(category(12, "favorites", "mapdot_gray"));
        app.setDynamicFilters(categories);
        // Two gardens and one food site, none favourite or map priority; only Shakespeare Garden
        // is a photo op.
        site(1, "Conservatory Garden", 3, false, 40.7940, -73.9524);
        shakespeare = site(2, "Shakespeare Garden", 3, true, 40.7797, -73.9694);
        site(3, "Boathouse", 5, false, 40.7753, -73.9690);
    }

    @After
    public void tearDown() {
        if (server != null) server.close();
    }

    private Category category(int id, String name, String dot) {
        Category c = new Category();
        c.setId(id);
        c.setName(name);
        c.setEnabled(true);
        c.setLeftIcon("map_information");
        c.setMapPinIcon("map_information");
        c.setDotIcon(dot);
        return c;
    }

    private Location site(int id, String name, int filter, boolean photoOp, double lat, double lng) {
        Location l = new Location();
        l.setId(id);
        l.setName(name);
        l.setFilter(filter);
        l.setPhotoOp(photoOp);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setVisible(true);
        l.setMapPriority(false);
        l.setFavorite(false);
        // Writes the site through LocationContract so the maps load it like any stored location.
        LocationContract.insertOrUpdate(app, l);
        return l;
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 50 ms simulated time and 10 ms real sleep, stopping early once the
        // condition holds; the final assert fails if it never does.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static ParkMapFragment mapFragment(FragmentActivity activity) {
        // Throws instead of returning null, so a missing map fails with its cause.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ParkMapFragment) return (ParkMapFragment) f;
        }
        throw new AssertionError("no map shown");
    }

    private static GoogleMap map(FragmentActivity activity) {
        // The GoogleMap is read from the fragment's MapView on each call, so helpers see the
        // current markers.
        return ((MapView) mapFragment(activity).getView().findViewById(R.id.mapview)).getMap();
    }

    private static List<String> titles(FragmentActivity activity) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map(activity).getMarkers()) titles.add(m.getTitle());
        // Sorted so the asserts do not depend on the order the map holds markers in.
        Collections.sort(titles);
        return titles;
    }

    /** The park map as the home drawer opens it, once its markers are placed. */
    private LayoutActivity openParkMap() throws InterruptedException {
        LayoutActivity activity = Robolectric.buildActivity(LayoutActivity.class).setup().get();
        showParkMap(activity);
        return activity;
    }

    /**
     * The idle commits the fragment switch; the wait then lasts until the first marker is placed.
     */
    private void showParkMap(final LayoutActivity activity) throws InterruptedException {
        activity.selectMenuItem(Item.MAP);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !map(activity).getMarkers().isEmpty());
    }

    /**
     * No row view is needed; position and id are both the row.
     */
    private static void chooseFilter(Activity activity, int row) {
        ((ListView) activity.findViewById(R.id.right_drawer)).performItemClick(null, row, row);
    }

    private Intent siteMapIntent() {
        // "MapType" set to "Single" plus the Location parcel are what the single-site map is
        // opened with.
        return new Intent(app, MapSingleItemActivity.class)
                .putExtra("MapType", "Single").putExtra("menu_title", "Map").putExtra("Location", shakespeare);
    }

    private MapSingleItemActivity openSiteMap() throws InterruptedException {
        final MapSingleItemActivity activity = Robolectric.buildActivity(MapSingleItemActivity.class, siteMapIntent()).setup().get();
        waitFor(() -> !map(activity).getMarkers().isEmpty());
        return activity;
    }

    private void serveDirections(int status, String body) throws Exception {
        // Any request to /directions/xml gets this status and body; the failure test serves 500
        // with an empty body.
        server = new CoreFeedServer().serve("/directions/xml", status, body.getBytes("UTF-8"));
    }

    private static String step(double[] start, String points, double[] end) {
        return "<step><travel_mode>WALKING</travel_mode>"
                + "<start_location><lat>" + start[0] + "</lat><lng>" + start[1] + "</lng></start_location>"
                + "<end_location><lat>" + end[0] + "</lat><lng>" + end[1] + "</lng></end_location>"
                + "<polyline><points>" + points + "</points></polyline></step>";
    }

    private static String route(String... steps) {
        // The steps are wrapped in one OK route with a single leg; the leg's own start location
        // 0,0 follows the steps.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirectionsResponse><status>OK</status><route><leg>"
                + String.join("", steps)
                + "<start_location><lat>0</lat><lng>0</lng></start_location></leg></route></DirectionsResponse>";
    }

    private static List<String> points(List<LatLng> route) {
        List<String> points = new ArrayList<>();
        // Locale.US keeps the decimal point a '.', and five decimals give e.g. 40.7711 as
        // "40.77110".
        for (LatLng p : route) points.add(String.format(Locale.US, "%.5f,%.5f", p.latitude, p.longitude));
        return points;
    }

    private void grantPosition(Activity activity, double lat, double lng) {
        // The permission and a last-known GPS fix give Directions an origin.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    // Every filter shows at first; choosing one keeps only its markers, and that choice
    // comes back the next time the map opens.
    @Test
    public void parkMapFiltersMarkersAndRestoresTheChoice() throws Exception {
        LayoutActivity activity = openParkMap();
        assertEquals(Arrays.asList("Boathouse", "Conservatory Garden", "Shakespeare Garden"), titles(activity));

        // Row 1 keeps only the gardens.
        chooseFilter(activity, 1);
        assertEquals(Arrays.asList("Conservatory Garden", "Shakespeare Garden"), titles(activity));

        // Switching to Home and back rebuilds the map, so the kept choice must come from the
        // application's filter data, whose entry 0 then reads unchecked.
        activity.selectMenuItem(Item.HOME);
        showParkMap(activity);
        assertEquals(Arrays.asList("Conservatory Garden", "Shakespeare Garden"), titles(activity));
        assertFalse(app.getFilterData().get(0).getChecked());
    }

    // A marker in a hidden category stays while a special filter (photo ops) still holds it.
    @Test
    public void hidingACategoryKeepsMarkersOfASpecialFilter() throws Exception {
        LayoutActivity activity = openParkMap();
        chooseFilter(activity, 1);
        chooseFilter(activity, 3);
        assertEquals(Arrays.asList("Conservatory Garden", "Shakespeare Garden"), titles(activity));

        // A second choice of a row switches it off: with gardens off, Shakespeare Garden stays
        // only through photo-ops, and with photo-ops off no marker is left.
        chooseFilter(activity, 1);
        assertEquals(Collections.singletonList("Shakespeare Garden"), titles(activity));
        chooseFilter(activity, 3);
        assertTrue(titles(activity).isEmpty());
    }

    // A site taken out of the favourites (as its detail screen does) leaves the favourites
    // filter once the map's list reloads.
    @Test
    public void favouritesFilterDropsASiteNoLongerFavourite() throws Exception {
        // Stored as a favourite before the map opens, so the first load counts it.
        shakespeare.setFavorite(true);
        LocationContract.insertOrUpdate(app, shakespeare);
        LayoutActivity activity = openParkMap();
        LocationContract.toggleFavoriteForLocation(app, shakespeare);
        // A fixed 40 rounds of simulated and real time let the map's list reload after the toggle,
        // since no marker change shows before a filter is chosen.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Row 4 is favourites; with no favourite left it shows nothing.
        chooseFilter(activity, 4);
        assertTrue(titles(activity).isEmpty());
    }

    // Search lists matching names (none for no match) and moves to the chosen site, adding
    // its marker; its info window shows the title and a tap on it opens the site's detail.
    // Locate goes back to the stored position.
    @Test
    public void searchFindsASiteWhoseInfoWindowOpensItsDetail() throws Exception {
        LayoutActivity activity = openParkMap();
        // Only the Boathouse is shown, so the Shakespeare marker can only come from the search.
        chooseFilter(activity, 2);
        assertEquals(Collections.singletonList("Boathouse"), titles(activity));

        shadowOf(activity).clickMenuItem(R.id.search);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_layout).getVisibility());
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.search).getActionView();
        ListView results = (ListView) activity.findViewById(R.id.searchListView);
        // The query is submitted; "fountain" matches nothing, while the upper-case "SHAKESPEARE"
        // matches one site, so matching ignores case.
        search.setQuery("fountain", true);
        assertEquals(0, results.getAdapter().getCount());
        search.setQuery("SHAKESPEARE", true);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);

        GoogleMap map = map(activity);
        assertEquals(Arrays.asList("Boathouse", "Shakespeare Garden"), titles(activity));
        // The camera is centred on the chosen site's latitude, 40.7797.
        assertEquals(40.7797, map.getCameraPosition().target.latitude, 1e-9);
        MapView mapView = (MapView) activity.findViewById(R.id.mapview);
        TextView title = (TextView) mapView.findViewById(R.id.title);
        assertEquals("Shakespeare Garden", title.getText().toString());

        // The MapView's last child is the info window; tapping it starts SiteDetailActivity
        // carrying the site.
        mapView.getChildAt(mapView.getChildCount() - 1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SiteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Shakespeare Garden", ((Location) detail.getParcelableExtra("Location")).getName());

        // Locate reads the position stored in CPStorage as floats, hence the 1e-4 tolerance on
        // 40.7711.
        app.getSharedPreferences("CPStorage", 0).edit()
                .putFloat("User_Latitude", 40.7711f).putFloat("User_Longitude", -73.9742f).commit();
        shadowOf(activity).clickMenuItem(R.id.locate);
        assertEquals(40.7711, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(-73.9742, map.getCameraPosition().target.longitude, 1e-4);
    }

    // Crossing zoom 14.5 swaps the dots of non-priority markers for their pins, and back.
    @Test
    public void crossingZoomFourteenAndAHalfSwapsDotsAndPins() throws Exception {
        LayoutActivity activity = openParkMap();
        GoogleMap map = map(activity);
        // Every marker is non-priority, since setUp stores each site with map priority off.
        Marker marker = map.getMarkers().get(0);
        LatLng target = map.getCameraPosition().target;
        // At the opening zoom the icon is a bitmap, i.e. a dot.
        assertNotNull(icon(marker, "bitmap"));

        // Zoom 15 is above 14.5: the bitmap is gone and the icon is the category's map_information
        // pin resource.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 15f));
        assertNull(icon(marker, "bitmap"));
        assertEquals(R.drawable.map_information, (int) icon(marker, "resourceId"));

        // Back at zoom 14 the dot bitmap returns.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 14f));
        assertNotNull(icon(marker, "bitmap"));
    }

    /** A field of the marker's icon: a dot is a bitmap, a pin a drawable resource. */
    private static <T> T icon(Marker marker, String field) {
        // Reads the marker's private "icon" field and then the named field of it; T is inferred
        // from the caller's use.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(marker, "icon"), field);
    }

    // The single-site map pins only that site; Directions fetches the walking route from
    // the last known position to it and draws it.
    @Test
    public void siteMapDrawsTheWalkingRoute() throws Exception {
        // One step from the position granted below to Shakespeare Garden.
        serveDirections(200, route(step(new double[] {40.7711, -73.9742}, "kbzwFvaobMwt@_]", new double[] {40.7797, -73.9694})));
        MapSingleItemActivity activity = openSiteMap();
        assertEquals(Collections.singletonList("Shakespeare Garden"), titles(activity));

        grantPosition(activity, 40.7711, -73.9742);
        activity.findViewById(R.id.btn_directions).performClick();
        final GoogleMap map = map(activity);
        // The route is fetched off the main thread, so the test waits until a polyline is drawn.
        waitFor(() -> !map.getPolylines().isEmpty());

        // The request carries the last-known fix as origin, the site as destination, and walking
        // mode.
        assertTrue(server.queries.get("/directions/xml").contains("origin=40.7711,-73.9742&destination=40.7797,-73.9694&mode=walking"));
        // The drawn points are the step's start, its decoded points, then its end, in five-decimal
        // form.
        assertEquals(Arrays.asList("40.77110,-73.97420", "40.77110,-73.97420", "40.77970,-73.96940", "40.77970,-73.96940"),
                points(map.getPolylines().get(0).getPoints()));
    }

    // With no known position, or no answer from the directions server, a message shows
    // and no route is drawn. Without a location permission the my-location layer stays off.
    @Test
    public void siteMapTellsWhenDirectionsCannotBeHad() throws Exception {
        final MapSingleItemActivity activity = openSiteMap();
        // No permission is granted when the map opens, so the my-location layer stays off.
        assertFalse((Boolean) ReflectionHelpers.getField(map(activity), "myLocationEnabled"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission but no last-known fix, the message shows at once.
        activity.findViewById(R.id.btn_directions).performClick();
        assertEquals("directions could not be determined at this time", ShadowToast.getTextOfLatestToast());

        // The server answers 500, so the message comes only after the request fails off the main
        // thread.
        serveDirections(500, "");
        grantPosition(activity, 40.7711, -73.9742);
        activity.findViewById(R.id.btn_directions).performClick();
        waitFor(() -> "Directions can not be accessed at this time".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map(activity).getPolylines().isEmpty());
    }

    // Leaving the site map before it shows ends the polling that waits to set it up.
    @Test
    public void leavingTheSiteMapBeforeItShowsEndsItsSetUpPolling() {
        // Created and started but never resumed, so the fragment is still polling to set up its
        // map.
        ActivityController<MapSingleItemActivity> controller =
                Robolectric.buildActivity(MapSingleItemActivity.class, siteMapIntent()).create().start();
        ParkMapFragment fragment = mapFragment(controller.get());
        controller.stop().destroy();
        // After destroy and a simulated second, the handler must hold no pending runnable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Handler handler = ReflectionHelpers.getField(fragment, "handler");
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(fragment, "runnable")));
    }

    // A route of several steps: each step's start, its decoded points, then its end, in order.
    @Test
    public void directionsRouteJoinsEveryStep() throws Exception {
        // Two steps, the second starting where the first ends, parsed with the standard DOM
        // parser.
        String xml = route(step(new double[] {38.5, -120.2}, "_p~iF~ps|U_ulLnnqC", new double[] {40.7, -120.95}),
                step(new double[] {40.7, -120.95}, "_flwFn`faV_mqNvxq`@", new double[] {43.252, -126.453}));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

        // Four points per step, eight in all; the leg's 0,0 start location is not among them.
        assertEquals(Arrays.asList("38.50000,-120.20000", "38.50000,-120.20000", "40.70000,-120.95000", "40.70000,-120.95000",
                "40.70000,-120.95000", "40.70000,-120.95000", "43.25200,-126.45300", "43.25200,-126.45300"),
                points(new GMapV2Direction().getDirection(doc)));
    }
}
