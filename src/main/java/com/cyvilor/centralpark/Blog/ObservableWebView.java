package com.cyvilor.centralpark.Blog;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView the tweets screen keeps a field of.
 */
public class ObservableWebView extends WebView {

    public ObservableWebView(Context context) {
        super(context);
    }
}
