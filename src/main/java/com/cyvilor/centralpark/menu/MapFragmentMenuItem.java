/*
 * Builds the park map fragment with the argument "MapType" set to "Regular".
 */
package com.cyvilor.centralpark.menu;

import Cache.BitmapCache;
import Cache.ImageCacheManager;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyvilor.centralpark.ParkMapFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MapFragmentMenuItem implements MenuItem {

    public Fragment selectAndGetFragment() {
        // On pre-Honeycomb devices, clear the image memory caches before showing the map

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

            // Both caches are emptied, the app's LRU bitmap cache and the memory cache of the
            // Universal Image Loader singleton, so bitmaps held by either are released before the
            // map is created.
            BitmapCache bitmapCache = ImageCacheManager.getInstance().getLruCache();
            ImageLoader imageLoader = ImageLoader.getInstance();

            bitmapCache.evictAll();
            imageLoader.getMemoryCache().clear();
        }

        Fragment fragment = new ParkMapFragment();
        Bundle args = new Bundle();
        args.putString("MapType", "Regular");
        fragment.setArguments(args);
        return fragment;
    }
}
