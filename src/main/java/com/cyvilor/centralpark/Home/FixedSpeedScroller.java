package com.cyvilor.centralpark.Home;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller for the home slideshow: every page change takes the same time, whatever the distance
 * or duration the pager asks for.
 */
public class FixedSpeedScroller extends Scroller {

    private static final int DURATION = 1000; // ms

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
