/*
 * Fetches four kinds of park data as XML over HTTP through Volley and hands each parsed list to a
 * caller-supplied Response callback. Each public getter looks up its endpoint URL in the string
 * resources of the stored Context and then delegates to one shared helper. That helper builds a
 * GET request that parses the response body into the given list class. setApplicationContext must
 * be called before any getter, because every getter reads its resources through that context. All
 * requests go onto the queue returned by RequestManager.
 */
package com.cyvilor.centralpark.Api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.cyvilor.centralpark.Api.Request.SimpleXmlRequest;
import com.cyvilor.centralpark.Data.model.Category;
import com.cyvilor.centralpark.Data.model.CategoryList;
import com.cyvilor.centralpark.Data.model.Event;
import com.cyvilor.centralpark.Data.model.EventList;
import com.cyvilor.centralpark.Data.model.ImageContents;
import com.cyvilor.centralpark.Data.model.ImageList;
import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.Data.model.LocationList;
import com.cyvilor.centralpark.Data.model.XmlList;
import com.cyvilor.centralpark.Models.RequestManager;
import com.cyvilor.centralpark.R;

public class CentralParkXMLApiClient implements Client {

    private Context context;

    @Override
    public void getLocations(final Response<Location> callback) {
        String url = context.getResources().getString(R.string.api_xml_endpoint_locations);
        addRequestToQueueForUrl(url, LocationList.class, callback);
    }

    @Override
    public void getHomeScreenImages(final Response<ImageContents> callback) {
        String url = context.getResources().getString(R.string.api_xml_endpoint_home_images);
        addRequestToQueueForUrl(url, ImageList.class, callback);
    }

    @Override
    public void getCategories(final Response<Category> callback) {
        String url = context.getResources().getString(R.string.api_xml_endpoint_categories);
        addRequestToQueueForUrl(url, CategoryList.class, callback);
    }

    @Override
    public void getEvents(final Response<Event> callback) {
        String url = context.getResources().getString(R.string.api_xml_endpoint_events);
        addRequestToQueueForUrl(url, EventList.class, callback);
    }

    @Override
    public void setApplicationContext(Context context) {
        this.context = context;
    }

    /**
     * listType must be a class that SimpleXmlRequest can parse into an XmlList, because the
     * listener unpacks the result with getList(). The callback gets either onSuccess or onError,
     * and on both paths onComplete runs after it, so callers can put shared cleanup there.
     */
    private void addRequestToQueueForUrl(String url , final Class listType, final Response callback)
    {
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        SimpleXmlRequest<XmlList> request = new SimpleXmlRequest(com.android.volley.Request.Method.GET, url, listType,
                new com.android.volley.Response.Listener<XmlList>() {
                    @Override
                    public void onResponse(XmlList response) {
                        callback.onSuccess(response.getList());
                        callback.onComplete();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError();
                        callback.onComplete();


                    }
                }

        );
        // Sets the initial timeout to 3000 ms while keeping Volley's default retry count and
        // backoff multiplier, so each retry waits longer than the one before.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
    }

}
