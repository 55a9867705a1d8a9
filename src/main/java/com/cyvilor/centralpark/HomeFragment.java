/*
 * Runs the home screen: a looping photo slideshow with a caption and four indicator dots,
 * navigation buttons, and loaders for events, categories and audio locations. The pager has six
 * positions, where position 0 stands for slide 4 and position 5 for slide 1, so swiping past
 * either end wraps around. onResume starts a Timer whose SwapPhoto task moves the pager forward
 * every 6 seconds on the UI thread, and onPause cancels it. On Samsung devices a touch pauses that
 * timer and swaps in a faster scroller. Category rows go to the application's dynamic filters, and
 * audio locations are kept for the audio guide button.
 */
package com.cyvilor.centralpark;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cyvilor.centralpark.Data.contract.CategoryContract;
import com.cyvilor.centralpark.Data.contract.EventsContract;
import com.cyvilor.centralpark.Data.contract.LocationContract;
import com.cyvilor.centralpark.Data.model.Category;
import com.cyvilor.centralpark.Data.model.CategoryList;
import com.cyvilor.centralpark.Data.model.Event;
import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.Data.model.LocationList;
import com.cyvilor.centralpark.Home.BeautifulSlidesFragmentAdapter3;
import com.cyvilor.centralpark.Home.FixedSpeedScroller;
import com.cyvilor.centralpark.Home.FixedSpeedScrollerQuick;
import com.cyvilor.centralpark.Translator.CategoryTranslator;
import com.cyvilor.centralpark.Translator.DataTranslator;
import com.cyvilor.centralpark.Translator.LocationTranslator;
import com.cyvilor.centralpark.menu.Item;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class HomeFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{
	/**
	 * Loader ids; onCreateLoader and onLoadFinished pick their branch by these values, so each
	 * must be distinct.
	 */
	private static final int EVENTS_HOME_LOADER = 1;
	private static final int CATEGORIES_HOME_LOADER = 2;
	private static final int AUDIO_LOCATIONS_HOME_LOADER = 3;
	/**
	 * Four fallback drawables handed to the slide adapter together with the application's home
	 * images.
	 */
	private int[] backupSlideshowImages = {R.drawable.fall_viewpager, R.drawable.spring_viewpager, R.drawable.summer_viewpager, R.drawable.winter_viewpager};
	private List<Event> eventList = new ArrayList<Event>();
	private ViewPager mPager;
	/**
	 * Maps slide number 1–4 to its dot view, so pager positions 1–4 work as keys directly.
	 */
	private SparseArray<View> indicatorMap;
	private static final String dailyUrl = "http://app.centralparknyc.org//getHome.php?time=";
	private ImageView weather_icon;
	private int expandDaily_height = 0;
	private boolean turnOffProgress = false;
	private CPCApplication cpcApplication;
	private Handler mHandler;
	/**
	 * The quick scroller is used while a finger is down (Samsung only); the normal one is used
	 * otherwise. enableScroller swaps them into the pager.
	 */
	private Scroller quickScroller, normalScroller;
	/**
	 * Last selected pager position, kept so setIndicator can grey out the previous dot.
	 */
	private int priorPage;
	private TextSwitcher bannerSwitcher;
	private Tracker tracker;

	private LocationList audioLocationsList = new LocationList();
	private TextView sunriseTxt;
	private TextView sunsetTxt;

	/**
	 * Created in onResume and on a Samsung touch-up, cancelled in onPause and on touch-down; a
	 * fresh Timer is made each time because a cancelled Timer cannot be scheduled again.
	 */
	private Timer pager_timer;

	public void onAttach(Activity activity) {			
		super.onAttach(activity);
		// Acts only once: the flag is cleared after the progress indicator is hidden.
		if (turnOffProgress) {
			activity.setProgressBarIndeterminateVisibility(false);
			turnOffProgress = false;
		}		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cpcApplication = ((CPCApplication) getActivity().getApplication());
		tracker = cpcApplication.getTracker(CPCApplication.TrackerName.APP_TRACKER);
		
		mHandler = new Handler();
		quickScroller = new FixedSpeedScrollerQuick(getActivity(), new LinearInterpolator());
		normalScroller = new FixedSpeedScroller(getActivity(), new AccelerateDecelerateInterpolator()); 
				
		// Loaders start before any view exists, so their callbacks touch only data fields and the
		// application, never views.
		initLoader(EVENTS_HOME_LOADER);
		initLoader(CATEGORIES_HOME_LOADER);
		initLoader(AUDIO_LOCATIONS_HOME_LOADER);
	}
	
	/**
	 * Initializes the CursorLoader. The loaderId value is eventually passed
	 * to onCreateLoader().
	 */
	private void initLoader(int loaderId) {
		Loader<Cursor> loader = getLoaderManager().getLoader(loaderId);
		// If the loader is not null and is not reset, restart it. Else, 
		// init it.
		if(loader != null && !loader.isReset()) {
			// Restarting drops any cached cursor and runs a new query, whereas initLoader would
			// hand back the retained loader's old result.
			getLoaderManager().restartLoader(loaderId, null, this);
		}
		else {
			getLoaderManager().initLoader(loaderId, null, this);
		}
	}
		
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home_f, container, false);
		
		bannerSwitcher = (TextSwitcher) rootView.findViewById(R.id.banner_text);
		
		// The TextSwitcher asks this factory for its two child views, and it crossfades between
		// them using the animations below.
		bannerSwitcher.setFactory(new ViewSwitcher.ViewFactory(){

			@Override
			public View makeView() {
				return View.inflate(getActivity(), R.layout.banner_textview, null);
			}});
		Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_text);
		Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_text);
		bannerSwitcher.setInAnimation(in);
		bannerSwitcher.setOutAnimation(out);

		// This default stays if there are no home images or more than four, since only the
		// one-to-four cases below set a caption.
		bannerSwitcher.setText(getActivity().getResources().getString(R.string.home_banner_default));

		mPager = (ViewPager) rootView.findViewById(R.id.pager);

		ImageButton map_btn = (ImageButton) rootView.findViewById(R.id.button_map);
		ImageButton explore_btn = (ImageButton) rootView.findViewById(R.id.button_explore);
		ImageButton events_btn = (ImageButton) rootView.findViewById(R.id.button_events);
		
		View indicator1 = rootView.findViewById(R.id.indicator1);
		View indicator2 = rootView.findViewById(R.id.indicator2);
		View indicator3 = rootView.findViewById(R.id.indicator3);
		View indicator4 = rootView.findViewById(R.id.indicator4);
		
		indicatorMap = new SparseArray<View>();
		indicatorMap.put(1, indicator1);
		indicatorMap.put(2, indicator2);
		indicatorMap.put(3, indicator3);
		indicatorMap.put(4, indicator4);

		Button support_btn = (Button)rootView.findViewById(R.id.donate_btn);

		int imageListSize = cpcApplication.getHomeImages().size();
		if (imageListSize == 4) {
			bannerSwitcher.setText(cpcApplication.getHomeImages().get(0).getCaption());
		} else if (imageListSize > 0 && imageListSize < 4) {
			// Pad the list to four slides by repeating the last image
			while (cpcApplication.getHomeImages().size() < 4) {
				// Example: images [A,B] grow to [A,B,B,B]. The application's own list is changed,
				// so the padding persists across later views.
				cpcApplication.getHomeImages().add(cpcApplication.getHomeImages().get(imageListSize - 1));
			}
			bannerSwitcher.setText(cpcApplication.getHomeImages().get(0).getCaption());
		}
		
		BeautifulSlidesFragmentAdapter3 mAdapter = new BeautifulSlidesFragmentAdapter3
			(getChildFragmentManager(), backupSlideshowImages, cpcApplication.getHomeImages());

		mPager.setAdapter(mAdapter);
		mPager.setPageMargin(0);
		// Start on position 1, the first real slide; positions 0 and 5 exist only to wrap around.
		mPager.setCurrentItem(1, false);
		// -1 means there is no earlier dot to grey out.
		setIndicator(-1,1);
		priorPage = 1;
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			public void onPageScrollStateChanged(int state) {
				// Once scrolling settles on an end position, jump without animation to the real
				// slide it stands for (5→1, 0→4). The activity check skips this after detach.
				if (state == ViewPager.SCROLL_STATE_IDLE && getActivity() != null) {
					if (mPager.getCurrentItem() == 5) {
						mPager.setCurrentItem(1, false);
					} else if (mPager.getCurrentItem() == 0) {
						mPager.setCurrentItem(4, false);
					}
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@SuppressLint("NewApi")
			public void onPageSelected(int position) {

				setIndicator(priorPage, position);
				priorPage = position;
				// Example: position 3 shows caption index 2. Position 5 leaves the caption alone;
				// the jump to 1 that follows fires this again and shows caption 0.
				boolean frontOrEnd = false;
				int bannerNum = position;

				if (position == 5) {
					bannerNum = 1;
					frontOrEnd = true;
				} else if (position == 0) {
					bannerNum = 4;
					frontOrEnd = true;
				}
				// After the padding above, the list holds either zero or at least four images, so
				// bannerNum - 1 (0–3) is in range.
				if (cpcApplication.getHomeImages().size() > 0 && !frontOrEnd) {
					bannerSwitcher.setText(cpcApplication.getHomeImages().get(bannerNum - 1).getCaption());
				}
			}
		});
		mPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {

				// On other devices this returns true and consumes every touch, so the pager's own
				// drag handling never runs and only the timer moves it.
				boolean consumed = true;

				if (Build.MANUFACTURER.equals("samsung")) {
					int action = motionEvent.getAction();
					int actionCode = action & MotionEvent.ACTION_MASK; 	
					if (actionCode == MotionEvent.ACTION_DOWN) {
						// Stop auto-advance while the finger is down and use the quick scroller so
						// page changes follow the swipe closely.
						pager_timer.cancel();
						enableScroller(quickScroller);
					}

					if (actionCode == MotionEvent.ACTION_UP) {

						// The normal scroller comes back 2.5 s after release. Auto-advance
						// restarts with a 10 s first delay, then runs every 6 s.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								enableScroller(normalScroller);
							}
						}, 2500);
						pager_timer = new Timer();
						pager_timer.scheduleAtFixedRate(new SwapPhoto(), 10000, 6000);
					}
					consumed = false;
				}
				return consumed;
			}
		});

		/*
		 * Quick scrolling while touching is only switched on for Samsung devices;
		 * otherwise the slideshow uses the normal scroller.
		 */

		enableScroller(normalScroller);


		map_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Each button casts the host to LayoutActivity, so this fragment must live inside
				// one.
				LayoutActivity activity = (LayoutActivity) getActivity();
				activity.selectMenuItem(Item.MAP);
			}
		});

		explore_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				LayoutActivity activity = (LayoutActivity) getActivity();
				activity.selectMenuItem(Item.EXPLORE);
			}
		});

		events_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				LayoutActivity activity = (LayoutActivity) getActivity();
				activity.selectMenuItem(Item.EVENTS);		
			}
		});

		ImageButton audio_guide_btn = (ImageButton) rootView.findViewById(R.id.audio_btn);

		audio_guide_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Bundle b = new Bundle();
				// Passes whatever loadAudioLocationsFromCursor has collected; this is empty until
				// that loader delivers rows.
				b.putParcelableArrayList("Locations", (ArrayList<Location>) audioLocationsList.getList());
				b.putString("Category_Title", "Audio");

				Intent expandedList = new Intent(getActivity(), SiteCategoryListActivity.class);
				expandedList.putExtras(b);
				startActivity(expandedList);
				getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		});

		weather_icon = (ImageView)rootView.findViewById(R.id.daily_imageView);
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.filler_layout);
		ScrollView view = (ScrollView) rootView.findViewById(R.id.scrollView1);


			support_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					((LayoutActivity) getActivity()).selectMenuItem(Item.DONATE);
				}
			});

		return rootView;
	}
	
	public void onPause() {
		super.onPause();
		// pager_timer always exists here, because onResume, which creates it, runs before every
		// onPause.
		pager_timer.cancel();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		tracker.setScreenName("Home");
        tracker.send(new HitBuilders.AppViewBuilder().build());
	
		pager_timer = new Timer();
		// The first advance comes after 6 s, then one every 6 s, from the Timer's own thread.
		pager_timer.scheduleAtFixedRate(new SwapPhoto(), 6000, 6000);

	}

	@SuppressLint("NewApi")
	private void setIndicator(int oldValue, int newValue) {

		// End positions map to their real slides. Example: old 5 and new 1 both become 1, so the
		// same dot is greyed and then made green, and it ends green.
		if (oldValue == 0) {
			oldValue = 4;
		} else if (oldValue == 5) {
			oldValue = 1;
		}
		if (newValue == 0) {
			newValue = 4;
		} else if (newValue == 5) {
			newValue = 1;
		}
		// setBackground only exists from API 16 (Jelly Bean); older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			if (oldValue != -1) {
				indicatorMap.get(oldValue).setBackgroundDrawable(getResources().getDrawable(R.drawable.indicator_gray));
			}
			indicatorMap.get(newValue).setBackgroundDrawable(getResources().getDrawable(R.drawable.indicator_green));
		} else {
			if (oldValue != -1) {
				indicatorMap.get(oldValue).setBackground(getResources().getDrawable(R.drawable.indicator_gray));
			}
			indicatorMap.get(newValue).setBackground(getResources().getDrawable(R.drawable.indicator_green));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/* CursorLoader Lifecycle Callbacks */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// An unknown id returns null.
		Loader<Cursor> loader = null;
		if(id == EVENTS_HOME_LOADER) {
			loader = EventsContract.getCursorLoaderForTodaysEvents(getActivity());
		}
		else if(id == CATEGORIES_HOME_LOADER) {
			loader = CategoryContract.getCursorLoader(getActivity());
		}
		else if(id == AUDIO_LOCATIONS_HOME_LOADER) {
			loader = LocationContract.getCursorLoaderForAudioLocations(getActivity());
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if(loader.getId() == EVENTS_HOME_LOADER) {
		}
		else if(loader.getId() == CATEGORIES_HOME_LOADER) {
			loadCategoriesFromCursor(data);
		}
		else if(loader.getId() == AUDIO_LOCATIONS_HOME_LOADER) {
			loadAudioLocationsFromCursor(data);
		}
		
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	private void loadCategoriesFromCursor(Cursor c) {
		// An empty or missing cursor leaves the earlier filters in place.
		if(c == null || c.getCount() == 0)
			return;
		c.moveToFirst();
		CategoryList categories = new CategoryList();
		categories.clear();
		DataTranslator<Category> categoryTranslator = new CategoryTranslator();
		do {
			Category category  = categoryTranslator.fromCursor(c);
			categories.add(category);
		}while(c.moveToNext());
		// Replaces the application-wide filters with the full category list from this cursor.
		cpcApplication.setDynamicFilters(categories);
	}
	
	private void loadAudioLocationsFromCursor(Cursor c) {
		if(c == null || c.getCount() == 0) {
			return;
		}
		// Cleared only after the empty check, so an empty result keeps the locations loaded
		// before.
		audioLocationsList.clear();
		c.moveToFirst();
		DataTranslator<Location> locationTranslator = new LocationTranslator();
		do {
			Location location = locationTranslator.fromCursor(c);
			audioLocationsList.add(location);
		}while(c.moveToNext());
	}
	
	/**
	 * Replaces ViewPager's private mScroller through reflection. The scroller sets how long
	 * setCurrentItem's animated page change takes. If the field is missing or access fails, the
	 * error is swallowed and the pager keeps its current scroller.
	 */
	private void enableScroller(Scroller newScroller) {
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(mPager, newScroller);
		} catch (NoSuchFieldException e) {	} catch (IllegalArgumentException e) {} catch (IllegalAccessException e) {}
	}
	
	private class SwapPhoto extends TimerTask {
		@Override
		public void run() {
			// TimerTask runs on the Timer's background thread, so the pager change is posted to
			// the UI thread. Going from 4 to 5 lands on the copy of slide 1, and the idle listener
			// then jumps to 1, so the show loops.
			getActivity().runOnUiThread(new Runnable(){

				@Override
				public void run() {
					mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
				}});
		}

	}

}
