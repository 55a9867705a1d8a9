/*
 * Lists the navigation menu entries, each bound to a MenuItem that builds its fragment, so callers
 * pick an entry and ask it for a fragment without knowing how that fragment is configured.
 */
package com.cyvilor.centralpark.menu;

import android.support.v4.app.Fragment;

import com.cyvilor.centralpark.AboutFragment;
import com.cyvilor.centralpark.BlogFragment;
import com.cyvilor.centralpark.HomeFragment;
import com.cyvilor.centralpark.ShopFragment;
import com.cyvilor.centralpark.SiteCategoryFragment;
import com.cyvilor.centralpark.SupportFragment;
import com.cyvilor.centralpark.TwitterFragment2;

public enum Item {


    HOME(new FragmentMenuItem(HomeFragment.class)),
    MAP(new MapFragmentMenuItem()),
    EXPLORE(new FragmentMenuItem(SiteCategoryFragment.class)),
    EVENTS(new EventsFragmentMenuItem()),
    DONATE(new FragmentMenuItem(SupportFragment.class)),
    SHOP(new FragmentMenuItem(ShopFragment.class)),
    BLOG(new FragmentMenuItem(BlogFragment.class)),
    TWEETS(new FragmentMenuItem(TwitterFragment2.class)),
    ABOUT(new FragmentMenuItem(AboutFragment.class));

    private MenuItem menuItem;

    Item(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    /**
     * Delegates to the bound MenuItem, so each call yields a new fragment instance; entries backed
     * by FragmentMenuItem can return null.
     */
    public Fragment getFragment() {
        return menuItem.selectAndGetFragment();
    }


}
