/*
 * Each list row reports its view type and builds or reuses its own view.
 */
package com.cyvilor.centralpark.Calendar;

import android.view.LayoutInflater;
import android.view.View;

public interface ListItem {
    public int getViewType();
    public View getView(LayoutInflater inflater, View convertView);
}
