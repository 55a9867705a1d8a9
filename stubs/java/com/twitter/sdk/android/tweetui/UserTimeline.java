// Stand-in for Twitter Kit's tweet-ui UserTimeline (not served; its tweets come from a sign-in
// service). Only the members the app calls: a timeline that names the user whose tweets it lists.
package com.twitter.sdk.android.tweetui;

public class UserTimeline {

    final String screenName;

    UserTimeline(String screenName) {
        this.screenName = screenName;
    }

    public static class Builder {
        private String screenName;

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(screenName);
        }
    }
}
