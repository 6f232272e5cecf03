package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's ShareLinkContent. */
public class ShareLinkContent {
    final Uri contentUrl;
    final ShareHashtag hashtag;

    ShareLinkContent(Uri contentUrl, ShareHashtag hashtag) {
        this.contentUrl = contentUrl;
        this.hashtag = hashtag;
    }

    @Override
    public String toString() {
        return "link " + contentUrl + " " + hashtag;
    }

    public static class Builder {
        private Uri contentUrl;
        private ShareHashtag hashtag;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl, hashtag);
        }
    }
}
