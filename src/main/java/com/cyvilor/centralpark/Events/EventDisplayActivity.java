/*
 * Shows one park event passed in through the launching intent: its title, date, time and HTML
 * description, plus buttons to add it to the device calendar, open its web page or show its
 * location on a map. onCreate reads the Event extra into the shared event field before any setup
 * method runs, because each of them reads that field. The Facebook UiLifecycleHelper is created
 * last; the share menu item hands it to the share provider, and activity results are forwarded to
 * it. Analytics gets a screen view on each resume, and activity start and stop are reported to it.
 */
package com.cyvilor.centralpark.Events;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cyvilor.centralpark.CPCApplication;
import com.cyvilor.centralpark.Data.contract.LocationContract;
import com.cyvilor.centralpark.Data.model.Event;
import com.cyvilor.centralpark.MapSingleItemActivity;
import com.cyvilor.centralpark.R;
import com.cyvilor.centralpark.SharePickActionProvider;
import com.cyvilor.centralpark.Translator.LocationTranslator;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EventDisplayActivity extends AppCompatActivity {
	
	/**
	 * Intent extra key under which the caller must put a Serializable Event; without it, event is
	 * null and the setup calls in onCreate fail on their first use of event.
	 */
	public static final String EVENT_KEY = "EventItem";

	private Event event;
	private WebView webview;
	private CPCApplication context;
	private Tracker googleAnalyticsTracker;
	private UiLifecycleHelper uiHelper;
	
	private static final DateFormat dateDisplayFormat = new ShortMonthNameWithDotsDateFormat("EEEE, MMM d", Locale.US);
	/**
	 * Parses the event's start and end strings on a 12-hour clock with an AM/PM marker, so "07:30
	 * PM" parses to hour of day 19.
	 */
	private static final DateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.event_view);
		setTitle("Events");
		
		context = (CPCApplication) getApplication();
		googleAnalyticsTracker = context.getTracker(CPCApplication.TrackerName.APP_TRACKER);
		
		// Must come before the setUp calls below, since all of them read event.
		event = (Event) getIntent().getSerializableExtra(EVENT_KEY);	

		webview = (WebView) findViewById(R.id.webView);  //initiate view structure
		final ActionBar action = getSupportActionBar();
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);

		// Needs webview already found, because it changes the WebView's font settings.
		setUpViewWidth();
		setUpAddToCalendarButton();
		setUpMoreInfoButton();
		setUpDisplayForEvent();
		
		Session.StatusCallback statusCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				
			}
		};
		uiHelper = new UiLifecycleHelper(this, statusCallback);
		uiHelper.onCreate(savedInstanceState);
	}
	
	private void setUpAddToCalendarButton() {
		Button calendarButton = (Button) findViewById(R.id.addToCalendar_btn);
		// CalendarContract exists only from API 14, so older devices get no calendar button at
		// all.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			calendarButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent calIntent = new Intent(Intent.ACTION_EDIT);
					calIntent.setType("vnd.android.cursor.item/event");
					calIntent.putExtra(Events.TITLE, event.getTitle());
					calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, getTimestamp(event.getStartTime()));
					calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, getTimestamp(event.getEndTime()));
					startActivity(calIntent);
				}
			});
		}
		else {
			calendarButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds epoch milliseconds from the event's date plus the hour and minute parsed from time.
	 * For example, a date of 3 June and "07:30 PM" gives 3 June 19:30, with seconds and
	 * milliseconds kept from the date. If parsing fails, the date's own time is used.
	 */
	private long getTimestamp(String time) {
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(event.getDate());
		Calendar timeCalendar = Calendar.getInstance();
		// a missing time falls back to the event date alone
		if (time != null) {
			try {
				timeCalendar.setTime(timeFormat.parse(time));
				// HOUR_OF_DAY takes the 24-hour value, so the PM marker is kept when it is copied
				// onto the date.
				dateCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
				dateCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));

			} catch (ParseException e) {
			}
		}
		return dateCalendar.getTimeInMillis();
	}
	
	private void setUpViewWidth() {
		// Converts screen pixels to dp before choosing a font size. For example, 1080 px at
		// density 3.0 is 360 dp, which is not above 360, so the size is 16.
		int width = context.getWidth(this);
		float density = getResources().getDisplayMetrics().density;
		int widthDp = (int) (width / density);
		
		WebSettings webSettings = webview.getSettings();
		if (widthDp > 360) {
			webSettings.setDefaultFontSize(18);
		}
		else {
			webSettings.setDefaultFontSize(16);
		}
	}
	
	private void setUpDisplayForEvent() {
		TextView title = (TextView) findViewById(R.id.event_item_title);
		title.setText(event.getTitle());
		
		// Titles containing "tour" in any letter case also send an analytics event, with the title
		// as the action.
		if (event.getTitle().toLowerCase(Locale.getDefault()).contains("tour")) {
			
			googleAnalyticsTracker.send(new HitBuilders.EventBuilder()
				.setCategory("tour")
				.setAction(event.getTitle())
				.setLabel("events feed")
				.build());
		}
		
		displayDetails();
		setUpLocationInformation();
		
	}
	
	private void setUpLocationInformation() {
		TextView locationView = (TextView) findViewById(R.id.event_item_location);
		Button mapButton = (Button) findViewById(R.id.map_btn);
		
		// A location id of 0 means the event has no place, so the map button and location text are
		// hidden. The click listener is still attached but cannot be reached.
		if (event.getLocationId() == 0) {
			mapButton.setVisibility(View.GONE);
			locationView.setVisibility(View.GONE);
		}
		
		mapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent supportIntent = new Intent(EventDisplayActivity.this, MapSingleItemActivity.class);
				supportIntent.putExtra("target", "map_detail");

				//pass data to detail activity class
				Bundle args = new Bundle();
				args.putString("target", "map_detail");
				args.putString("menu_title", "Map");
				args.putString("MapType", "Single");
				// The single map pins the event's location, read from the stored sites by its id.
				Cursor cursor = getContentResolver().query(LocationContract.LocationEntry.buildLocationUri(event.getLocationId()),
						LocationContract.LocationEntry.COLUMNS, null, null, null);
				// LocationTranslator reads the row the cursor points at, so the cursor is moved to
				// the first row before translation and closed afterwards.
				cursor.moveToFirst();
				args.putParcelable("Location", new LocationTranslator().fromCursor(cursor));
				cursor.close();
				supportIntent.putExtras(args);

				
				startActivity(supportIntent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		});
	}

	private void setUpMoreInfoButton() {
		Button button = (Button) findViewById(R.id.more_info_btn);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the event's URL in whichever app handles ACTION_VIEW for it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.getUrl()));
				startActivity(intent);
			}
		});
	}

	private void displayDetails() {
		// The description is HTML and is rendered by the WebView rather than a TextView, with no
		// encoding given.
		webview.loadData(event.getDescription(), "text/html", null);

		TextView dateDisplay = (TextView) findViewById(R.id.event_item_date);
		TextView timeDisplay = (TextView) findViewById(R.id.event_item_time);
		
		dateDisplay.setText(dateDisplayFormat.format(event.getDate()));
		
		// With a start and an end, the text is "start - end". With only a start, it is the start
		// alone. With no start, it is "All Day", even if an end exists.
		String time = "All Day";
		if (event.getStartTime() != null && event.getEndTime() != null) {
			time = event.getStartTime() + " - " + event.getEndTime();
		}
		else if (event.getStartTime() != null) {
			time = event.getStartTime();
		}
		timeDisplay.setText(time);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.sites_detail_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.slide_in_exit, R.anim.slide_out_exit);
			handled = true;
			break;
			
		case R.id.pick_share_provider:
			// The share provider needs the event, its category, the Facebook helper and this
			// activity before it can share; the item is then reported as handled.
			SharePickActionProvider spaProvider = (SharePickActionProvider) MenuItemCompat.getActionProvider(item);
			spaProvider.event = event;
			spaProvider.type = SharePickActionProvider.Category.Event;
			spaProvider.uiHelper = uiHelper;
			spaProvider.passActivity(this);
			handled = true;
			break;
			
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The screen name is set before the view hit is sent, so the hit counts toward "Event
		// Detail".
		googleAnalyticsTracker.setScreenName("Event Detail");
		googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishes and plays the same exit animation as the Up button, so both ways back look
		// alike.
		finish();
		overridePendingTransition(R.anim.slide_in_exit, R.anim.slide_out_exit);
	}
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the active Facebook session and then to uiHelper, so a share dialog
        // started from the menu can complete. Both dialog callbacks are left empty.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            }
        });
    }
}
