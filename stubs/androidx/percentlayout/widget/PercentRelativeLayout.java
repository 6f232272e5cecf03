package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Stand-in for AndroidX PercentRelativeLayout: a RelativeLayout whose children's LayoutParams may
 * carry a height percent (0 to 1 of this layout's height); those children are laid out at that
 * height. A negative percent leaves the child's own height.
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Only heightPercent is applied, and the child keeps the changed height; AndroidX also
            // applies width and margin percents and restores the original sizes afterwards.
            if (params instanceof LayoutParams && ((LayoutParams) params).info.heightPercent >= 0) {
                params.height = Math.round(height * ((LayoutParams) params).info.heightPercent);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class PercentLayoutInfo {
        public float heightPercent = -1f;
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {
        final PercentLayoutInfo info = new PercentLayoutInfo();

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public PercentLayoutInfo getPercentLayoutInfo() {
            return info;
        }
    }
}
