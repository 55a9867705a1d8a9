/*
 * Shows the park's Twitter timeline in a list under a header sized to the screen width, and names
 * the screen on the application's analytics tracker. onCreate fetches the tracker and application
 * first, so onCreateView can use the application to measure the screen. The list content comes
 * from the Twitter SDK: a user timeline for a fixed screen name feeds a list adapter that loads
 * the tweets itself.
 */
package com.cyvilor.centralpark;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvilor.centralpark.Blog.ObservableWebView;
import com.cyvilor.centralpark.Utility.HomeUtility;
import com.google.android.gms.analytics.Tracker;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.UserTimeline;

public class TwitterFragment2 extends Fragment {

	private static final String twitterFeedURL = "https://twitter.com/centralparknyc";
	CPCApplication application;
	LinearLayout progressView;

	private boolean turnOffProgress = false;
	private boolean backPage = false;
	private ListView tweets;
	private ObservableWebView webView;
	private ImageView webViewBack;
	TextView header_title;
    Tracker tracker;
	
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Hides the activity's indeterminate progress indicator only when the flag is set, then
		// clears the flag so this happens once per setting.
		if (this.turnOffProgress) {
			activity.setProgressBarIndeterminateVisibility(false);
			this.turnOffProgress = false;
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = ((CPCApplication)getActivity().getApplication()).getTracker(CPCApplication.TrackerName.APP_TRACKER);
        application = (CPCApplication) getActivity().getApplication();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
	    // The timeline names which account to read. The adapter built from it fetches tweets and
	    // fills the ListView once it is attached below.
	    final UserTimeline userTimeline = new UserTimeline.Builder()
	    .screenName("centralparknyc")
	    .build();
	    final TweetTimelineListAdapter adapter = new TweetTimelineListAdapter.Builder(getActivity())
	    .setTimeline(userTimeline)
	    .build();
	    
		View rootView = inflater.inflate(R.layout.tweets, container, false);
		
		
		header_title = (TextView) rootView.findViewById(R.id.banner_text);

		
		tweets = (ListView) rootView.findViewById(R.id.tweets_list);
		tweets.setAdapter(adapter);

        // Dividing the screen width in pixels by the density gives density-independent units; for
        // example, 720 px at density 2.0 gives 360, which is passed to divideHeader along with the
        // title text.
        String title_text =  HomeUtility.divideHeader("Read the latest tweets from Central Park", (int)(application.getWidth(getActivity())/Resources.getSystem().getDisplayMetrics().density));


        header_title.setText(title_text);
		
		return rootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();

		// Sets the screen name that later hits from this tracker will carry.
		tracker.setScreenName("Tweets");

	}

	private void onJs() {
	}
              
}
