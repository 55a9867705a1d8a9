package com.cyvilor.centralpark.Maps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Started and bound service that stores the latest location fix in shared preferences. It starts
 * with one fast, accurate fix, then switches to slower requests.
 */
public class LocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * All intervals are in seconds and are multiplied by 1000 where passed as milliseconds.
     */
    public static final int FAST_CEILING_IN_SECONDS = 1; // Best case scenario, it updates as fast as every second.
    public static final int UPDATE_INTERVAL_IN_SECONDS_INITIAL = 5; // For the first connection, update quickly for responsiveness.
    public static final int UPDATE_INTERVAL_IN_SECONDS_BACKGROUND = 60 * 5; // 5 minutes. In the background and slow mode.
    public static final int UPDATE_INTERVAL_IN_SECONDS_FOREGROUND = 60 * 2; // 2 minutes. In the foreground and slow mode.

    private LocationRequest loc_req_initial;
    private LocationRequest loc_req_background;
    private LocationRequest loc_req_foreground;

    private GoogleApiClient mLocationClient;
    boolean initial_update = true; // Switches to the background request after the first location update.

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public LocationService getService() { // Return this instance of LocationService so clients can call public methods
            return LocationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Create a new global location parameters object. Store for future use.
        loc_req_initial = LocationRequest.create();
        loc_req_initial.setInterval(1000 * UPDATE_INTERVAL_IN_SECONDS_INITIAL);
        loc_req_initial.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        loc_req_initial.setFastestInterval(1000 * FAST_CEILING_IN_SECONDS);
        // The initial request ends after one fix, and onLocationChanged then registers the
        // background request.
        loc_req_initial.setNumUpdates(1); // Request a single update.


        loc_req_background = LocationRequest.create();
        loc_req_background.setInterval(1000 * UPDATE_INTERVAL_IN_SECONDS_BACKGROUND);
        loc_req_background.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Setting the fastest interval equal to the interval keeps updates from arriving more
        // often than every 5 minutes, even when other apps request location.
        loc_req_background.setFastestInterval(1000 * UPDATE_INTERVAL_IN_SECONDS_BACKGROUND);


        loc_req_foreground = LocationRequest.create();
        loc_req_foreground.setInterval(1000 * UPDATE_INTERVAL_IN_SECONDS_FOREGROUND);
        loc_req_foreground.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        loc_req_foreground.setFastestInterval(1000 * UPDATE_INTERVAL_IN_SECONDS_FOREGROUND);

        // Create a new location client, using the enclosing class to handle callbacks.
        mLocationClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // connect is skipped when already connected. START_STICKY has the system recreate the
        // service after it is killed, and the intent is never read.
        if (!mLocationClient.isConnected()) { mLocationClient.connect(); }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient.isConnected() || mLocationClient.isConnecting()) { mLocationClient.disconnect(); }
    }

    @Override
    public void onLocationChanged(Location location) {

        // Values are stored as float; between 32 and 64 degrees a float's step is about 3.8e-6
        // degrees.
        SharedPreferences settings = getSharedPreferences("CPStorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat("User_Latitude",(float)location.getLatitude());
        editor.putFloat("User_Longitude", (float) location.getLongitude());
        // apply writes to disk asynchronously without blocking this callback.
        editor.apply();


        // The first fix always switches to the background request. Removing first ensures only one
        // registration remains for this listener.
        if (initial_update) {
            // After the first fix, turn off high accuracy, fast mode, and set update rate low and battery saver
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, loc_req_background, this);
            initial_update = false;
        }

    }



    /**
     * Any other string is ignored, as are all requests while the client is disconnected.
     * "accelerate" is the only way to reach the foreground request. A null status throws.
     */
    public void updateLocationClient(String updateStatus) {
        if (mLocationClient.isConnected()) {

            if (updateStatus.equals("stopListening")) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            }
            else if (updateStatus.equals("throttle")) {
                // Stop updates, turn off high accuracy, fast mode, and set update rate low and battery saver
                LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, loc_req_background, this);
            }
            else if (updateStatus.equals("accelerate")) {
                // Stop updates, turn on high accuracy and set update rate high
                LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, loc_req_foreground, this);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int code) {}

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    @Override
    public void onConnected(Bundle result) {
        // Each connection starts with the single-fix initial request, which the next fix again
        // follows with the background request.
        initial_update = true;
        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, loc_req_initial, this);
    }

}
