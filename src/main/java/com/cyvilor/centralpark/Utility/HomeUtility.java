package com.cyvilor.centralpark.Utility;

import android.app.Activity;

public class HomeUtility {

    /**
     * A caption over 20 characters on a width under 600 gets a line break before the first space
     * at or after its midpoint. A 24-character caption is searched from index 12. In every other
     * case the caption is returned unchanged, including when the second half has no space.
     */
    public static String divideHeader (String caption, int width) {

        int len = caption.length(); // get caption length
        StringBuilder workerSB = null; // define buffer StringBuilder

        if ((len > 20) && width < 600) { // long caption on a narrow screen
            int cap = len / 2; // divide caption length into halves
            // search for space in 2nd half
            for (int k = cap; k < len; k++) {
                String charat = Character.toString(caption.charAt(k));
                if (charat.equals(" ")) {
                    // if found space, instantiate worker
                    workerSB = new StringBuilder(caption);
                    // insert line break before the space
                    workerSB.insert(k, "\n");
                    break;
                }
            }
        }

        if (workerSB == null) { // nothing split, return original
            return caption;
        }
        else { // space found, return new header
            return workerSB.toString();
        }
    }

    /**
     * Hides the activity's indeterminate progress indicator if an activity is given. A null
     * activity is allowed, and the method always returns true.
     */
    public static boolean checkForProgress(Activity currentActivity) {
        if (currentActivity != null) {
            currentActivity.setProgressBarIndeterminateVisibility(false);
        }

        return true;
    }
}
