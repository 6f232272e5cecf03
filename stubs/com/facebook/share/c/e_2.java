package com.facebook.share.c;

/** Stand-in for the Facebook SDK's ShareHashtag (minified names). */
public class e_2 {
    final String hashtag;

    e_2(String hashtag) {
        this.hashtag = hashtag;
    }

    @Override
    public String toString() {
        return hashtag;
    }

    public static class a_2 {
        private String hashtag;

        /** setHashtag */
        public a_2 e(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        /** build */
        public e_2 a() {
            return new e_2(hashtag);
        }
    }
}
