/*
 * Measures like any NetworkImageView, then makes the height match the width.
 */
package com.cyvilor.centralpark.Store;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image kept as high as it is wide.
 */
public class DetailSquareImageView extends NetworkImageView {

    public DetailSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the measured height with the width, so a view measured 320 px wide ends up 320
        // by 320.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
