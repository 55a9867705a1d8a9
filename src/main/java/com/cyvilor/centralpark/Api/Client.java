/*
 * Declares the data-access contract for loading locations, home images, categories and events
 * asynchronously. Each method delivers its results through a typed Response callback once a
 * Context has been supplied.
 */
package com.cyvilor.centralpark.Api;

import android.content.Context;

import com.cyvilor.centralpark.Data.model.Category;
import com.cyvilor.centralpark.Data.model.Event;
import com.cyvilor.centralpark.Data.model.ImageContents;
import com.cyvilor.centralpark.Data.model.Location;

public interface Client {

    public void getLocations(Response<Location> callback);
    public void getHomeScreenImages(Response<ImageContents> callback);
    public void getCategories (Response<Category> callback);
    public void getEvents(Response<Event> callback);
    public void setApplicationContext(Context context);

}
