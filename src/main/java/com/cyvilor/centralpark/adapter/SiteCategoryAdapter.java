/*
 * Feeds a list or grid of FilterElement categories, showing each element's title and drawable
 * image through a CategoryImageViewHolder that is created once per inflated row and kept in the
 * row's tag for reuse.
 */
package com.cyvilor.centralpark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyvilor.centralpark.Models.FilterElement;
import com.cyvilor.centralpark.R;
import com.cyvilor.centralpark.viewHolder.CategoryImageViewHolder;

import java.util.List;

public class SiteCategoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<FilterElement> filters;
    private Context context;

    public SiteCategoryAdapter(Context context, List<FilterElement> filters) {
        this.context = context;
        this.filters = filters;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the element's title string rather than the FilterElement itself.
        return filters.get(position).getTitle();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryImageViewHolder viewHolder;
        View v;

        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // the tag is reused, so every recycled view must have come from this adapter.
        if (convertView == null) {
            v = mInflater.inflate(R.layout.site_category_item2, null);
            viewHolder = new CategoryImageViewHolder(context, v);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (CategoryImageViewHolder) v.getTag();
        }

        FilterElement currentFilter = filters.get(position);
        viewHolder.setTitleText(currentFilter.getTitle());
        viewHolder.setImage(currentFilter.getImageId());

        return v;
    }
}
