/*
 * Success or failure callback; what the arguments mean depends on the caller.
 */
package c.c.a.a.sdk.callback;

public interface SdkCallback {
    void onSuccess(Object... args);

    void onFailure(Object... args);
}
