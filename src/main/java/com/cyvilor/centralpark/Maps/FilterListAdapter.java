/*
 * Binds a list of filter categories to rows that show a title and an icon, reusing row views
 * through a ViewHolder stored in each view's tag. Row 0's checked state decides which other rows
 * are highlighted green and shown with their white icon.
 */
package com.cyvilor.centralpark.Maps;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvilor.centralpark.Models.FilterElement;
import com.cyvilor.centralpark.R;

import java.util.List;

public class FilterListAdapter extends BaseAdapter {

    private Activity activity;
    private List<FilterElement> data;
    private LayoutInflater inflater = null;

    public FilterListAdapter(Activity a, List<FilterElement> l) {
        activity = a;
        data = l;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the data changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        ViewHolder holder;

        // A new row is inflated and its child views looked up only when there is no view to reuse.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.filter_row, null);

            holder = new FilterListAdapter.ViewHolder();

            holder.rList = (RelativeLayout) vi.findViewById(R.id.list_row);
            holder.image = (ImageView) vi.findViewById(R.id.thumbnail);
            holder.title = (TextView) vi.findViewById(R.id.filter_category_text);
            vi.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)vi.getTag();
        }

        FilterElement dataHolder = (FilterElement) getItem(position);
        FilterElement dataHolder_all = (FilterElement) getItem(0);


        // Defaults are set on every call so that a recycled row does not keep the highlight of the
        // item it showed before.
        int color = R.color.white_background;
        int resId = dataHolder.getImageId();
        // A checked row is highlighted only while row 0 is unchecked, and row 0 itself is
        // highlighted whenever it is checked. With rows 0 and 3 checked, only row 0 turns green.
        if ((dataHolder.getChecked() && !dataHolder_all.getChecked()) || (position == 0 && dataHolder.getChecked())) {

            color = R.color.green;
            // -1 means there is no white icon, so the normal icon is kept.
            if (dataHolder.getImageId_white() == -1) {
                resId = dataHolder.getImageId();
            } else {
                resId = dataHolder.getImageId_white();
            }


        }

        holder.title.setText(dataHolder.getTitle());


        holder.rList.setBackgroundColor(activity.getResources().getColor(color));


        holder.image.setImageResource(resId);

        return vi;
    }

    class ViewHolder {
        public RelativeLayout rList;
        public TextView title;
        public ImageView image;
    }



}
