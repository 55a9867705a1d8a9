/*
 * Grid variant of SiteViewAdapter that inflates grid cells with a SiteGridImageViewHolder and can
 * fix their height; title and image binding follow the same steps as the list adapter.
 */
package com.cyvilor.centralpark.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.R;
import com.cyvilor.centralpark.viewHolder.SiteGridImageViewHolder;

public class SiteGridViewAdapter extends SiteViewAdapter {

    private Context context;
    /**
     * Null until setCellHeight is called; a null height leaves the inflated cell's layout
     * untouched.
     */
    private Integer cellHeight;

    public SiteGridViewAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        SiteGridImageViewHolder viewHolder;

        if (convertView == null) {
            v = inflater.inflate(R.layout.category_grid_cell, parent, false);
            viewHolder = new SiteGridImageViewHolder(context, v);
            // The height is applied only when a cell is inflated, so setCellHeight must be called
            // before views are created; recycled cells keep the height they were built with.
            viewHolder.setCellHeight(cellHeight);
            v.setTag(viewHolder);
        } else {
            viewHolder = (SiteGridImageViewHolder) v.getTag();
            viewHolder.resetView();
        }

        viewHolder.enableAsynchronousImageLoading();
        Location currentLocation = setHolderValuesForPosition(viewHolder, position);

        viewHolder.setImage(currentLocation.getIcon(), currentLocation.getLargeImage());

        return v;
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

}
