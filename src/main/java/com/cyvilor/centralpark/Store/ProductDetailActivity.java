/*
 * Shows one store product passed in the launching intent: image, name, price and scrollable
 * description, with a purchase button that logs an analytics event and opens the product's web
 * page. onCreate reads the StoreDetails extra first because every view is filled from it. onStart
 * and onStop report the activity to Google Analytics, and the up button closes the screen with its
 * exit animation.
 */
package com.cyvilor.centralpark.Store;

import Cache.ImageCacheManager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvilor.centralpark.CPCApplication;
import com.cyvilor.centralpark.Models.StoreDetails;
import com.cyvilor.centralpark.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ProductDetailActivity extends AppCompatActivity {
    TextView title;
    TextView price;
    TextView description;
    DetailSquareImageView product_image;
    Button purchase_btn;
    Tracker tracker;
    StoreDetails sd;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.store_detail_activity);

        //Setup google analytics tracking
        CPCApplication application = (CPCApplication) getApplication();
        tracker = application.getTracker(CPCApplication.TrackerName.APP_TRACKER);

        setTitle("Shop");

        // The intent must carry a StoreDetails under "Product Info", since every view below is
        // filled from it.
        sd = getIntent().getParcelableExtra("Product Info");

        // Assumes the theme supplies an action bar; enabling home-as-up shows the back arrow
        // handled in onOptionsItemSelected.
        ActionBar action = getSupportActionBar();
        action.setHomeButtonEnabled(true);
        action.setDisplayHomeAsUpEnabled(true);


        String detailUrl = null;

        // A detail URL that is null or of 4 characters or fewer falls back to getImage().
        if (sd.getDetail_url() != null && sd.getDetail_url().length() > 4) detailUrl = sd.getDetail_url();
        else detailUrl = sd.getImage();

        product_image = (DetailSquareImageView) findViewById(R.id.image);
        // The image is fetched through the loader returned by ImageCacheManager.
        product_image.setImageUrl(detailUrl, ImageCacheManager.getInstance().getImageLoader());

        title = (TextView) findViewById(R.id.title);
        title.setText(sd.getName());

        price = (TextView) findViewById(R.id.price);
        price.setText(sd.getPrice());

        description = (TextView) findViewById(R.id.description);
        // Lets long descriptions scroll inside the TextView itself.
        description.setMovementMethod(new ScrollingMovementMethod());

        description.setText(sd.getDescription());

          purchase_btn = (Button) findViewById(R.id.purchase);
        purchase_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //This is for google analytics tracking
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("purchase")
                        .setAction(sd.getName())
                        .setLabel("shop page")
                        .build());
                //Opens a link to the web site of the product
                Intent parkProductPageIntent = new Intent(Intent.ACTION_VIEW);
                // The product URL from StoreDetails is handed to any app that handles ACTION_VIEW.
                parkProductPageIntent.setData(Uri.parse(sd.getUrl()));
                startActivity(parkProductPageIntent);
                // Must follow startActivity to apply the slide animations to this transition.
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                //Close this activity
                finish();
                // Called right after finish so the exit animations replace the default close
                // transition.
                overridePendingTransition(R.anim.slide_in_exit, R.anim.slide_out_exit);
                break;

            default:
                // Other items fall through to the superclass, whose result is returned.
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Paired with reportActivityStop in onStop so analytics counts the time this screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
