package com.facebook.share;

/** Stand-in for the Facebook SDK's Sharer.Result (minified name): the id of the post. */
public class a_2 {
    private final String postId;

    public a_2(String postId) {
        this.postId = postId;
    }

    public String getPostId() {
        return postId;
    }
}
