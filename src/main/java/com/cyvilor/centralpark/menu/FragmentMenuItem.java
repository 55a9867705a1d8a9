/*
 * Creates a new fragment of the given class by reflection on each selection; the class needs an
 * accessible no-argument constructor, otherwise the exception is dropped and null is returned.
 */
package com.cyvilor.centralpark.menu;

import android.support.v4.app.Fragment;

public class FragmentMenuItem implements MenuItem {

    private Class fragmentClass;

    public FragmentMenuItem(Class fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public Fragment selectAndGetFragment() {
        Fragment fragment = null;
        try {

            fragment = (Fragment) fragmentClass.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
        }
        return fragment;
    }
}
