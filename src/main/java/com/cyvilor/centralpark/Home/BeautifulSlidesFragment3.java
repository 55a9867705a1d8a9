package com.cyvilor.centralpark.Home;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvilor.centralpark.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of the slideshow. It shows either a bundled drawable or an image from a URL, with the
 * drawable as placeholder.
 */
public class BeautifulSlidesFragment3 extends Fragment {

    // for the ImageLoader:
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Bitmap temporaryTransitionBitmap = null; // See onPause / onDestroyView for why this is needed.

    private int imageResourceId;
    private String url;
    private ViewPager viewPager;

    public static BeautifulSlidesFragment3 newInstance(int imageResourceId, String url) {
        // Create a new instance of the fragment showing the picture specified by the parameters.

        // Construct the new fragment
        BeautifulSlidesFragment3 myFragment = new BeautifulSlidesFragment3();

        // Pass in arguments
        Bundle args = new Bundle();
        args.putInt("ResId", imageResourceId);
        args.putString("url", url);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageResourceId = getArguments().getInt("ResId");
        url = getArguments().getString("url");

        // Looks up the pager in the hosting activity's layout, so that layout must contain
        // R.id.pager by the time onCreate runs.
        viewPager = (ViewPager) getActivity().findViewById(R.id.pager); // Save this to expedite referencing.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.viewpager_contents, container, false); // view contains the ImageView.
        final ImageView main_image = (ImageView) view.findViewById(R.id.image); // main_image contains the image we're displaying

        // ImageLoader
        if (url == null) {
           // Drawable resource loading
           DisplayImageOptions options = new DisplayImageOptions.Builder()
           .cacheOnDisc(true)
           .showImageOnLoading(imageResourceId)
           .build();

            imageLoader.displayImage("drawable://" + imageResourceId, main_image, options); // Use for drawable images
       } else {
            // url loading here
            main_image.setScaleType(ImageView.ScaleType.FIT_XY);

            // For URL images the resource id is shown while loading and when the URL is empty.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisc(true)
            .cacheInMemory(true)
            .showImageOnLoading(imageResourceId)
            .showImageForEmptyUri(imageResourceId)
            .build();

            imageLoader.displayImage(url, main_image, options);
       }

        return view;
    }



    @Override
    public void onPause() {
        super.onPause();
        // Snapshot the current view so it can serve as the pager background during the transition.
        if (getView().getHeight() > 0 && getView().getWidth() > 0) {
            // The snapshot is taken only on devices reporting this manufacturer. Elsewhere the
            // bitmap stays null.
            if (Build.MANUFACTURER.equals("samsung")) {
                temporaryTransitionBitmap = loadBitmapFromView(getView());
            }
        }
    }

    private static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Lays the view out where it already is: draw() paints from the view's own top-left
        // corner, so the bitmap starts there while the page keeps its place in the pager.
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }



    @Override
    @SuppressLint("NewApi")
    public void onDestroyView() {
        super.onDestroyView();

        // Runs on every destroy. With no snapshot the drawable wraps null and draws nothing, which
        // leaves the pager background blank.
        BitmapDrawable temporaryTransitionBitmapDrawable = new BitmapDrawable(getActivity().getResources(), temporaryTransitionBitmap);

        // setBackground exists only from API 16, so older releases use setBackgroundDrawable. The
        // lint suppression covers this branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { viewPager.setBackgroundDrawable(temporaryTransitionBitmapDrawable); }
        else { viewPager.setBackground(temporaryTransitionBitmapDrawable); }

        // Dropped so that a later destroy cannot reuse an old snapshot.
        temporaryTransitionBitmap = null;
    }

}
