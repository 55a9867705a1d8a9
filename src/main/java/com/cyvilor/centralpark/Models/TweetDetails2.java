/*
 * Serializable counterpart of TweetDetails that adds a post URL; it can be built from a
 * TweetDetails by reading that class's package-private fields directly.
 */
package com.cyvilor.centralpark.Models;

import java.io.Serializable;

public class TweetDetails2 implements Serializable {

    String userPicUrl;
    String tweetText;
    String tweetDate;
    String postUrl;
    /**
     * Fixed version id checked when deserializing; a mismatch with stored data makes reading fail.
     */
    private static final long serialVersionUID = 1L;

    public TweetDetails2()
    {

    }
    /**
     * postUrl is not copied and stays null until setPostUrl.
     */
    public TweetDetails2(TweetDetails tdetails) {
        this.userPicUrl = tdetails.userPicUrl;
        this.tweetText = tdetails.tweetText;
        this.tweetDate = tdetails.tweetDate;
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

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }
}
