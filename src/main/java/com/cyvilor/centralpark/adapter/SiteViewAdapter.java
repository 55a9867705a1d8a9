/*
 * Binds Location objects to list rows: each row keeps a SiteImageViewHolder in its tag, takes its
 * title from the location's name, and loads its image from a local drawable named by the icon or
 * else from the large image URL. Subclasses reuse setHolderValuesForPosition and supply only their
 * own layout and holder.
 */
package com.cyvilor.centralpark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.R;
import com.cyvilor.centralpark.viewHolder.ImageViewHolder;
import com.cyvilor.centralpark.viewHolder.SiteImageViewHolder;

import java.util.List;

public class SiteViewAdapter extends BaseAdapter {
    /**
     * Must be set through setLocations before the adapter is queried, because getCount and getView
     * read it without a null check.
     */
    protected List<Location> locations;
    protected LayoutInflater inflater = null;
    private Context context;

    public SiteViewAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        SiteImageViewHolder viewHolder;

        if (convertView == null) {
            v = inflater.inflate(R.layout.site_category_list_item, parent, false);
            viewHolder = new SiteImageViewHolder(context, v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (SiteImageViewHolder) v.getTag();
            // Cancels any image load still running for the row's previous location before the view
            // is rebound.
            viewHolder.resetView();
        }

        viewHolder.enableAsynchronousImageLoading();
        Location currentLocation = setHolderValuesForPosition(viewHolder, position);

        viewHolder.setImage(currentLocation.getIcon(), currentLocation.getLargeImage());

        return v;
    }

    /**
     * Returns the bound Location so the caller can pass its icon and large image to the holder.
     */
    protected Location setHolderValuesForPosition(ImageViewHolder viewHolder, int position) {
        Location currentLocation = locations.get(position);
        viewHolder.setTitleText(currentLocation.getName());
        return currentLocation;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }
}
