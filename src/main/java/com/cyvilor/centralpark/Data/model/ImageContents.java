/*
 * Holds one image entry read from XML, with a full image URL, a small image URL and a caption.
 * Only setCaption reshapes the caption, through HomeUtility.divideHeader with the stored width.
 */
package com.cyvilor.centralpark.Data.model;

import com.cyvilor.centralpark.Utility.HomeUtility;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This is an image POJO with image URLs and a caption, read from XML.
 */
@Root(name = "image")
public class ImageContents {
    @Element(name = "img_url")
    private String image_url;
    @Element(name = "img_small_url")
    private String smallImage_url;
    @Element
    private String caption;

    private int widthDp;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getSmallImage_url() {
        return smallImage_url;
    }

    public void setSmallImage_url(String smallImage_url) {
        this.smallImage_url = smallImage_url;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        // widthDp is read when this runs, so setWidthDp must be called first; otherwise the width
        // passed is 0.
        this.caption = HomeUtility.divideHeader(caption, widthDp);
    }

    public void setWidthDp(int widthDp) {
        this.widthDp = widthDp;
    }
}
