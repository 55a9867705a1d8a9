/*
 * Strategy for a menu entry: produces the fragment to show when selected.
 */
package com.cyvilor.centralpark.menu;

import android.support.v4.app.Fragment;

public interface MenuItem {

    public Fragment selectAndGetFragment();
}
