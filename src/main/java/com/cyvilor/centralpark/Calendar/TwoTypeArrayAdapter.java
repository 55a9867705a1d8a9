package com.cyvilor.centralpark.Calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Lists day headers and events together. Each row is drawn by its own ListItem, and recycled views
 * are only handed to items of the same RowType.
 */
public class TwoTypeArrayAdapter extends ArrayAdapter<ListItem> {

    public enum RowType {
        EVENT_ITEM, HEADER_ITEM
    }

    private final LayoutInflater inflater;

    public TwoTypeArrayAdapter(Context context, List<ListItem> items) {
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(inflater, convertView);
    }
}
