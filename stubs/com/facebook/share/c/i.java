package com.facebook.share.c;

import android.graphics.Bitmap;

/** Stand-in for the Facebook SDK's SharePhoto (minified names). */
public class i {
    final Bitmap bitmap;

    i(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class a_2 {
        private Bitmap bitmap;

        /** setBitmap */
        public a_2 k(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /** build */
        public i d() {
            return new i(bitmap);
        }
    }
}
