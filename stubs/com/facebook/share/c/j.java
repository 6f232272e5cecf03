package com.facebook.share.c;

/** Stand-in for the Facebook SDK's SharePhotoContent (minified names). */
public class j {
    final i photo;
    final e_2 hashtag;

    j(i photo, e_2 hashtag) {
        this.photo = photo;
        this.hashtag = hashtag;
    }

    @Override
    public String toString() {
        return "photo " + photo.bitmap.getWidth() + "x" + photo.bitmap.getHeight() + " " + hashtag;
    }

    public static class a_2 {
        private i photo;
        private e_2 hashtag;

        /** addPhoto */
        public a_2 n(i photo) {
            this.photo = photo;
            return this;
        }

        /** setShareHashtag */
        public a_2 m(e_2 hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        /** build */
        public j p() {
            return new j(photo, hashtag);
        }
    }
}
