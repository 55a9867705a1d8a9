/*
 * Maps one product element of the shop feed onto six string fields through Simple XML and carries
 * it between screens as a Parcelable. The parcel form writes and reads the fields in one fixed
 * order, so the constructor taking a Parcel and writeToParcel must change together.
 */
package com.cyvilor.centralpark.Models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One product of the shop feed. detail_url names a larger picture; the feed may hold a short
 * placeholder there, in which case the detail screen shows image instead.
 */
@Root(name = "product", strict = false)
public class StoreDetails implements Parcelable {

    @Element
    String name;
    @Element
    String price;
    @Element
    String image;
    /**
     * Optional in the feed; an absent element leaves the field null, which Parcel.writeString and
     * readString carry through as null.
     */
    @Element(required = false)
    String detail_url;
    @Element(required = false)
    String description;
    @Element
    String url;

    /**
     * Gives Simple XML a constructor without arguments to build instances with before it fills the
     * annotated fields.
     */
    public StoreDetails()
    {

    }

    public StoreDetails(Parcel in)
    {
        name = in.readString();
        price = in.readString();
        image = in.readString();
        detail_url = in.readString();
        description = in.readString();
        url = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads them.
        dest.writeString(name);
        dest.writeString(price);
        dest.writeString(image);
        dest.writeString(detail_url);
        dest.writeString(description);
        dest.writeString(url);
    }

    /**
     * Android rebuilds instances from a parcel through this field; newArray lets it size arrays of
     * the type.
     */
    public static final Parcelable.Creator<StoreDetails> CREATOR = new Parcelable.Creator<StoreDetails>() {
        public StoreDetails createFromParcel(Parcel in) {
            return new StoreDetails(in);
        }

        public StoreDetails[] newArray(int size) {
            return new StoreDetails[size];
        }
    };
}
