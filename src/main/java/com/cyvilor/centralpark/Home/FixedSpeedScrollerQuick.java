package com.cyvilor.centralpark.Home;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The shorter fixed-duration scroller, used while a finger drags the slideshow.
 */
public class FixedSpeedScrollerQuick extends Scroller {

    private static final int DURATION = 300; // ms

    public FixedSpeedScrollerQuick(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
