/*
 * A package-private ResultCallback that ignores the result it is given.
 */
package c.c.a.a.sdk;

class DefaultSdkListener implements GameManager.ResultCallback {

    @Override
    public void onResult(boolean isSuccess) {
    }
}
