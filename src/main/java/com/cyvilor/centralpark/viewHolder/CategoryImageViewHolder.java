/*
 * Holds the icon and title views of a category row; its setImage takes a drawable resource id
 * directly instead of the inherited name-or-URL lookup.
 */
package com.cyvilor.centralpark.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvilor.centralpark.R;

public class CategoryImageViewHolder extends ImageViewHolder {

    public CategoryImageViewHolder(Context context, View v) {
        super(context);
        this.imageView = (ImageView) v.findViewById(R.id.category_icon);
        this.titleView = (TextView) v.findViewById(R.id.category_title);
    }

    public void setImage(int drawable) {
        imageView.setImageResource(drawable);
    }
}
