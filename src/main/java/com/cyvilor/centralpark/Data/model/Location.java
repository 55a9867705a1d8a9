/*
 * Holds one park location read from XML by Simple XML, which skips unknown elements, and carries
 * it between Android components as a Parcelable. favorite and audioCached have no element mapping,
 * so they are only set through setters or restored from a parcel. getIcon turns an image path into
 * a drawable-style name, and the two audio methods build the download URL and the cache file name
 * from audioURL. writeToParcel and readFromParcel must keep the same field order. equals and
 * hashCode cover every field, while compareTo orders by name alone.
 */
package com.cyvilor.centralpark.Data.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyvilor.centralpark.R;

import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Class that is used to store data for a given location.
 *
 */
@Root(strict = false, name = "location")
public class Location implements Parcelable, Comparable<Location> {
    @Element(name = "locationID")
    private int id;
    /**
     * Not mapped to XML, so it stays null after parsing until setFavorite is called or a parcel is
     * read.
     */
    private Boolean favorite;
    @Element(data = true, name = "desc_text", required = false)
    private String description;
    @Element(name = "audio_url", required = false)
    private String audioURL;
    @Element(name = "audio_name", required = false)
    private String audioCelebrity;
    /**
     * Not mapped to XML, so it stays null after parsing until setAudioCached is called or a parcel
     * is read.
     */
    private Boolean audioCached;
    @Element(name = "is_photoop", required = false)
    private Boolean photoOp;
    @Element(name = "location_url", required = false)
    private String webURL;
    @Element(name = "latitude", required = false)
    private Double latitude;
    @Element(name = "longitude", required = false)
    private Double longitude;
    @Element(name = "largeimage", required = false)
    private String largeImage;
    @Element(data = true, required = false)
    private String name;
    @Element(name = "filterID", required = false)
    private Integer filter;
    @Element(name = "is_visible", required = false)
    private Boolean visible;
    @Element(name = "is_restroom", required = false)
    private Boolean restroom;
    @Element(required = false)
    private String thumbnail;
    @Element(name = "top_location", required = false)
    private Boolean mapPriority;

    /**
     * Simple XML needs a no-argument constructor to create the object before it fills the
     * annotated fields.
     */
    public Location() {}

    public Location(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Prefers largeImage and falls back to thumbnail, so at least one must be non-null, and the
     * formatted name must not be empty because charAt(0) is read. Trace: "images/12-oak-tree.png"
     * loses everything up to the last slash ("12-oak-tree.png"), then the extension
     * ("12-oak-tree"), then gets underscores ("12_oak_tree"), and the leading digit adds a prefix,
     * giving "a_12_oak_tree".
     */
    public String getIcon() {
        String icon = largeImage;
        if(icon == null) icon = thumbnail;
        String formatted = icon.replaceAll("(.*/)", "")
                .replaceAll("(.png$)|(.jpg$)", "")
                .replaceAll("-","_")
                .toLowerCase(Locale.getDefault());
        // Resource names have to begin with a letter, so a name starting with a digit gets "a_" in
        // front.
        if(Character.isDigit(formatted.charAt(0))) formatted = "a_" + formatted;
        return formatted;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean isPhotoOp() {
        return photoOp;
    }

    public void setPhotoOp(Boolean photoOp) {
        this.photoOp = photoOp;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public String getLargeImage() {
        return largeImage;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    public String getAudioURL() {
        return audioURL;
    }

    /**
     * Fills the audio_url_format string resource with audioURL; DownloadAudioToCacheTask opens
     * this value as the address to download from.
     */
    public String getFormattedAudioURL(Context ctx) {
        String audioURLFormat = ctx.getString(R.string.audio_url_format);
        return String.format(audioURLFormat, audioURL);
    }

    /**
     * Fills the audio_file_format resource with audioURL; DownloadAudioToCacheTask writes the
     * download to this private file name and deletes it if the download fails.
     */
    public String getAudioSaveFileName(Context ctx) {
        String audioURLFormat = ctx.getString(R.string.audio_file_format);
        return String.format(audioURLFormat, audioURL);
    }

    public void setAudioURL(String audioURL) {
        this.audioURL = audioURL;
    }

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    public Integer getFilter() {
        return filter;
    }

    public void setFilter(Integer filter) {
        this.filter = filter;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Jsoup.clean keeps only a and p tags, href on links and style on any kept tag; the text of
     * removed tags stays, so "<p><b>Hi</b></p>" becomes "<p>Hi</p>". A null argument leaves the
     * earlier description unchanged.
     */
    public void setDescription(String description) {
        if(description != null) {
            Whitelist whitelist = Whitelist.none().addTags("a").addTags("p").
                    addAttributes("a", "href").addAttributes(":all", "style");
            String cleanDescription = Jsoup.clean(description, whitelist);
            this.description = cleanDescription;
        }
    }

    public String getAudioCelebrity() {
        return audioCelebrity;
    }

    public void setAudioCelebrity(String audioCelebrity) {
        this.audioCelebrity = audioCelebrity;
    }

    public Boolean isVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Boolean isMapPriority() {
        return mapPriority;
    }

    public void setMapPriority(Boolean mapPriority) {
        this.mapPriority = mapPriority;
    }

    public Boolean getAudioCached() {
        return audioCached;
    }

    public void setAudioCached(Boolean audioCached) {
        this.audioCached = audioCached;
    }

    public Boolean hasRestroom() {
        return restroom;
    }

    public void setRestroom(Boolean restroom) {
        this.restroom = restroom;
    }

    //region Parcelable stuff
    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match readFromParcel exactly. photoOp, favorite,
        // latitude, longitude, filter, visible, mapPriority, audioCached and restroom are unboxed
        // here, so each must be non-null before parceling, or a NullPointerException is thrown.
        dest.writeInt(id);
        dest.writeString(this.name);
        dest.writeInt(this.photoOp ? 1 : 0);
        dest.writeInt(this.favorite ? 1 : 0);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(this.description);
        dest.writeString(this.largeImage);
        dest.writeString(this.audioURL);
        dest.writeString(audioCelebrity);
        dest.writeString(this.webURL);
        dest.writeInt(this.filter);
        dest.writeInt(this.visible ? 1 : 0);
        dest.writeString(thumbnail);
        dest.writeInt(mapPriority ? 1 : 0);
        dest.writeInt(audioCached ? 1 : 0);
        dest.writeInt(restroom ? 1 : 0);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    private void readFromParcel(Parcel in) {
        // Booleans are read back as true only when the stored int is 1, and every boxed field
        // comes back non-null even if it was null before parceling.
        this.id = in.readInt();
        this.name = in.readString();
        this.photoOp = in.readInt() == 1;
        this.favorite = in.readInt() == 1;
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.description = in.readString();
        this.largeImage = in.readString();
        this.audioURL = in.readString();
        this.audioCelebrity = in.readString();
        this.webURL = in.readString();
        this.filter = in.readInt();
        this.visible = in.readInt() == 1;
        this.thumbnail = in.readString();
        this.mapPriority = in.readInt() == 1;
        this.audioCached = in.readInt() == 1;
        this.restroom = in.readInt() == 1;
    }
    //endregion

    // region Overrides

    @Override
    public boolean equals(Object o) {
        // Compares all seventeen fields, boxed ones with null-safe checks, so two locations are
        // equal only when every field matches, audioCached included.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Location location = (Location) o;

        if (id != location.id) return false;
        if (name != null ? !name.equals(location.name) : location.name != null) return false;
        if (photoOp != null ? !photoOp.equals(location.photoOp) : location.photoOp != null)
            return false;
        if (favorite != null ? !favorite.equals(location.favorite) : location.favorite != null)
            return false;
        if (latitude != null ? !latitude.equals(location.latitude) : location.latitude != null)
            return false;
        if (longitude != null ? !longitude.equals(location.longitude) : location.longitude != null)
            return false;
        if (description != null ? !description.equals(location.description) : location.description != null)
            return false;
        if (largeImage != null ? !largeImage.equals(location.largeImage) : location.largeImage != null)
            return false;
        if (audioURL != null ? !audioURL.equals(location.audioURL) : location.audioURL != null)
            return false;
        if (audioCelebrity != null ? !audioCelebrity.equals(location.audioCelebrity) : location.audioCelebrity != null)
            return false;
        if (webURL != null ? !webURL.equals(location.webURL) : location.webURL != null)
            return false;
        if (filter != null ? !filter.equals(location.filter) : location.filter != null)
            return false;
        if (visible != null ? !visible.equals(location.visible) : location.visible != null)
            return false;
        if (thumbnail != null ? !thumbnail.equals(location.thumbnail) : location.thumbnail != null)
            return false;
        if (mapPriority != null ? !mapPriority.equals(location.mapPriority) : location.mapPriority != null)
            return false;
        if (restroom != null ? !restroom.equals(location.restroom) : location.restroom != null)
            return false;
        return !(audioCached != null ? !audioCached.equals(location.audioCached) : location.audioCached != null);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, each multiplied into the result by 31, so equal
        // locations always give equal hashes; a null field adds 0.
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (photoOp != null ? photoOp.hashCode() : 0);
        result = 31 * result + (favorite != null ? favorite.hashCode() : 0);
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (largeImage != null ? largeImage.hashCode() : 0);
        result = 31 * result + (audioURL != null ? audioURL.hashCode() : 0);
        result = 31 * result + (audioCelebrity != null ? audioCelebrity.hashCode() : 0);
        result = 31 * result + (webURL != null ? webURL.hashCode() : 0);
        result = 31 * result + (filter != null ? filter.hashCode() : 0);
        result = 31 * result + (visible != null ? visible.hashCode() : 0);
        result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
        result = 31 * result + (mapPriority != null ? mapPriority.hashCode() : 0);
        result = 31 * result + (restroom != null ? restroom.hashCode() : 0);
        result = 31 * result + (audioCached != null ? audioCached.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(Location another) {
        // Orders by name alone, so both names must be non-null. String comparison is
        // case-sensitive: "Bow Bridge" sorts before "bethesda" because 'B' (66) is less than 'b'
        // (98).
        return getName().compareTo(another.getName());
    }

    // endregion
}
