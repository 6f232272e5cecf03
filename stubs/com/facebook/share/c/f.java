package com.facebook.share.c;

import android.net.Uri;

/** Stand-in for the Facebook SDK's ShareLinkContent (minified names). */
public class f {
    final Uri contentUrl;
    final e_2 hashtag;

    f(Uri contentUrl, e_2 hashtag) {
        this.contentUrl = contentUrl;
        this.hashtag = hashtag;
    }

    @Override
    public String toString() {
        return "link " + contentUrl + " " + hashtag;
    }

    public static class a_2 {
        private Uri contentUrl;
        private e_2 hashtag;

        /** setContentUrl */
        public a_2 h(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        /** setShareHashtag */
        public a_2 m(e_2 hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        /** build */
        public f n() {
            return new f(contentUrl, hashtag);
        }
    }
}
