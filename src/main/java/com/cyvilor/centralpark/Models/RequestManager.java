package com.cyvilor.centralpark.Models;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue. init is called once, when the application starts.
 */
public class RequestManager {

    private static RequestQueue requestQueue;

    private RequestManager() { }

    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
