/*
 * Base holder for a row's image and title views, which subclasses assign from their layouts.
 * setImage first resolves a local drawable by name, shown at once or through a BitmapDownloadTask
 * when asynchronous loading is enabled, and otherwise fetches the external URL with the
 * application's Volley ImageLoader.
 */
package com.cyvilor.centralpark.viewHolder;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cyvilor.centralpark.CPCApplication;
import com.cyvilor.centralpark.Data.media.BitmapDownloadTask;
import com.cyvilor.centralpark.R;

public abstract class ImageViewHolder {

    protected ImageView imageView;
    protected TextView titleView;
    private ImageLoader imageLoader;
    private BitmapDownloadTask downloadTask;
    /**
     * No method sets this back to false, so once enabled the holder stays in asynchronous mode.
     */
    private boolean loadImageAsynchronously;
    /**
     * Size limit handed to each BitmapDownloadTask; subclasses raise it through setMaxImageSize.
     */
    private int maxImageSize = 100;
    private Context context;

    public ImageViewHolder(Context context) {
        this.context = context;
        CPCApplication mApplication = (CPCApplication) context.getApplicationContext();
        this.imageLoader = mApplication.getImageLoader();
    }

    public void setTitleText(String title) {
        // titleView and imageView stay null unless a subclass assigns them, so a holder without
        // that view rejects the call with an exception.
        if (titleView == null) {
            throw new UnsupportedOperationException("This implementation does not support title text");
        }
        titleView.setText(title);
    }

    public void setImage(String localImageName, String externalImageUrl) {
        if (imageView == null) {
            throw new UnsupportedOperationException("This implementation does not support images");
        }
        if (!useLocalImageForThumbnail(localImageName)) {
            useExternalImageForThumbnail(externalImageUrl);
        }
    }

    private void useExternalImageForThumbnail(String externalImageUrl) {
        if (externalImageUrl == null) {
            // Without a URL the mask drawable is shown; with one, passing 0 for both default and
            // error resources means no image is set while loading or on failure.
            imageView.setImageResource(R.drawable.thumb_mask);
        } else {
            imageLoader.get(externalImageUrl, ImageLoader.getImageListener(imageView, 0, 0));
        }
    }

    private boolean useLocalImageForThumbnail(String localImageName) {
        boolean didFindLocalImage = true;

        // getIdentifier returns 0 when no drawable of that name exists, which sends setImage on to
        // the external URL.
        int id = context.getResources().getIdentifier(localImageName, "drawable", context.getPackageName());

        if (id != 0) {
            if (loadImageAsynchronously) {
                loadIconAsynchronously(id);
            } else {
                imageView.setImageResource(id);
            }
        } else {
            didFindLocalImage = false;
        }

        return didFindLocalImage;
    }

    private void loadIconAsynchronously(int id) {
        // Clears the previous image so a recycled view does not show the last row's picture while
        // the task runs.
        imageView.setImageDrawable(null);
        downloadTask = new BitmapDownloadTask(context, imageView);
        downloadTask.setMaxImageSize(maxImageSize);
        downloadTask.execute(id);
    }

    public void resetView() {
        if (downloadTask != null) {
             downloadTask.cancel(true);
        }
    }

    public void enableAsynchronousImageLoading() {
        loadImageAsynchronously = true;
    }

    protected void setMaxImageSize(int maxImageSize) {
        this.maxImageSize = maxImageSize;
    }
}
