/*
 * Handles back presses for a fragment's child fragment stack: doBack pops entries and stackEmpty
 * reports whether any entries remain.
 */
package com.cyvilor.centralpark.Back;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cyvilor.centralpark.BlogFragment;

public class BaseBackPressedListener implements OnBackPressedListener {

    private Fragment fragment;

    public BaseBackPressedListener(BlogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doBack() {
        // From Honeycomb on, the whole child back stack is popped in one call; on earlier versions
        // only the top entry is popped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            fragment.getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            fragment.getChildFragmentManager().popBackStack();
        }
    }

    public boolean stackEmpty() {
        return (fragment.getChildFragmentManager().getBackStackEntryCount() == 0);
    }
}
