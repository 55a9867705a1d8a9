/*
 * Runs the events screen: a title and forward and back buttons above a child fragment with the
 * calendar and its event list, plus a search bar that brings in a search fragment. Creation reads
 * the display mode and date from the arguments and registers a receiver for the loading service's
 * update broadcast. Once the activity exists, it starts that service. The first broadcast, whether
 * it succeeded or failed, unregisters the receiver and builds the calendar child. Each button
 * press moves the shared Calendar by a week or a month and rebuilds the child the same way, and
 * every rebuild ends in setTitle.
 */
package com.cyvilor.centralpark;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvilor.centralpark.Events.EventsFragmentCalendarAndList;
import com.cyvilor.centralpark.Events.EventsLoadingService;
import com.cyvilor.centralpark.Events.EventsSearchFragment;
import com.cyvilor.centralpark.Events.OrdinalDateFormat;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EventsFragment extends Fragment {
	private LinearLayout searchBarView ;
	/**
	 * The date being shown. The buttons change this instance in place, so every holder of the
	 * reference sees the move.
	 */
	private Calendar currentDisplayDate;
	/**
	 * True for month mode and false for week mode. It is filled from a primitive boolean in
	 * onCreate, so it is not null after that.
	 */
	private Boolean wholeMonthDisplayed;
	private SearchView searchView;
	private EventsSearchFragment eventsSearchFragment;
	private ImageButton forward;
	private ImageButton reverse;
	/**
	 * The month of currentDisplayDate when setTitle last ran. The month-mode buttons compare
	 * against it.
	 */
	private int startMonth;
	private TextView title;
	private TextView emptyView;
	private EventsBroadcastReceiver eventsBroadcastReceiver;
	private Tracker googleAnalyticsTracker;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fetched here so that onResume can send a screen view on every resume.
		googleAnalyticsTracker = ((CPCApplication)getActivity().getApplication()).getTracker(CPCApplication.TrackerName.APP_TRACKER);		
		setHasOptionsMenu(true);
		// The arguments must hold "Expanded" and a Calendar under "Calendar". Without them, the
		// first read of currentDisplayDate throws.
		Bundle bundle = getArguments();
		wholeMonthDisplayed = bundle.getBoolean("Expanded");
		currentDisplayDate  = (Calendar) bundle.getSerializable("Calendar");
		
		setUpAnimations();
		// Registered on the activity, not on the fragment. It stays active until the first update
		// arrives or until onDestroy.
		setUpBroadcastReceiver();

	}
	
	private void setUpAnimations() {
		Animation fadeOut = AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.fade_out);
		fadeOut.setFillAfter(false);

		Animation fadeIn = AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.fade_in);
		fadeIn.setFillAfter(true);
	}
	
	private void setUpBroadcastReceiver() {
		eventsBroadcastReceiver = new EventsBroadcastReceiver();
		IntentFilter intentFilter_update = new IntentFilter(
				"com.cyvilor.centralpark.UPDATE");
		intentFilter_update.addCategory(Intent.CATEGORY_DEFAULT);
		getActivity().registerReceiver(eventsBroadcastReceiver,
				intentFilter_update);	
	}
	

	private void setUpCalendarDaysOfWeekHeader(View view) {
		// setup day of week header
		GridView headerGrid = (GridView) view.findViewById(R.id.weekHeaderGrid);
		String[] daysOfWeek = getResources().getStringArray(R.array.abbreviated_days_of_week);
		ArrayAdapter<String> dayAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.event_gridview_header_cell,
				R.id.cellTextView, daysOfWeek);
		headerGrid.setAdapter(dayAdapter);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View view = inflater.inflate(R.layout.fragment_event, container, false);
		
		searchBarView = (LinearLayout) view.findViewById(R.id.search_layout);
		// Starts hidden and becomes visible only when the search menu item is selected.
		searchBarView.setVisibility(View.INVISIBLE);
		
		title = (TextView) view.findViewById(R.id.month_week_title);
		// The title can be set now because onCreate has already read the date and the mode.
		setTitle();

		setUpCalendarDaysOfWeekHeader(view);

		forward = (ImageButton) view.findViewById(R.id.plusWkBtn);
		forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (wholeMonthDisplayed) {
					int currentMonth = currentDisplayDate.get(Calendar.MONTH);
					
					// Months are compared round the year, so January follows December.
					if (currentMonth==(startMonth+11)%12) {
						// Example: with startMonth 0 and current month 11, (0+11)%12 matches, so
						// the date jumps two months ahead to month 1.
						currentDisplayDate.add(Calendar.MONTH, 2);
					} else if (currentMonth==(startMonth+1)%12) {
						// This adds zero months, so only the display is rebuilt and the date stays
						// where it is.
						currentDisplayDate.add(Calendar.MONTH, 0);		
					} else {
						currentDisplayDate.add(Calendar.MONTH, 1);		
					}
				} else {
					// Week mode always moves exactly seven days, and Calendar carries the move
					// across month and year boundaries.
					currentDisplayDate.add(Calendar.WEEK_OF_YEAR, 1);
				}
				updateCalendarDisplay();
			}
		});


		reverse = (ImageButton) view.findViewById(R.id.minusWkBtn);
		reverse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (wholeMonthDisplayed) {
					int currentMonth = currentDisplayDate.get(Calendar.MONTH);
					
					// This mirrors the forward button. With startMonth 5 and current month 6, the
					// date moves back two months to month 4.
					if (currentMonth==(startMonth+1)%12) {
						currentDisplayDate.add(Calendar.MONTH, -2);
					} else if (currentMonth==(startMonth+11)%12) {
						currentDisplayDate.add(Calendar.MONTH, 0);		
					} else {
						currentDisplayDate.add(Calendar.MONTH, -1);		
					}
				} else {
					currentDisplayDate.add(Calendar.WEEK_OF_YEAR, -1);
				}
				updateCalendarDisplay();
			}
		});
		
		emptyView = (TextView) view.findViewById(R.id.empty);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Activity activity = getActivity();
		// The spinner stays on until the receiver gets the service's first broadcast.
		activity.setProgressBarIndeterminateVisibility(true);
		Intent eventIntent = new Intent(activity, EventsLoadingService.class);
		activity.startService(eventIntent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,inflater);
		inflater.inflate(R.menu.single_search, menu);
		
		final MenuItem menuSearchItem = menu.findItem(R.id.search);
		// A SearchView from the support library, so the menu XML must declare that class as the
		// action view.
		searchView = (SearchView) menuSearchItem.getActionView();

		searchView.setQueryHint(getResources().getString(R.string.search_query_hint));
		
		// style the search plate and the search text
		View searchPlate = searchView.findViewById(R.id.search_plate);
		searchPlate.setBackgroundResource(R.drawable.textfield_search_default_holo_light);
		TextView searchText = (TextView) searchView
				.findViewById(R.id.search_src_text);
		searchText.setTextColor(getResources().getColor(R.color.text_gray));
		
		
		final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitted queries go to the search fragment picked or created in
				// onOptionsItemSelected.
				eventsSearchFragment.updateWithQuery(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Only update when the search fragment is in view
				if (getChildFragmentManager().findFragmentById(R.id.searchListView) instanceof EventsSearchFragment)
					eventsSearchFragment.updateWithQuery(newText);
				return true;
			}
		};

		searchView.setOnQueryTextListener(queryListener);
		
		MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Hide the search bar when the search item collapses
				if (item.getItemId() == R.id.search) {
					// The visibility check only avoids setting the same value twice. It has no
					// effect on behaviour.
					if (searchBarView.getVisibility()==View.VISIBLE) {
						searchBarView.setVisibility(View.INVISIBLE);
					}
				}
				// Returning true lets the action view collapse.
				return true; 
			}
		};
		
		MenuItemCompat.setOnActionExpandListener(menuSearchItem,
				expandListener);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		if (item.getItemId() == R.id.search) {
			
			Fragment searchList = getChildFragmentManager().findFragmentById(R.id.searchListView);
			// Creates the search fragment only once. Later selections reuse it, also one restored
			// after the activity is recreated, and just reset its list.
			if (!(searchList instanceof EventsSearchFragment)) {
				
				eventsSearchFragment = new EventsSearchFragment();
				// The fragment receives the menu's SearchView, so its query text and the list stay
				// linked.
				eventsSearchFragment.setSearchView(searchView);
				FragmentTransaction transaction_search = getChildFragmentManager().beginTransaction();
				transaction_search.add(R.id.searchListView, eventsSearchFragment).commit();
				
			} else {
				eventsSearchFragment = (EventsSearchFragment) searchList;
				eventsSearchFragment.setSearchView(searchView);
				eventsSearchFragment.resetList();
			}
			searchBarView.setVisibility(View.VISIBLE);
			
			// True tells the framework the selection was handled here.
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This covers the case where no update ever arrived. removeReceiver ignores a receiver
		// that is already gone.
		removeReceiver();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Set screen name.
		googleAnalyticsTracker.setScreenName("Events");

		// Send a screen view.
		googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());
	}


	public void setTitle() {
		// Every title refresh moves the month baseline to the date now shown.
		startMonth = currentDisplayDate.get(Calendar.MONTH);
		String titleText = "";
		
		if (wholeMonthDisplayed) {
			DateFormat titleFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
			titleText = titleFormat.format(currentDisplayDate.getTime());
		} else {
			DateFormat titleFormat = new OrdinalDateFormat("MMMM d", Locale.US);
			// Cloned so that moving to the first day of the week does not move the shared date.
			Calendar firstDayOfCurrentDisplayedWeek = (Calendar)currentDisplayDate.clone();
			// Moves to the locale's first weekday in the same week. For example, with Sunday
			// first, a Wednesday becomes the Sunday three days earlier.
			firstDayOfCurrentDisplayedWeek.set(Calendar.DAY_OF_WEEK, currentDisplayDate.getFirstDayOfWeek());
			titleText = "Week of " + titleFormat.format(firstDayOfCurrentDisplayedWeek.getTime());
		}
		
		title.setText(titleText);		
	}
	
	private void updateCalendarDisplay() {
		// Each rebuild makes a fresh child, which gets the same button instances and an empty
		// argument Bundle.
		EventsFragmentCalendarAndList calendarAndListFragment = new EventsFragmentCalendarAndList();
		calendarAndListFragment.setForwardButton(forward);
		calendarAndListFragment.setReverseButton(reverse);
				
		Bundle bundle = new Bundle();
		calendarAndListFragment.setArguments(bundle);
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		
		// The pair gives the enter and exit animations for the child being replaced.
		transaction.setCustomAnimations(
				R.anim.fade_in_cal, R.anim.fade_out_cal);
		transaction.replace(R.id.events_fragment, calendarAndListFragment);
		// Each rebuild adds a back-stack entry, so Back steps through earlier displays.
		transaction.addToBackStack(null);
		// The loading service's update can arrive while the activity is stopped, after its state
		// was saved.
		transaction.commitAllowingStateLoss();
		
		// This runs the replacement immediately instead of leaving it queued for the main loop.
		getChildFragmentManager().executePendingTransactions();
		
		// This refreshes the title and resets startMonth to the new month.
		setTitle();
	}
	
	public Calendar getCurrentDisplayDate() {
		// Returns the live instance, not a copy. Changes made by a caller affect what the buttons
		// move next.
		return currentDisplayDate;
	}

	public void setCurrentDisplayDate(Calendar currentDisplayDate) {
		// Only replaces the reference. The title and the child update on the next rebuild.
		this.currentDisplayDate = currentDisplayDate;
	}

	public boolean isWholeMonthDisplayed() {
		return wholeMonthDisplayed;
	}
	
	public void toggleWholeMonthDisplayed() {
		// Only flips the flag. The title and the layout change on the next rebuild.
		this.wholeMonthDisplayed = !wholeMonthDisplayed;
	}
	
	public class EventsBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If there was an error loading updates, give Toast notification.
			if ( intent.getIntExtra("EXTRA_UPDATE", 0) == EventsLoadingService.UPDATE_FAILED) {
				Toast.makeText(getActivity(), "Failed to Update - Check " +
						"network connection.", Toast.LENGTH_SHORT).show();
			}
			removeReceiver(); // Since one update has already been received.
			// The display is rebuilt even after a failure, so it shows whatever data is already
			// held.
			updateCalendarDisplay();
			getActivity().setProgressBarIndeterminateVisibility(false);
		}
	}
	
	/**
	 * Unregisters the update receiver, so that only the first update
	 * received is handled.
	 */
	private void removeReceiver() {
		// Nulling the field after unregistering makes a second call do nothing. Unregistering a
		// receiver that is not registered would throw IllegalArgumentException.
		if (eventsBroadcastReceiver != null) {
			getActivity().unregisterReceiver(eventsBroadcastReceiver);
			eventsBroadcastReceiver = null;
		}
	}
	
	public void hideEmptyView() {
	    // GONE also frees the view's space in the layout, unlike INVISIBLE.
	    emptyView.setVisibility(View.GONE);
	}
	
}
