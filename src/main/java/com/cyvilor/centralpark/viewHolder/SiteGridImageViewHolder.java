/*
 * Holder for a grid cell with a title, an image and a frame whose height can be fixed; it raises
 * the asynchronous image size limit to 500 from the base default of 100.
 */
package com.cyvilor.centralpark.viewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvilor.centralpark.R;

public class SiteGridImageViewHolder extends ImageViewHolder {

    private FrameLayout frameLayout;
    private static int MAX_IMAGE_SIZE = 500;

    public SiteGridImageViewHolder(Context context, View v) {
        super(context);
        this.titleView = (TextView) v.findViewById(R.id.grid_title);
        this.imageView = (ImageView) v.findViewById(R.id.grid_image);
        this.frameLayout = (FrameLayout) v.findViewById(R.id.grid_framelayout);
        setMaxImageSize(MAX_IMAGE_SIZE);
    }

    public void setCellHeight(Integer cellHeight) {
        // A null height leaves the cell as laid out; otherwise the image's layout height, when it
        // has layout params, and the frame's minimum height both take the value.
        if (cellHeight != null){
            ViewGroup.LayoutParams iv = imageView.getLayoutParams();
            if (iv !=null){
                iv.height = cellHeight;
            }
            frameLayout.setMinimumHeight(cellHeight);
        }
    }
}
