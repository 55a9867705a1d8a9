/*
 * Shows a full-screen splash with a spinner while startup work runs. Four jobs start in onCreate:
 * a database sync service, a home-screen image request, a location service and an events loading
 * service. The two flags homeScreenImagesLoaded and databaseSyncCompleted are set by the sync
 * broadcast receiver and the image response's onComplete. Each setter then calls
 * launchHomeScreenIfReady, so whichever of the two finishes second opens LayoutActivity, in either
 * order. The location and events services are not waited on. The receiver registered in onCreate
 * is unregistered in onDestroy.
 */
package com.cyvilor.centralpark;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.cyvilor.centralpark.Api.Client;
import com.cyvilor.centralpark.Api.Response;
import com.cyvilor.centralpark.Data.model.ImageContents;
import com.cyvilor.centralpark.Events.EventsLoadingService;
import com.cyvilor.centralpark.Maps.LocationService;
import com.cyvilor.centralpark.Startup.DatabaseSyncService;

import java.util.List;

public class StartupActivity extends AppCompatActivity {
    private Client apiClient;
    private CPCApplication application;
    private boolean homeScreenImagesLoaded;
    private ProgressBar progressBar;
    private boolean databaseSyncCompleted;
    private Activity activity;
    private DbSyncBroadcastReceiver dbSyncBroadcastReceiver;

    /**
     * Shows the splash screen and starts the database sync, home screen image loading,
     * location service and events loading. The home screen is launched once both the
     * database sync and the image loading have completed.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the window feature request
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        this.application = (CPCApplication) getApplication();
        this.apiClient = application.getApiClient();
        // Kept so the anonymous response class can pass this activity to getWidth.
        this.activity = this;

        setContentView(R.layout.splashscreen);
        progressBar = (ProgressBar) findViewById(R.id.spinner);
        progressBar.setVisibility(View.VISIBLE);

        initializeDatabase();
        initializeHomeScreenImages();
        initializeLocationSettings();
        updateEventsData();
    }

    private void initializeDatabase(){
        dbSyncBroadcastReceiver = new DbSyncBroadcastReceiver();

        // The action must match the one the sync service broadcasts. The receiver is registered
        // before the service starts, so an early broadcast is not missed.
        IntentFilter intentFilter_update = new IntentFilter("com.cyvilor.centralpark.SYNC");
        intentFilter_update.addCategory(Intent.CATEGORY_DEFAULT);

        registerReceiver(dbSyncBroadcastReceiver, intentFilter_update);

        startService(new Intent(this, DatabaseSyncService.class));
    }

    private void initializeLocationSettings() {
        // These defaults are written on every startup, overwriting earlier values; apply() saves
        // them asynchronously.
        SharedPreferences settings = getSharedPreferences("CPStorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // default user position until the location service reports one
        editor.putFloat("User_Latitude", 40.763355F);
        editor.putFloat("User_Longitude", -73.97927F);
        editor.apply();

        Intent locationIntent = new Intent (this, LocationService.class);
        startService(locationIntent);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Pairs with the registerReceiver call in initializeDatabase.
        unregisterReceiver(dbSyncBroadcastReceiver);
    }

    private void initializeHomeScreenImages(){
        apiClient.getHomeScreenImages(homeScreenImagesResponse());
    }

    private Response<ImageContents> homeScreenImagesResponse() {
        return new Response<ImageContents>() {
            @Override
            public void onSuccess(List<ImageContents> homeScreenImages) {
                // The list's images are updated in place with the computed width and then stored
                // on the application.
                List<ImageContents> imagesWithWidth = setWidthsOnImages(homeScreenImages);
                application.setHomeImages(imagesWithWidth);
            }

            private List<ImageContents> setWidthsOnImages(List<ImageContents> homeScreenImages) {
                // Divides the value from getWidth by the system display density; for example, 1080
                // at density 3.0 gives 360.
                int width = (int) (application.getWidth(activity) / Resources.getSystem().getDisplayMetrics().density);

                for(ImageContents image : homeScreenImages){
                    image.setWidthDp(width);
                }

                return homeScreenImages;
            }

            @Override
            public void onComplete() {
                // The image flag is set in onComplete rather than onSuccess, so the launch waits
                // on this callback.
                homeScreenImagesLoaded = true;
                launchHomeScreenIfReady();
            }
        };
    }

    private void launchHomeScreenIfReady() {
        if(readyToLaunchHomeScreen()){
            launchHomeScreen();
        }
    }

    private boolean readyToLaunchHomeScreen() {
        return homeScreenImagesLoaded && databaseSyncCompleted;
    }

    private void launchHomeScreen() {
        progressBar.setVisibility(View.INVISIBLE);
        Intent launchMenu = new Intent(this, LayoutActivity.class);
        startActivity(launchMenu);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // finish() takes the splash off the back stack, so Back from the home screen does not
        // return here.
        finish();
    }

    private class DbSyncBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the sync action counts as completion; the intent's contents are
            // not read.
            StartupActivity.this.databaseSyncCompleted = true;
            launchHomeScreenIfReady();
        }
    }

    private void updateEventsData() {
        Intent eventLoadingIntent = new Intent (this, EventsLoadingService.class);
        startService(eventLoadingIntent);
    }
}
