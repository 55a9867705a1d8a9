/*
 * Builds an EventsFragment whose arguments carry the current date and time as a serialized
 * Calendar under "Calendar" and the flag "Expanded" set to false.
 */
package com.cyvilor.centralpark.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyvilor.centralpark.EventsFragment;

import java.util.Calendar;

public class EventsFragmentMenuItem implements MenuItem {

    public Fragment selectAndGetFragment() {
        Calendar cal = Calendar.getInstance();
        Fragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putSerializable("Calendar", cal);
        args.putBoolean("Expanded", false);
        fragment.setArguments(args);
        return fragment;
    }
}
