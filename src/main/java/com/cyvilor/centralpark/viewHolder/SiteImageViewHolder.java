/*
 * Holder for a list row that binds the siteTitle and siteImage views, so both setTitleText and the
 * name-or-URL setImage work on it.
 */
package com.cyvilor.centralpark.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvilor.centralpark.R;

public class SiteImageViewHolder extends ImageViewHolder {


    public SiteImageViewHolder(Context context, View v) {
        super(context);
        this.titleView = (TextView) v.findViewById(R.id.siteTitle);
        this.imageView = (ImageView) v.findViewById(R.id.siteImage);
    }

}
