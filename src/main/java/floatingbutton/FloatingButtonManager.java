/*
 * Keeps one process-wide floating button. attach builds a FloatingButtonView bound to the given
 * activity and adds it to that activity's window. show and hide toggle its visibility, and release
 * removes it so that a later attach can build a fresh one.
 */
package floatingbutton;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.sdk.core.SdkContext;

public class FloatingButtonManager {
    private FloatingButtonView floatingButtonView;

    /**
     * The instance is created when InstanceHolder is first loaded, which happens on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static final FloatingButtonManager instance = new FloatingButtonManager();
    }

    public static FloatingButtonManager getInstance() {
        return FloatingButtonManager.InstanceHolder.instance;
    }

    public void attach(Activity activity, View.OnClickListener onFloatingAnchorClick) {
        // Only the first attach after construction or after release builds a view, so later calls
        // keep the activity from that first call.
        if (floatingButtonView == null) {
            floatingButtonView = new FloatingButtonView() {
                @Override
                public Activity getActivity() {
                    return activity;
                }

                @Override
                public Context getContext() {
                    return SdkContext.getContext();
                }
            };
            // Passing false makes the entrance slide in addToWindow put the button on the right
            // side.
            floatingButtonView.addToWindow(false);
        }
    }

    public void release() {
        if (floatingButtonView != null)
            floatingButtonView.removeView();
        floatingButtonView = null;
    }

    public void hide() {
        if (floatingButtonView != null)
            floatingButtonView.hideView();
    }

    public void show() {
        if (floatingButtonView != null)
            floatingButtonView.showView();
    }
}
