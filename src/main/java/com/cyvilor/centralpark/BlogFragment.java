package com.cyvilor.centralpark;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvilor.centralpark.Back.BaseBackPressedListener;
import com.cyvilor.centralpark.Blog.TumblrHomeFragment;

/**
 * Holds the blog's pages in a child container. The home page is the root and is not put on the
 * child back stack; the activity's back pops the child stack while it has entries.
 */
public class BlogFragment extends Fragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((LayoutActivity) activity).setOnBackPressedListener(new BaseBackPressedListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.blog_fragment, container, false);
        // After a recreation the child manager restores the home page itself.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.blog_container, new TumblrHomeFragment())
                    .commit();
        }
        return rootView;
    }
}
