package Cache;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.cyvilor.centralpark.Models.RequestManager;

/**
 * The one Volley ImageLoader of the app and its memory cache. init runs once, after
 * RequestManager.init, when the application starts.
 */
public class ImageCacheManager {

    private static ImageCacheManager instance;

    private BitmapCache bitmapCache;
    private ImageLoader imageLoader;

    public static ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    public void init(Context context) {
        // An eighth of the memory the system gives the app, e.g. 4 MB of 32 MB.
        int memoryClassMb = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        bitmapCache = new BitmapCache(memoryClassMb * 1024 * 1024 / 8);
        imageLoader = new ImageLoader(RequestManager.getRequestQueue(), bitmapCache);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public BitmapCache getLruCache() {
        return bitmapCache;
    }
}
