/*
 * Carries a tweet's profile picture URL, text and date between Android components by writing the
 * three strings into a Parcel and reading them back through CREATOR, which calls the Parcel
 * constructor and so readFromParcel.
 */
package com.cyvilor.centralpark.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class TweetDetails implements android.os.Parcelable {

    String userPicUrl;
    String tweetText;
    String tweetDate;

    public TweetDetails()
    {

    }
    /**
     * Copies the three references; Strings are immutable, so the copy cannot change through the
     * source.
     */
    public TweetDetails(TweetDetails tdetails) {
        this.userPicUrl = tdetails.userPicUrl;
        this.tweetText = tdetails.tweetText;
        this.tweetDate = tdetails.tweetDate;

    }
    //Have to add this constructor for Parcelable.Creator to work correctly
    public TweetDetails(Parcel in)
    {
        readFromParcel(in);
    }

    public String getUserPicUrl() {
        return userPicUrl;
    }

    public void setUserPicUrl(String userPicUrl) {
        this.userPicUrl = userPicUrl;
    }

    public String getTweetText() {
        return tweetText;
    }

    public void setTweetText(String tweetText) {
        this.tweetText = tweetText;
    }

    public String getTweetDate() {
        return tweetDate;
    }

    public void setTweetDate(String tweetDate) {
        this.tweetDate = tweetDate;
    }

    /**********************************************************
     * Following methods and public creator is for Parcelable
     **********************************************************/
    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in readFromParcel, or fields arrive
        // swapped.
        dest.writeString(userPicUrl);
        dest.writeString(tweetText);
        dest.writeString(tweetDate);
    }

    public void readFromParcel(Parcel in)
    {
        userPicUrl = in.readString();
        tweetText = in.readString();
        tweetDate = in.readString();
    }
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public TweetDetails createFromParcel(Parcel in) {
            return new TweetDetails(in);
        }

        // Returns an array of the given size with every slot null.
        public TweetDetails[] newArray(int size) {
            return new TweetDetails[size];
        }
    };
}
