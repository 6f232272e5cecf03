package com.facebook.share.model;

/** Stand-in for the Facebook SDK's SharePhotoContent. */
public class SharePhotoContent {
    final SharePhoto photo;
    final ShareHashtag hashtag;

    SharePhotoContent(SharePhoto photo, ShareHashtag hashtag) {
        this.photo = photo;
        this.hashtag = hashtag;
    }

    @Override
    public String toString() {
        return "photo " + photo.bitmap.getWidth() + "x" + photo.bitmap.getHeight() + " " + hashtag;
    }

    public static class Builder {
        private SharePhoto photo;
        private ShareHashtag hashtag;

        public Builder addPhoto(SharePhoto photo) {
            this.photo = photo;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photo, hashtag);
        }
    }
}
