/*
 * Shows a fixed blog page in an embedded WebView with JavaScript and zoom enabled. Page load
 * events drive the activity's indeterminate progress indicator. Tag links are handed to an
 * external app through an ACTION_VIEW intent, while all other links load inside the view. A page
 * can finish loading while the fragment is detached, so the finish callback then sets a flag
 * instead, and onAttach uses it to turn the indicator off on the next attach.
 */
package com.cyvilor.centralpark.Blog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvilor.centralpark.R;

public class TumblrHomeFragment extends Fragment {

    private WebView tumblrHome;
    private static final String homeUrl = "http://news.example";
    /**
     * Set when a page finished with no activity attached, so the indicator left on by
     * onPageStarted can still be hidden later.
     */
    private boolean turnOffProgress = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The flag is cleared after use so that later attaches leave the indicator alone.
        if (turnOffProgress) {
            activity.setProgressBarIndeterminateVisibility(false);
            turnOffProgress = false;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tumblr_home_view, container, false);

        tumblrHome = (WebView) rootView.findViewById(R.id.homeView);
        tumblrHome.getSettings().setJavaScriptEnabled(true);
        tumblrHome.getSettings().setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from Honeycomb on, so the call is skipped on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            tumblrHome.getSettings().setDisplayZoomControls(false);
        }
        tumblrHome.getSettings().setSupportZoom(true);

        tumblrHome.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (getActivity() != null) {
                    getActivity().setProgressBarIndeterminateVisibility(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (getActivity() != null) {
                    getActivity().setProgressBarIndeterminateVisibility(false);
                } else {
                    turnOffProgress = true;
                }
            }

            // Returning true stops the WebView from loading the URL itself. Returning false lets
            // it navigate in place.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean returnVal = false;

                // Tag pages open in an external browser
                if (url.contains("news.example/tagged")) {
                    openTumblrMain(url);
                    returnVal = true;
                }

                return returnVal;
            }
        });

        tumblrHome.loadUrl(homeUrl);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it.
     */
    private void openTumblrMain(String url) {
        Intent tumblrMainIntent = new Intent(android.content.Intent.ACTION_VIEW);
        tumblrMainIntent.setData(Uri.parse(url));
        startActivity(tumblrMainIntent);
    }
}
