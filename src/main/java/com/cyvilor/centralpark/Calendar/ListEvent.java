/*
 * Draws one event row for TwoTypeArrayAdapter and reuses a recycled row through a ViewHolder
 * stored in its tag.
 */
package com.cyvilor.centralpark.Calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvilor.centralpark.Data.model.Event;
import com.cyvilor.centralpark.R;

/**
 * An event row: its title and its start time, or "All Day" when it has none.
 */
public class ListEvent implements ListItem {
    private final Event event;

    public ListEvent(Event event) {
        this.event = event;
    }

    @Override
    public int getViewType() {
        // The adapter's view type; because of it, this item is only handed recycled rows it
        // inflated itself.
        return TwoTypeArrayAdapter.RowType.EVENT_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            // A new row is inflated with no parent, and its ViewHolder is set as the tag so reuse
            // skips the findViewById lookups.
            view = inflater.inflate(R.layout.event_list_item, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.event_row_title);
            viewHolder.time = (TextView) view.findViewById(R.id.event_row_time);
            view.setTag(viewHolder);
        } else {
            view = convertView;
        }
        // Either path leaves a ViewHolder in the tag, so the cast holds for rows from this class.
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(event.getTitle());
        // A null start time marks an all-day event.
        holder.time.setText(event.getStartTime() != null ? event.getStartTime() : "All Day");

        return view;
    }

    public Event getEventItem() {
        return event;
    }

    static class ViewHolder {
        public TextView title;
        public TextView time;
    }
}
