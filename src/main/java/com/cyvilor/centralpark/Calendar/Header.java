/*
 * Date separator row for the event list. It renders its date as a short weekday, month and day
 * label and reports the header view type, so the list can recycle header views apart from event
 * rows.
 */
package com.cyvilor.centralpark.Calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvilor.centralpark.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Header implements ListItem {
    private final Date date;

    private static final DateFormat dateFormat = new SimpleDateFormat("EEE. MMM d", Locale.US);

    public Header(Date date) {
        this.date = date;
    }

    @Override
    public int getViewType() {
        return TwoTypeArrayAdapter.RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        // Only a new view is inflated and given a ViewHolder tag. A recycled convertView is cast
        // to this ViewHolder as is, so this depends on views being reused only for rows of the
        // same type.
        if (convertView == null) {
            view = inflater.inflate(R.layout.event_header, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.date = (TextView) view.findViewById(R.id.separator);
            view.setTag(viewHolder);
        } else {
            view = convertView;
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.date.setText(dateFormat.format(date));

        return view;
    }

    public Date getDate() {
        return date;
    }

    static class ViewHolder {
        public TextView date;
    }
}
