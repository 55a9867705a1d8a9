/*
 * Binds only the detail image view; titleView stays null, so setTitleText on this holder throws
 * UnsupportedOperationException.
 */
package com.cyvilor.centralpark.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cyvilor.centralpark.R;

public class SiteDetailImageViewHolder extends ImageViewHolder {

    public SiteDetailImageViewHolder(Context context, View v) {
        super(context);
        this.imageView = (ImageView) v.findViewById(R.id.site_item_image);
    }
}
