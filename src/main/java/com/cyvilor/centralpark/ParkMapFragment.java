/*
 * Shows park locations as markers on a map, either in a multi-category mode driven by a filter
 * drawer or in a single-site mode that can draw walking directions to one location. A cursor
 * loader fills locationList from the database, and a polling runnable waits until the fragment is
 * visible and that load is done before setUpMap positions the camera, places the first markers and
 * wires up the drawer. markerCache, keyed by location id, is shared by the filter, search, zoom
 * and single-site code, so a location already cached is reused rather than added again. Each cache
 * entry also records which filters show it. The stored user position decides whether the camera
 * frames the park around the user. A bound location service is sent "accelerate" or "throttle" as
 * the fragment resumes and pauses.
 */
package com.cyvilor.centralpark;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvilor.centralpark.Data.contract.LocationContract;
import com.cyvilor.centralpark.Data.model.Category;
import com.cyvilor.centralpark.Data.model.CategoryList;
import com.cyvilor.centralpark.Data.model.LocationList;
import com.cyvilor.centralpark.Helper.GMapV2Direction;
import com.cyvilor.centralpark.Maps.FilterListAdapter;
import com.cyvilor.centralpark.Maps.LocationService;
import com.cyvilor.centralpark.Models.FilterElement;
import com.cyvilor.centralpark.Models.SiteMapAssets;
import com.cyvilor.centralpark.Translator.DataTranslator;
import com.cyvilor.centralpark.Translator.LocationTranslator;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

@SuppressLint("NewApi")
public class ParkMapFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader id used by onCreate to start the load and checked by onCreateLoader and
     * onLoadFinished, so other loaders are ignored.
     */
    private static final int LOCATIONS_LOADER = 1;

    private GoogleMap googleMap;
    private MapView mapView;
    private LinearLayout searchBarView;
    private DrawerLayout drawerLayout;
    /**
     * Holds the "MapType" argument. "Single" selects one-site mode and "Regular" enables saving
     * the filter state in onStop.
     */
    private String mapType;
    private List<FilterElement> filterData;
    private ListView filterList;
    /**
     * X position the filter button's animation starts from on the next drawer slide step;
     * onDrawerSlide rewrites it after every step.
     */
    private int mPreviousX;
    private int screenWidth;
	private LocationManager lm;
    private boolean mBound = false;
    /**
     * Becomes true only when slideOffset reaches exactly 1 and false only at exactly 0; it selects
     * which position formula onDrawerSlide uses.
     */
    private boolean drawer_open = false;
    /**
     * Lets only one overlay alpha animation run at a time; it is reset in that animation's
     * onAnimationEnd.
     */
    private Boolean animationCompleted = true;
    private Tracker tracker;
    /**
     * Slope and intercept of the park's east and west edge lines in the form lat = m * lng + b.
     * inside() and setUpMap solve them for the edge longitude at a given latitude.
     */
    private double m_east = 1.37038906, b_east = 142.13610476, m_west = 1.375454, b_west = 142.52672346;
    private View overlayView;
    private ImageButton filterButton;
    private Location currentLocation = new Location("Park");
    private Menu optionsItemsMenu;
    private LatLng singleSitePosition;
    private com.cyvilor.centralpark.Data.model.Location currentLocationData;
	private MenuItem searchMenuItem;
	private ArrayAdapter<String> searchAdapter;
	private ArrayList<String> searchList;
    private HashMap<String, Bitmap>circleBitmaps;
    private LatLng currentLatLng;
    /**
     * Zoom level that separates dot icons from full pins for low-priority markers. current_zoom
     * starts at 13.72, the zoom setUpMap uses when the user is outside the park, so such markers
     * start as dots.
     */
    private float zoom_threshold = 14.5f;
    private float current_zoom = 13.72f;
    private CPCApplication cpcApplication;
    private LocationService mapLocationService;
    /**
     * Recomputed by updateLocation from the stored position; setUpMap uses it to choose between
     * framing the park edges and the fixed overview camera.
     */
    private boolean inPark = false;
	/**
	 * Maps a location id to its marker and the filter slots that currently show it; the filter,
	 * search, zoom and single-site code all read or write it.
	 */
	private SparseArray<SiteMapAssets> markerCache;
    private LocationList locationList;
    private CategoryList categoryList;
    /**
     * Set only by onLoadFinished after a non-empty cursor; the set-up runnable keeps polling until
     * it is true.
     */
    private boolean locationsLoadComplete;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate and onCreateView, both of which compare mapType, so it
        // must be read here.
        mapType = getArguments().getString("MapType");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cpcApplication = (CPCApplication) getActivity().getApplication();
        categoryList = cpcApplication.getDynamicFilters();
        setHasOptionsMenu(true);
        tracker = cpcApplication.getTracker(CPCApplication.TrackerName.APP_TRACKER);
        filterData = cpcApplication.getFilterData();
        locationList = new LocationList();
        // In single mode every filter is unchecked. onStop saves checks only in Regular mode, so
        // this reset never reaches the stored preferences.
        if (mapType.equals("Single")) {
            for (FilterElement filter : filterData) {
                filter.setChecked(false);
            }
            // The "Location" parcelable is required in this mode, because its coordinates are read
            // at once to build singleSitePosition.
            currentLocationData = getArguments().getParcelable("Location");
            singleSitePosition = new LatLng(currentLocationData.getLatitude(), currentLocationData.getLongitude());
        }
        // Fills currentLatLng and inPark before the map is set up, since setUpMap reads both.
        updateLocation();
        initializeBitmapCircles();
        markerCache = new SparseArray<SiteMapAssets>();
        // If a live loader with this id already exists, it is restarted so a fresh query is
        // delivered; otherwise a new one is created with this fragment as its callbacks.
        Loader<Cursor> loader = getLoaderManager().getLoader(LOCATIONS_LOADER);
        if (loader != null && !loader.isReset()) {
            getLoaderManager().restartLoader(LOCATIONS_LOADER, null, this);
        } else {
            getLoaderManager().initLoader(LOCATIONS_LOADER, null, this);
        }
    }

    /**
     * The keys are dot icon names that the category data returns. Both "grey" and "gray" point to
     * the same drawable, so either spelling resolves to a bitmap.
     */
    private void initializeBitmapCircles() {
        circleBitmaps = new HashMap<String, Bitmap>();
        createBitmapAndAddToList("mapdot_green", R.drawable.circle_green_lt);
        createBitmapAndAddToList("mapdot_salmon", R.drawable.circle_salmon);
        createBitmapAndAddToList("mapdot_grey", R.drawable.circle_gray);
        createBitmapAndAddToList("mapdot_gray", R.drawable.circle_gray);
        createBitmapAndAddToList("mapdot_blue", R.drawable.circle_blue);
    }

    private void createBitmapAndAddToList(String name, int drawable) {
        // The side is 5 dp converted through dpToPx; for example, a screen with an xdpi of 320
        // gives a 10 by 10 pixel bitmap.
        int px = dpToPx(5);
        Bitmap circle = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Drawable shape = getResources().getDrawable(drawable);
        // The drawable is stretched to the whole bitmap and drawn through a Canvas that writes
        // into that bitmap, so the stored Bitmap holds the rendered circle.
        shape.setBounds(0, 0, circle.getWidth(), circle.getHeight());
        shape.draw(canvas);
        circleBitmaps.put(name, circle);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.drawer_layout_map, container, false);
		String option = getArguments().getString("menu_title");
		getActivity().setTitle(option);

        RelativeLayout directionsView = (RelativeLayout) rootView.findViewById(R.id.directions_layout);
		// The directions panel is only shown in single-site mode, because it routes to
		// singleSitePosition.
		if (!mapType.equals("Single")) {
			directionsView.setVisibility(View.INVISIBLE);
		}
        searchBarView = (LinearLayout) rootView.findViewById(R.id.search_layout);
        searchBarView.setVisibility(View.INVISIBLE);
        filterButton = (ImageButton) rootView.findViewById(R.id.drawer_btn);
		drawerLayout = (DrawerLayout) rootView.findViewById(R.id.map_drawer);
        // The drawer draws no dimming of its own; onDrawerSlide fades overlayView instead.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        overlayView = rootView.findViewById(R.id.overlay_view);
        screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        mPreviousX = screenWidth - filterButton.getMeasuredWidth();
        lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        Button directions_btn = (Button) rootView.findViewById(R.id.btn_directions);
        directions_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android M on, location needs a runtime permission, and either fine or
                // coarse access is enough. Without one the click does nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // The GPS fix is tried first and the network provider only when GPS has no
                    // last known location.
                    Location lastKnownLoc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastKnownLoc == null) {
                        lastKnownLoc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }

                    // If neither provider has a last known location, reading its latitude throws;
                    // that is caught here and a toast is shown instead of starting a request.
                    try {
                        LatLng userPosition = new LatLng(lastKnownLoc.getLatitude(), lastKnownLoc.getLongitude());
                        GetDirections getDirections = new GetDirections();
                        getDirections.execute(userPosition, singleSitePosition);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "directions could not be determined at this time", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        searchList = new ArrayList<String>();
        searchAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, searchList);
        ListView searchListView = (ListView) rootView.findViewById(R.id.searchListView);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchMenuItem.collapseActionView();
                // Takes the first location whose name matches the chosen result, the same lookup
                // the info window and detail screen use.
                com.cyvilor.centralpark.Data.model.Location location = locationList.filterByNameLike(searchList.get(position)).get(0);
                String iconName = categoryList.getIconNameForLocationCategory(location);
                Marker marker;
                LatLng markerPosition;
                int searchKey = location.getId();
                // A cached marker is reused. Otherwise a new marker is added with the full
                // category icon whatever the zoom, and slot 0 holds the location's filter so
                // getCategoryForMarker can find its category later.
                if (markerCache.get(searchKey) == null){
                    int iconId = getActivity().getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
                    markerPosition = new LatLng(location.getLatitude(), location.getLongitude());
                    marker = googleMap.addMarker(new MarkerOptions().position(markerPosition).title(searchList.get(position)).
                            snippet(location.isPhotoOp() ? "Photo Opportunity":"").icon(BitmapDescriptorFactory.fromResource(iconId)));
                    SiteMapAssets sma = new SiteMapAssets();
                    sma.setMarker(marker);
                    sma.setPhotoOp(location.isPhotoOp());
                    int[] cats = new int[5];
                    sma.setPriority(location.isMapPriority());
                    cats[0] = location.getFilter();
                    sma.setCategories(cats);
                    markerCache.put(location.getId(), sma);
                } else {
                    marker = markerCache.get(searchKey).getMarker();
                    markerPosition = marker.getPosition();
                }
                // The camera pans to the marker at the current zoom, and the info window opens on
                // it.
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(markerPosition));
                marker.showInfoWindow();
                // Clears the result list once a result is picked.
                searchList.clear();
            }
        });

		filterList = (ListView) rootView.findViewById(R.id.right_drawer);
        // The drawer is 60 percent of the width reported by cpcApplication; for example, 1080
        // pixels gives 648.
        filterList.getLayoutParams().width = (int) (cpcApplication.getWidth(getActivity()) * 0.6);
        final FilterListAdapter adapter = new FilterListAdapter(getActivity(), filterData);
		filterList.setAdapter(adapter);
		filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "all" entry. Tapping a filter while "all" is checked hides
                // every marker and then shows only that filter; otherwise the tap toggles that
                // filter alone. For example, with "all" on, tapping entry 2 leaves only entry 2
                // checked.
                if (position == 0) {
                    toggleAllMarkers(true);
                    filterData.get(0).setChecked(true);
                } else {
                    if (filterData.get(0).getChecked()) {
                        toggleAllMarkers(false);
                        filterData.get(0).setChecked(false);
                        showMarkersForFilter(position);
                        filterData.get(position).setChecked(true);
                    } else if (!filterData.get(position).getChecked()) {
                        showMarkersForFilter(position);
                        filterData.get(position).setChecked(true);
                    } else {
                        hideMarkersForFilter(position);
                        filterData.get(position).setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
			}
		});
        // One-shot listener: it runs after the first layout pass, when list children exist, and
        // then removes itself.
        ViewTreeObserver vto = filterList.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                int margin_top;
                try {
                    // Aligns the filter button with the child two rows above the last visible row.
                    // If there are too few rows, getChildAt returns null, the call throws, and the
                    // margin falls back to 0.
                    margin_top = filterList.getChildAt(filterList.getLastVisiblePosition()-2).getTop();
                } catch (Exception e) {
                    margin_top = 0;
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) filterButton.getLayoutParams();
                lp.topMargin = margin_top;
                filterButton.setLayoutParams(lp);
                // The removal method was renamed at Jelly Bean, so the old name is used on older
                // releases.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    filterList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    filterList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
		mapView = (MapView) rootView.findViewById(R.id.mapview);
		// MapView needs the fragment's lifecycle calls forwarded to it; onResume is called here so
		// the map renders at once, and onResume below forwards it again later.
		mapView.onCreate(savedInstanceState);
		mapView.onResume();
        // Any failure while getting or initialising the map is only logged, which leaves the map
        // without markers or set-up.
        try {
            setUpMapIfNeeded();
        } catch (Exception e) {
            e.printStackTrace();
        }

		return rootView;
	}


    /**
     * Index 0, the "all" entry, is skipped. Only entries whose checked state differs from the
     * request are changed, so calling this twice neither adds nor hides markers twice.
     */
    private void toggleAllMarkers(boolean show) {
        for (int i=1 ; i<filterData.size() ; i++) {
            if (!filterData.get(i).getChecked() && show) {
                showMarkersForFilter(i);
                filterData.get(i).setChecked(true);
            } else if (filterData.get(i).getChecked() && !show) {
                hideMarkersForFilter(i);
                filterData.get(i).setChecked(false);
            }
        }
    }

    /**
     * Adds a marker for each location in the filter's category that is not already cached. A
     * location that is already cached only gets this filter recorded in its slot array.
     */
    private void showMarkersForFilter(int filterIndex) {
        int category = filterData.get(filterIndex).getDatabaseValue();
        List<com.cyvilor.centralpark.Data.model.Location> locations = locationList.filterByMenuOrCategory(category);
        Category categoryFilter = categoryList.getCategoryForFilterId(category);
        for (com.cyvilor.centralpark.Data.model.Location location : locations) {
            int filterKey = location.getId();
            if (markerCache.get(filterKey) == null) {
                BitmapDescriptor bitmap;
                // Low-priority locations get a small dot below the zoom threshold; priority
                // locations, or any location at or above the threshold, get a full pin.
                if (!location.isMapPriority() && current_zoom < zoom_threshold) {
                    String iconName;
                    // For categories above MENU_FILTER_THRESHOLD the icon comes from the
                    // location's own category through categoryList; at or below it, it comes from
                    // the Category of the filter itself.
                    if (category > LocationList.MENU_FILTER_THRESHOLD) {
                        iconName = categoryList.getMapDotNameForLocationCategory(location);
                    } else {
                        iconName = categoryFilter.getDotIcon();
                    }
                    bitmap = BitmapDescriptorFactory.fromBitmap(circleBitmaps.get(iconName));
                } else {
                    String iconName;
                    if (category > LocationList.MENU_FILTER_THRESHOLD) {
                        iconName = categoryList.getIconNameForLocationCategory(location);
                    } else {
                        iconName = categoryFilter.getMapPinIcon();
                        // Photo spots use the pin drawable whose name carries the "_photo" suffix,
                        // which setSmallMarkers also follows when switching back to pins.
                        if (location.isPhotoOp()) {
                            iconName += "_photo";
                        }
                    }
                    int iconId = getActivity().getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
                    bitmap = BitmapDescriptorFactory.fromResource(iconId);
                }
                Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())
                ).title(location.getName()).snippet(location.isPhotoOp() ? "Photo Opportunity" : "").icon(bitmap));
                SiteMapAssets sma = new SiteMapAssets();
                sma.setMarker(marker);
                sma.setPriority(location.isMapPriority());
                sma.setPhotoOp(location.isPhotoOp());
                // Slot 0 holds a category filter. A filter above the threshold writes slot
                // (category - threshold), so with a five-slot array that difference must be 1 to
                // 4; one above the threshold writes slot 1.
                int[] cats = new int[5];
                if (category <= LocationList.MENU_FILTER_THRESHOLD) {
                    cats[0] = category;
                } else {
                    int catsIndex = category - LocationList.MENU_FILTER_THRESHOLD;
                    cats[catsIndex] = location.getFilter();
                }
                sma.setCategories(cats);
                markerCache.put(location.getId(), sma);
            } else {
                // The location is already on the map, so its marker is kept and only this filter's
                // slot is updated, keeping it tied to every filter that shows it.
                SiteMapAssets sma = markerCache.get(filterKey);
                int[] cats = sma.getCategories();
                if (category <= LocationList.MENU_FILTER_THRESHOLD) {
                    cats[0] = category;
                } else {
                    int catsIndex = category - LocationList.MENU_FILTER_THRESHOLD;
                    cats[catsIndex] = location.getFilter();
                }
            }
        }
    }

    /**
     * Cache entries for which removeMarkerFromDisplay(category) returns true are dropped from
     * markerCache.
     */
    private void hideMarkersForFilter(int filterIndex) {
        int category = filterData.get(filterIndex).getDatabaseValue();
        List<Integer> removeKeys = new ArrayList<>();
        for (int i=0; i<markerCache.size() ; i++) {
            int key = markerCache.keyAt(i);
            SiteMapAssets sma = markerCache.get(key);
            if (sma.removeMarkerFromDisplay(category)) {
                removeKeys.add(key);
            }
        }
        // Keys are removed after the scan because removing during the index loop would shift later
        // entries and skip some of them.
        for (int i=0; i<removeKeys.size() ; i++) {
            markerCache.remove(removeKeys.get(i));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Kept so the drawer callbacks can hide and show the locate and search items later.
        optionsItemsMenu = menu;
        inflater.inflate(R.menu.map_filter_options, menu);
        searchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint("Enter park location");
        // search_plate and search_src_text are internal views of the appcompat SearchView,
        // restyled here.
        View searchPlate = searchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundResource(R.drawable.textfield_search_default_holo_light);
        TextView searchText = (TextView) searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(getResources().getColor(R.color.text_gray));

        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                updateSearchList(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text does not refresh the list, so the previous results stay until
                // new text is typed.
                if (newText.length() > 0) updateSearchList(newText);
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // While the search is expanded, map gestures and the filter button are disabled,
                // and old results are cleared.
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                filterButton.setEnabled(false);
                searchList.clear();
                searchAdapter.notifyDataSetChanged();
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Gestures and the filter button come back only if the search bar was made
                // visible, which onOptionsItemSelected does for the search item.
                if (item.getItemId() == R.id.search && searchBarView.getVisibility() == View.VISIBLE) {
                    searchBarView.setVisibility(View.INVISIBLE);
                    googleMap.getUiSettings().setAllGesturesEnabled(true);
                    filterButton.setEnabled(true);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean return_value = true;
        switch(item.getItemId()) {
            case R.id.locate:
                // Re-reads the stored position first, so the camera moves to the latest saved
                // coordinates.
                updateLocation();
                CameraUpdate cam_update = CameraUpdateFactory.newLatLng(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                googleMap.animateCamera(cam_update);
                break;
            case R.id.search:
                searchBarView.setVisibility(View.VISIBLE);
                break;
            default:
                return_value = super.onOptionsItemSelected(item);
                break;
        }
        return return_value;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Ends the set-up polling, which otherwise goes on when the map never showed loaded data.
        handler.removeCallbacks(runnable);
        mapView.onDestroy();
        // Rebuilds the host's options menu so it no longer holds this fragment's items.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(getActivity(), LocationService.class);
        // The binding is asynchronous; mConnection sets mBound and sends the first "accelerate"
        // when the service connects.
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("Maps");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        mapView.onResume();
        // When not yet bound, the "accelerate" call is made later from onServiceConnected instead.
        if (mBound) {
            mapLocationService.updateLocationClient("accelerate");
        }
        updateLocation();
    }

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		if (mBound) {
			mapLocationService.updateLocationClient("throttle");
		}
	}

    @Override
    public void onStop() {
        super.onStop();
        // Saves each filter's checked state under its title in CPStorage, but only in Regular
        // mode.
        if (mapType.equals("Regular")) {
            SharedPreferences settings = getActivity().getSharedPreferences("CPStorage", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            for (FilterElement filter : filterData) {
                editor.putBoolean(filter.getTitle(), filter.getChecked());
            }
            editor.apply();
        }
        // onStart always binds, so the binding is released even when the service has not
        // connected yet or has disconnected.
        getActivity().unbindService(mConnection);
        // Cleared here too, so onResume and onPause do not talk to the unbound service.
        mBound = false;
    }

    private void setUpMapIfNeeded() throws Exception {
        if (googleMap == null) {
            // mapView.getMap() can return null, in which case no set-up is scheduled.
            googleMap = mapView.getMap();
        }
        if (googleMap != null) {
            MapsInitializer.initialize(getActivity());
            // Starts from a wide view at zoom 7 while data loads; setUpMap later animates to the
            // real view.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.777881, -73.968111), 7));
            long delayTime = 0;
            // Regular mode waits 50 ms before the first poll and other modes poll at once; either
            // way the runnable keeps retrying.
            if (mapType.equals("Regular")) {
                delayTime = 50;
            }
            handler.postDelayed(runnable, delayTime);
        }
    }

	private Handler handler = new Handler();
	// Polls until the fragment is visible and the locations have loaded, then sets up the map once.
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Keeps retrying every 200 ms until onDestroy. If the loader never delivers a non-empty
			// cursor, locationsLoadComplete stays false and setUpMap never runs.
			if (!ParkMapFragment.this.isVisible() || !locationsLoadComplete) {
				handler.postDelayed(this, 200);
			} else {
				setUpMap();
				handler.removeCallbacks(runnable);
			}
		}
	};

    private void setUpMap() {
        // The built-in my-location button is hidden; the toolbar's locate item moves the camera
        // instead.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // The my-location layer needs a location permission, which is not granted by default from
        // Android M on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.animateCamera(CameraUpdateFactory.zoomIn());

        // Inside the park, the camera fits the park's width at the centre's latitude. Two points
        // on the east and west edges are each pushed outward by 0.001 degrees of longitude and
        // framed with 10 pixels of padding.
        if (inPark) {
            LatLng center = currentLatLng;
            if (mapType.equals("Single")) {
                center = singleSitePosition;
            }
            double oneBlockBuffer = 0.001;
            // Solves lat = m_east * lng + b_east for lng, giving the east edge longitude at this
            // latitude.
            LatLng rd_east = new LatLng(center.latitude, ((center.latitude - b_east) / m_east) + oneBlockBuffer);
            LatLng rd_west = new LatLng(center.latitude, ((center.latitude - b_west) / m_west) - oneBlockBuffer);
            LatLngBounds posBounds = new LatLngBounds.Builder().include(rd_east).include(rd_west).build();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(posBounds, 10));
        } else if (!inPark) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(40.783001, -73.965911)).zoom(13.72f).bearing(1).tilt(0).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Icons change only when the zoom crosses the threshold between two callbacks. For
                // example, going from 13.72 to 15 restores pins, and going from 15 back to 14
                // turns them into dots again; a zoom of exactly 14.5 triggers neither.
                if (current_zoom < zoom_threshold && cameraPosition.zoom > zoom_threshold) {
                    setSmallMarkers(false);
                } else if (current_zoom > zoom_threshold && cameraPosition.zoom < zoom_threshold) {
                    setSmallMarkers(true);
                }
                current_zoom = cameraPosition.zoom;
            }
        });

        // populate map pins //
        if (!mapType.equals("Single")) {
            // Markers are first shown for each saved checked filter, skipping the "all" entry at
            // index 0.
            List<Integer> checkedFilters = new ArrayList<>();
            for (int i = 1; i < filterData.size(); i++) {
                if (filterData.get(i).getChecked()) {
                    checkedFilters.add(i);
                    showMarkersForFilter(i);
                }
            }
            // If no filter or every filter is checked, all markers are shown and "all" is checked.
            // For example, with six entries, either 0 or 5 checked filters means "all".
            if (checkedFilters.size() == 0 || checkedFilters.size() >= filterData.size() - 1) {
                toggleAllMarkers(true);
                filterData.get(0).setChecked(true);
            } else {
                filterData.get(0).setChecked(false);
            }
            ((FilterListAdapter) filterList.getAdapter()).notifyDataSetChanged();
        } else {
            // In single mode only the given site gets a marker, with its info window open and its
            // filter in slot 0.
            String iconName = categoryList.getIconNameForLocationCategory(currentLocationData);
            int iconId = getActivity().getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
            Marker marker = googleMap.addMarker(new MarkerOptions().position(singleSitePosition).title(currentLocationData.getName()).
                    snippet(currentLocationData.isPhotoOp() ? "Photo Opportunity" : "").icon(BitmapDescriptorFactory.fromResource(iconId)));
            marker.showInfoWindow();
            SiteMapAssets sma = new SiteMapAssets();
            sma.setMarker(marker);
            sma.setPhotoOp(currentLocationData.isPhotoOp());
            sma.setPriority(currentLocationData.isMapPriority());
            int[] cats = new int[5];
            cats[0] = currentLocationData.getFilter();
            sma.setCategories(cats);
            markerCache.put(currentLocationData.getId(), sma);
        }
        if (!mapType.equals("Single")) {
            // The filter button fades in only in multi-category mode.
            Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            filterButton.startAnimation(animationFadeIn);
        }
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Child 1 of the DrawerLayout is the drawer panel; child 0 is the main content.
                if (!drawerLayout.isDrawerOpen(drawerLayout.getChildAt(1))) {
                    overlayView.setVisibility(View.VISIBLE);
                    drawerLayout.openDrawer(drawerLayout.getChildAt(1));
                }
            }
        });

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                //slideOffset is a value from 0 to 1. ex: value 1 is when fully expanded
                float translationX = drawerLayout.getChildAt(1).getMeasuredWidth();
                // translationX is the drawer's full width. slideOffset times that width is how far
                // the drawer has moved, which the filter button follows.
                if (overlayView.getVisibility() == View.GONE) {
                    overlayView.setVisibility(View.VISIBLE);
                }
                // The overlay alpha follows slideOffset, and a new animation starts only after the
                // previous one has finished.
                if (animationCompleted) {
                    animationCompleted = false;
                    ObjectAnimator movement = ObjectAnimator.ofFloat(overlayView, "alpha", slideOffset).setDuration(0);
                    movement.addListener(new Animator.AnimatorListener() {
                        @Override public void onAnimationStart(Animator animation) {}
                        @Override public void onAnimationEnd(Animator animation) { animationCompleted = true; }
                        @Override public void onAnimationCancel(Animator animation) {}
                        @Override public void onAnimationRepeat(Animator animation) {}
                    });
                    // Before Honeycomb the animator is never started, so animationCompleted stays
                    // false and later slides skip the alpha step.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        movement.start();
                    }
                }
                // While opening, with a 1080 pixel screen, a 648 pixel drawer and a 100 pixel
                // button, an offset of 0.5 moves the button to 1080 - 100 - 324 = 656. At exactly
                // 1 the state flips to open and mPreviousX becomes 1080 - 648 - 100 = 332.
                if (!drawer_open) {
                    ObjectAnimator movement = ObjectAnimator.ofFloat(filterButton, "x", mPreviousX, screenWidth - filterButton.getMeasuredWidth() - slideOffset * translationX).setDuration(0);
                    movement.addUpdateListener(mUpdateListener);
                    movement.start();
                    if (slideOffset == 1) {
                        drawer_open = true;
                        mPreviousX = (int) (screenWidth - translationX - filterButton.getWidth());
                    } else {
                        mPreviousX = (int) (screenWidth - slideOffset * translationX);
                    }
                } else {
                    // While open, the button sits at openWidth and moves right by (1 -
                    // slideOffset) times the drawer width; at exactly 0 it returns to the closed
                    // position and the state flips back.
                    float openWidth = screenWidth - translationX - filterButton.getWidth();
                    ObjectAnimator movement = ObjectAnimator.ofFloat(filterButton, "x", mPreviousX, openWidth + (1 - slideOffset) * translationX).setDuration(0);
                    movement.addUpdateListener(mUpdateListener);
                    movement.start();
                    if (slideOffset == 0) {
                        mPreviousX = screenWidth - filterButton.getMeasuredWidth();
                        drawer_open = false;
                    } else {
                        mPreviousX = (int) (openWidth + (1 - slideOffset) * translationX);
                    }
                }
            }

            private ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(final ValueAnimator animation) {
                    Float animatedValue = (Float) animation.getAnimatedValue();
                    ViewHelper.setAlpha(filterButton, animatedValue);
                }
            };

            @Override
            public void onDrawerOpened(View drawerView) {
                // Locate and search are hidden while the drawer is open so they cannot be used
                // under it.
                if (optionsItemsMenu != null) {
                    MenuItem location = optionsItemsMenu.findItem(R.id.locate);
                    location.setVisible(false);
                    MenuItem search = optionsItemsMenu.findItem(R.id.search);
                    search.setVisible(false);
                }
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                // The overlay is removed when the drawer closes, and onDrawerSlide makes it
                // visible again on the next slide.
                overlayView.setVisibility(View.GONE);
                if (optionsItemsMenu != null) {
                    MenuItem location = optionsItemsMenu.findItem(R.id.locate);
                    location.setVisible(true);
                    MenuItem search = optionsItemsMenu.findItem(R.id.search);
                    search.setVisible(true);
                }
            }
            @Override public void onDrawerStateChanged(int newState) {}
        });
    }

    /**
     * Switches every low-priority cached marker between dot and pin icons; priority markers always
     * keep their pins.
     */
    private void setSmallMarkers(Boolean smallIcons) {
        for (int i=0; i<markerCache.size() ; i++) {
            int key = markerCache.keyAt(i);
            SiteMapAssets siteMapAssets = markerCache.get(key);
            Boolean lowPriority = !siteMapAssets.getPriority();
            if (lowPriority) {
                Marker marker = siteMapAssets.getMarker();
                // The icon comes from the first recorded filter slot, resolved to a Category
                // through categoryList.
                int category = getCategoryForMarker(siteMapAssets);
                Category categoryFilter = categoryList.getCategoryForFilterId(category);
                BitmapDescriptor bitmap;
                if (smallIcons) {
                    String iconName = categoryFilter.getDotIcon();
                    bitmap = BitmapDescriptorFactory.fromBitmap(circleBitmaps.get(iconName));
                } else {
                    String iconName = categoryFilter.getMapPinIcon();
                    if (siteMapAssets.getPhotoOp()) {
                        iconName += "_photo";
                    }
                    int iconId = getActivity().getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
                    bitmap = BitmapDescriptorFactory.fromResource(iconId);
                }
                marker.setIcon(bitmap);
            }
        }
    }

    /**
     * Returns the first non-zero slot. For example, {0, 0, 7, 0, 0} gives 7, and an all-zero array
     * gives 1.
     */
    private int getCategoryForMarker(SiteMapAssets siteMapAssets) {
        for(int category : siteMapAssets.getCategories()) {
            if (category != 0) {
                return category;
            }
        }
        return 1;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Finds the location by the marker's title using the first name match, then opens
        // SiteDetailActivity with it and its large image as the backup image.
        com.cyvilor.centralpark.Data.model.Location surrogate = locationList.filterByNameLike(marker.getTitle()).get(0);
        Bundle b = new Bundle();
        b.putParcelable("Location", surrogate);
        b.putString("Backup Image", surrogate.getLargeImage());
        Intent siteDetail = new Intent(getActivity(), SiteDetailActivity.class);
        siteDetail.putExtras(b);
        startActivity(siteDetail);
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

	/**
	 * Fetches a walking route off the main thread and draws it as a polyline on the map.
	 */
	private class GetDirections extends AsyncTask<LatLng, Void, Document> {
		@Override
		protected Document doInBackground(LatLng... params) {
			GMapV2Direction md = new GMapV2Direction();
			Document document = null;
            try {
                // Any failure leaves the document null, which onPostExecute reports with a toast.
                document = md.getDocument(params[0], params[1], "walking");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return document;
		}

		@Override
		protected void onPostExecute(Document result) {
			// Each route point becomes a vertex of a 5 pixel red line on the map.
			if (result != null) {
				GMapV2Direction md = new GMapV2Direction();
				ArrayList<LatLng> directionPoint = md.getDirection(result);
				PolylineOptions rectLine = new PolylineOptions().width(5).color(Color.RED);

				for(int i = 0 ; i < directionPoint.size() ; i++) {
					rectLine.add(directionPoint.get(i));
				}
				googleMap.addPolyline(rectLine);
			} else if (getActivity() != null) {
                Toast.makeText(getActivity(), "Directions can not be accessed at this time", Toast.LENGTH_LONG).show();
            }
			super.onPostExecute(result);
		}
	}

    /**
     * Fills the list with the names of every location matching the trimmed query; an empty query
     * leaves the list unchanged.
     */
    private void updateSearchList(String query) {
        if (query.length() > 0 && searchList != null) {
            searchList.clear();
            List<com.cyvilor.centralpark.Data.model.Location> locations = locationList.filterByNameLike(query.trim());
            for (com.cyvilor.centralpark.Data.model.Location location : locations) {
                searchList.add(location.getName());
            }
            searchAdapter.notifyDataSetChanged();
        }
    }

	private void updateLocation() {
        SharedPreferences settings = getActivity().getSharedPreferences("CPStorage", Context.MODE_PRIVATE);
        // Without a saved position, fixed default coordinates are used, so currentLatLng is never
        // null.
        Float lat = settings.getFloat("User_Latitude", 40.763355f);
        Float lng = settings.getFloat("User_Longitude", -73.979270f);
        currentLatLng = new LatLng(lat, lng);
        currentLocation.setLatitude(currentLatLng.latitude);
        currentLocation.setLongitude(currentLatLng.longitude);
        // inPark is recomputed with each position read, so setUpMap and the locate action follow
        // the latest saved position.
        inPark = inside(currentLatLng);
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        // Scales by xdpi over the 160 dpi baseline and rounds; for example, 5 dp at an xdpi of 480
        // gives 15 pixels.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

	/**
	 * Returns true only when the point is strictly between all four edges, so a point exactly on
	 * an edge counts as outside.
	 */
	private Boolean inside(LatLng current) {
		// Park edges as lines: east and west bound the longitude, north and south bound the latitude.
		double eastLng = (current.latitude - b_east)/m_east;
		double westLng = (current.latitude - b_west)/m_west;
		// The north and south edges are given directly as lat = a * lng + c, with their own fixed
		// coefficients.
		double northLat = (-0.40968673 * current.longitude) + 10.500885998;
        double southLat = (-0.41560921 * current.longitude) + 10.020461696;
		return (eastLng > current.longitude &&
				westLng < current.longitude &&
				northLat > current.latitude &&
				southLat < current.latitude);
	}

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Requires the service to return a LocalBinder. Once bound, it is switched to
            // "accelerate" at once, since onResume may already have run while unbound.
            LocationService.LocalBinder binder = (LocationService.LocalBinder) service;
            if (binder != null) {
				mapLocationService = binder.getService();
                mBound = true;
                mapLocationService.updateLocationClient("accelerate");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other id returns null, so only the locations loader is created.
        if (id == LOCATIONS_LOADER) {
            return LocationContract.getCursorLoader(getActivity());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or empty cursor is ignored, leaving locationsLoadComplete false and the set-up
        // runnable polling.
        if (loader.getId() == LOCATIONS_LOADER && data != null && data.getCount() != 0) {
            // The list is cleared first, so a reload replaces the locations instead of appending
            // duplicates.
            locationList.clear();
            data.moveToFirst();
			DataTranslator<com.cyvilor.centralpark.Data.model.Location> translator = new LocationTranslator();
            do {
				com.cyvilor.centralpark.Data.model.Location location = translator.fromCursor(data);
				locationList.add(location);
            }
            while(data.moveToNext());
            locationsLoadComplete = true;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * getInfoWindow returns the whole window view, so the map never calls getInfoContents.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.info_windo_layout2, null);
            ImageView icon = (ImageView) view.findViewById(R.id.badge);
            TextView title_tv = (TextView) view.findViewById(R.id.title);
            title_tv.setText(marker.getTitle());
            com.cyvilor.centralpark.Data.model.Location location = locationList.filterByNameLike(marker.getTitle()).get(0);
            if (location != null) {
                int iconId = 0;
                // Uses the image of the first filter whose main or alternate database value equals
                // the location's filter; iconId stays 0 when none matches.
                for (int i = 0; i < filterData.size(); i++) {
                    if (filterData.get(i).getDatabaseValue() == location.getFilter() || filterData.get(i).getAlternateDatabaseValue() == location.getFilter()) {
                        iconId = filterData.get(i).getImageId();
                        break;
                    }
                }
                icon.setImageResource(iconId);
            }
            return view;

        }
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

}
