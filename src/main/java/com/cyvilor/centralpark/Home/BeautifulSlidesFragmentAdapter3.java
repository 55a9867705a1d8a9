package com.cyvilor.centralpark.Home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyvilor.centralpark.Data.model.ImageContents;

import java.util.List;

/**
 * Pads the slides with a copy of the last image in front and a copy of the first at the end, so
 * the pager can wrap around. Images [A,B,C] become [C,A,B,C,A] with a count of 5.
 */
public class BeautifulSlidesFragmentAdapter3 extends FragmentStatePagerAdapter {

    private List<ImageContents> xmlImages;
    private int[] updImages;
    private String[] updXmlImages;
    private int mCount;   // Just the raw data count without any other considerations
    private int updCount; // The updated count after appending 2 extra items: 1 before it; 1 after it



    // Constructor
    public BeautifulSlidesFragmentAdapter3(FragmentManager fragmentManager, int[] images, List<ImageContents> xmlImagesArg) {
        super(fragmentManager);
        xmlImages = xmlImagesArg;
        mCount = images.length; // Save the raw length, calculate and save getCount (with the extra 2 items) separately.
        updCount = mCount + 2;

        updImages = new int[updCount];
        System.arraycopy(images, 0, updImages, 1, mCount);
        // Requires at least one image. An empty array throws here.
        updImages[0] = images[mCount - 1];
        updImages[updCount -1] = images[0];

        // The URL array is built only when XML images exist. It then needs at least as many
        // entries as there are images.
        if (xmlImages.size() > 0) {
            updXmlImages = new String[updCount];
            for (int i=0;i<mCount;i++) {
                updXmlImages[i+1] = xmlImages.get(i).getImage_url();
            }
            updXmlImages[0] = xmlImages.get(mCount -1).getImage_url();
            updXmlImages[updCount -1] = xmlImages.get(0).getImage_url();
        }
    }

    // Returning the fragment to be displayed based on the position in the array/collection being requested. This is where the returning fragment is initialized.
    @Override
    public Fragment getItem(int position) {
        String url = null;
        // Same condition as the constructor, so updXmlImages is never read while it is null.
        if (xmlImages.size() > 0) {
            url = getImageUrl(position);
        }
        return BeautifulSlidesFragment3.newInstance(getImagesResId(position), url);
    }

    @Override
    public int getCount() { return mCount + 2; } // Update count (+2).

    private int getImagesResId(int position) {
        return updImages[position];
    }

    private String getImageUrl(int position) {
        return updXmlImages[position];
    }

}
