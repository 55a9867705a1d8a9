package com.cyvilor.centralpark.Data.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cyvilor.centralpark.R;

import java.lang.ref.WeakReference;

/**
 * Asynchronous task that is used to decode a bitmap
 * from the resources and set it into the passed in ImageView
 *
 */
public class BitmapDownloadTask extends AsyncTask<Integer, Void, Bitmap> {
    /**
     * Both are weak so a pending decode never keeps a finished screen or its view in memory; every
     * callback checks outOfScope() before using them.
     */
    private final WeakReference<Context> contextReference;
    private final WeakReference<ImageView> imageViewReference;
    private int maxImageSize = 0;
    private Resources resources;

    public BitmapDownloadTask(Context context, ImageView imageView) {
        contextReference = new WeakReference<>(context);
        imageViewReference = new WeakReference<>(imageView);

        // A cleared weak reference stays cleared, so resources is non-null whenever outOfScope()
        // later returns false.
        if(!outOfScope()) resources = contextReference.get().getResources();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(!outOfScope()) {
            ImageView boundImageView = imageViewReference.get();
            boundImageView.setBackgroundColor(resources.getColor(R.color.site_pic_overlay));
        }
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        Bitmap loadedBitmap = null;
        if(outOfScope()) return loadedBitmap;

        int imageID = params[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This must be computed before the real decode. It needs a bounds-only pass and
        // maxImageSize, so setMaxImageSize has to be called before execute().
        options.inSampleSize = getImageScale(imageID);
        loadedBitmap = BitmapFactory.decodeResource(resources, imageID, options);
        return loadedBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap b) {
        super.onPostExecute(b);
        if(!outOfScope()) {
            // Fades from the same overlay colour set in onPreExecute to the decoded bitmap over
            // 750 ms.
            TransitionDrawable td = new TransitionDrawable(
                    new Drawable[] {
                            new ColorDrawable(resources.getColor(R.color.site_pic_overlay)),
                            new BitmapDrawable(resources, b)
                    }
            );
            ImageView boundImageView = imageViewReference.get();
            boundImageView.setImageDrawable(td);

            td.startTransition(750);
        }
    }

    // Check if we should continue with the async task
    private boolean outOfScope() {
        ImageView boundImageView = imageViewReference.get();
        Context context = contextReference.get();
        return boundImageView == null || context == null;
    }

    public void setMaxImageSize(int maxSizePx) {
        maxImageSize = maxSizePx;
    }

    /**
     * Resource method is used to compute the sample size for decoding the bitmap image
     * @param id - id of the drawable resource
     * @return scalar for the options object to scale the decoded image
     */
    private int getImageScale(Integer id) {
        BitmapFactory.Options checkOptions = new BitmapFactory.Options();
        // This fills only outWidth and outHeight; no pixel memory is allocated.
        checkOptions.inJustDecodeBounds = true;

        // Read only the dimensions of the resource
        BitmapFactory.decodeResource(resources, id , checkOptions);

        // See which size we should use
        int scalar = 1;
        if(checkOptions.outHeight > maxImageSize || checkOptions.outWidth > maxImageSize) {
            // Picks the smallest power of two that brings the longer side down to at most
            // maxImageSize. Example: max 500, longer side 1800: log(500/1800)/log(0.5) is about
            // 1.85, ceil gives 2, so the scale is 4 and the decoded side is 450.
            scalar = (int) Math.pow(2, (int)Math.ceil(Math.log(((double)maxImageSize /
                    (double) Math.max(checkOptions.outHeight, checkOptions.outWidth))) /
                    Math.log(0.5))
            );
        }
        return scalar;
    }
}
