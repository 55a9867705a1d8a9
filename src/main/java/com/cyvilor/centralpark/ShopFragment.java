/*
 * Shows the shop feed's products in a list and opens ProductDetailActivity for the tapped one.
 * onCreateView inflates the list and queues a GET on the shared queue from RequestManager, which
 * must have been set up by init beforehand. Simple XML turns the answer into a StoreList; on
 * success a ProductAdapter over its products is attached, on failure a short toast shows. A tap
 * passes the row's StoreDetails as the parcelable extra "Product Info".
 */
package com.cyvilor.centralpark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cyvilor.centralpark.Api.Request.SimpleXmlRequest;
import com.cyvilor.centralpark.Models.RequestManager;
import com.cyvilor.centralpark.Models.StoreDetails;
import com.cyvilor.centralpark.Store.ProductDetailActivity;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the products of the shop feed; a choice opens the product's detail.
 */
public class ShopFragment extends Fragment {

    /**
     * The shop feed: a products root with one product element per item.
     */
    @Root(name = "products")
    public static class StoreList {
        /**
         * inline lets the product elements sit straight under the root with no wrapping element;
         * not required, so a root without products yields the empty list it starts with rather
         * than a parse failure.
         */
        @ElementList(inline = true, required = false)
        List<StoreDetails> list = new ArrayList<>();
    }

    private ListView productList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shop_fragment, container, false);

        productList = (ListView) rootView.findViewById(R.id.shop_list);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent productIntent = new Intent(getActivity(), ProductDetailActivity.class);
                // The row's item is the StoreDetails the adapter was given, so the cast holds; it
                // travels in the intent as a Parcelable.
                productIntent.putExtra("Product Info", (StoreDetails) parent.getItemAtPosition(position));
                startActivity(productIntent);
                // Must follow startActivity to set the animation of that transition.
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        // A new request goes out each time this view is created, so a recreated view fetches the
        // feed again.
        String url = getResources().getString(R.string.api_xml_endpoint_store);
        // The answer can come after the user has left the shop, so each listener checks isAdded().
        RequestManager.getRequestQueue().add(new SimpleXmlRequest<StoreList>(Request.Method.GET, url, StoreList.class,
                new Response.Listener<StoreList>() {
                    @Override
                    public void onResponse(StoreList response) {
                        if (isAdded()) {
                            // The adapter wraps the parsed list itself, so the rows follow the
                            // order of the products in the feed.
                            productList.setAdapter(new ProductAdapter(getActivity(), response.list,
                                    ((CPCApplication) getActivity().getApplication()).getImageLoader()));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.shop_load_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }));

        return rootView;
    }

    /**
     * One row a product: image, name and price.
     */
    private static class ProductAdapter extends ArrayAdapter<StoreDetails> {
        private ImageLoader imageLoader;

        ProductAdapter(Context context, List<StoreDetails> products, ImageLoader imageLoader) {
            super(context, R.layout.shop_list_item, products);
            this.imageLoader = imageLoader;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row still shows the last product's text and image, so all three views are
            // set again for each position.
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.shop_list_item, parent, false);
            }
            StoreDetails product = getItem(position);
            ((TextView) v.findViewById(R.id.title)).setText(product.getName());
            ((TextView) v.findViewById(R.id.price)).setText(product.getPrice());
            ((NetworkImageView) v.findViewById(R.id.image)).setImageUrl(product.getImage(), imageLoader);
            return v;
        }
    }
}
