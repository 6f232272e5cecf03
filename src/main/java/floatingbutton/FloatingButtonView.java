/*
 * Draws a draggable floating button with a small menu, in a panel window over the host activity.
 * addToWindow must run first: it inflates the layout, builds the window params, the delete-bar
 * popup and the main-thread handler, then adds the hidden layout to the window. Dragging moves the
 * window and shows a bar across the top of the screen. Releasing with the button's top at or above
 * the bar's bottom edge removes the layout; releasing below it toggles the menu and, after a
 * delay, hides the menu and slides the button against the nearer side. Subclasses supply the
 * activity and the context, and removeView drops the window state.
 */
package floatingbutton;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.sdk.core.SdkConfig;
import app.sdk.core.SdkContext;
import c.c.a.a.sdk.ActionDispatcher;
import c.c.a.a.sdk.callback.SdkCallback;
import app.common.ResourceUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lp.overseas.sdk.view.activity.SwitchAccountActivity;
import com.lp.overseas.sdk.view.activity.WebviewPageActivity;

public abstract class FloatingButtonView {
    private LinearLayout floatLayout;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView floatButton;
    /**
     * Set once the entrance slide has run, so the global layout listener does not start it again.
     */
    private boolean animationStarted;
    private LinearLayout mainLayout;
    private LinearLayout switchAccountLayout;
    private LinearLayout customerServiceLayout;
    /**
     * Set when a release toggles the menu and cleared by the delayed close; while set, a release
     * that moved at most 20 px is consumed.
     */
    private boolean menuVisible;
    private View.OnClickListener clickListener;
    private PopupWindow popupWindow;
    /**
     * The delete bar's content. It is built once and reused by every PopupWindow that
     * initPopupWindow creates.
     */
    private FrameLayout frameLayout;
    /**
     * Created in addToWindow and nulled in removeView; the delayed menu close is posted through
     * it.
     */
    private Handler handler;

    public abstract Activity getActivity();

    public abstract Context getContext();

    /**
     * Looks up the layout and view ids by name in the context's package at run time, so each name
     * must exist there for inflation and lookup to work. The menu starts hidden, and floatLayout
     * is assigned here as well as returned.
     */
    private LinearLayout inflateFloatView(Context context) {
        floatLayout = (LinearLayout) LayoutInflater.from(context).inflate(context.getResources()
                .getIdentifier("ald_float_button", "layout", context.getPackageName()), null);
        floatLayout.setBackgroundColor(Color.TRANSPARENT);
        floatButton = floatLayout.findViewById(context.getResources()
                .getIdentifier("ald_float_bt", "id", context.getPackageName()));
        mainLayout = floatLayout.findViewById(context.getResources()
                .getIdentifier("ald_float_main", "id", context.getPackageName()));
        switchAccountLayout = floatLayout.findViewById(context.getResources()
                .getIdentifier("ald_float_switch_accout", "id", context.getPackageName()));
        customerServiceLayout = floatLayout.findViewById(context.getResources()
                .getIdentifier("ald_float_customer_serices", "id", context.getPackageName()));
        mainLayout.setVisibility(View.GONE);
        floatButton.setOnTouchListener(createTouchListener());
        setClickListeners(context);
        return floatLayout;
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // The window is sized to its content and uses the panel type; x and y start at 0 and are
        // changed later by the drag code and moveFloatView.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL
        layoutParams.flags = 40;
        return layoutParams;
    }

    private void initPopupWindow() {
        // Each call makes a new PopupWindow but keeps the same delete bar view. Being focusable
        // and not outside-touchable, it receives touches while shown.
        if (frameLayout == null) {
            frameLayout = createDeleteView();
        }
        popupWindow = new PopupWindow(getActivity());
        popupWindow.setContentView(frameLayout);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
    }

    /**
     * Each listener keeps its own drag state: x and y are the touch point inside the button at
     * ACTION_DOWN, and ox and oy are the window position at that moment.
     */
    private View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {
            float x = 0.0F;
            float y = 0.0F;
            int ox = 0;
            int oy = 0;

            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action == MotionEvent.ACTION_MOVE) {
                            // Clears any translation left by the entrance slide or by snapToEdge,
                            // so the drag starts from the untranslated spot and snapToEdge can run
                            // again later.
                            if (view.getTranslationX() != 0) {
                                view.setTranslationX(0);
                            }
                            // The bar is shown lazily, at the top of the decor view, on the first
                            // move of each drag.
                            if (popupWindow == null) {
                                initPopupWindow();
                            }
                            if (!popupWindow.isShowing()) {
                                popupWindow.showAtLocation(getActivity().getWindow().getDecorView().getRootView(), Gravity.TOP, 0, 0);
                            }
                            // The icon is black while the button's top is below the bar's bottom
                            // edge and turns yellow once the button reaches the bar.
                            if (getViewTop(view) > getViewBottom(frameLayout)) {
                                updateDeleteIcon(Color.BLACK);
                            } else {
                                updateDeleteIcon(Color.YELLOW);
                            }
                            float nx = motionEvent.getX();
                            float ny = motionEvent.getY();
                            // The window moves by half the finger's offset from the down point:
                            // down at x=40 and a move at x=60 add (60-40)/2 = 10 to
                            // layoutParams.x, truncated to int.
                            layoutParams.x = (int) (layoutParams.x + (nx - x) / 2);
                            layoutParams.y = (int) (layoutParams.y + (ny - y) / 2);
                            moveFloatView(layoutParams.x, layoutParams.y);
                        }
                    } else {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        // A release within 20 px of the down position on both axes, while the menu
                        // is open, is consumed with nothing else done.
                        if (Math.abs(layoutParams.x - ox) <= 20 && Math.abs(layoutParams.y - oy) <= 20) {
                            if (menuVisible) {
                                return true;
                            }
                        }
                        // The bar's position is read after the popup has been dismissed above. The
                        // branch taken here decides whether the release toggles the menu or
                        // removes the button.
                        if (getViewTop(view) > getViewBottom(frameLayout)) {
                            mainLayout.setVisibility(mainLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            mainLayout.invalidate();
                            menuVisible = true;
                            if (handler != null) {
                                // After 1800 ms the menu closes and the button snaps to the
                                // nearest side. A copy of the ACTION_UP event is kept, since the
                                // dispatched one is recycled, so its raw X decides the side.
                                // Nothing is posted when the handler is null, which is the case
                                // after removeView.
                                MotionEvent upEvent = MotionEvent.obtain(motionEvent);
                                handler.postDelayed(() -> {
                                    menuVisible = false;
                                    mainLayout.setVisibility(View.GONE);
                                    mainLayout.invalidate();
                                    snapToEdge(upEvent, view);
                                    upEvent.recycle();
                                }, 1800);
                            }
                        } else {
                            // Dropping the button on the bar removes its layout from the window.
                            // The fields keep their references, so a later removeView finds no
                            // window token and skips removing it again.
                            windowManager.removeView(floatLayout);
                        }
                    }
                } else {
                    // On down, any leftover translation is cleared and the start positions are
                    // recorded for the move and up branches.
                    if (view.getTranslationX() != 0) {
                        view.setTranslationX(0);
                    }
                    x = motionEvent.getX();
                    y = motionEvent.getY();
                    ox = layoutParams.x;
                    oy = layoutParams.y;
                }
                return true;
            }
        };
    }

    private void updateDeleteIcon(int color) {
        // Any color other than BLACK selects the yellow drawable. The image is found by the tag
        // set in createDeleteView, so popupWindow must already exist.
        int identifier = Color.BLACK == color ? ResourceUtil.getIdentifier(getContext(), "drawable", "ald_delete_black")
                : ResourceUtil.getIdentifier(getContext(), "drawable", "ald_delete_yellow");
        ImageView imageView = popupWindow.getContentView()
                .findViewWithTag("ald_delete_black_imageView");
        imageView.setImageResource(identifier);
    }

    private FrameLayout createDeleteView() {
        ImageView imageView = new ImageView(getActivity());
        imageView.setTag("ald_delete_black_imageView");
        imageView.setPadding(0, 10, 0, 10);
        imageView.setImageResource(ResourceUtil.getIdentifier(getContext(), "drawable", "ald_delete_black"));
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setBackgroundResource(ResourceUtil.getIdentifier(getContext(), "drawable", "ald_rectangle_shape"));
        layout.setAlpha(0.7f);
        // The bar height is one sixteenth of the screen height and its width is the screen width
        // minus that height: on a 1080x1920 screen it is 120 px high and 960 px wide, centered at
        // the top.
        int height = getScreenHeight() / 16;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getScreenWidth() - height, height);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layout.setLayoutParams(layoutParams);
        layout.addView(imageView);
        return layout;
    }

    private int getViewBottom(View view) {
        int[] location = new int[2];
        // Returns the screen y of the view's bottom edge; getViewTop below returns its top edge.
        view.getLocationOnScreen(location);
        return location[1] + view.getHeight();
    }

    private int getViewTop(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    private int getScreenHeight() {
        // Screen sizes come from the activity's display metrics, as they are when the delete bar
        // is built.
        return getActivity().getResources().getDisplayMetrics().heightPixels;
    }

    private int getScreenWidth() {
        return getActivity().getResources().getDisplayMetrics().widthPixels;
    }

    public void showView() {
        // Does nothing before addToWindow or after removeView, because floatLayout is null then.
        if (floatLayout != null && floatLayout.getVisibility() != View.VISIBLE) {
            floatLayout.setVisibility(View.VISIBLE);
        }
    }

    public void moveFloatView(float x, float y) {

        // A zero argument means keep the current value, so moveFloatView(-screenWidth, 0) changes
        // only x. The window is updated only while attached; otherwise the values stay in
        // layoutParams for the next addView.
        if (x != 0) {
            layoutParams.x = (int) x;
        }

        if (y != 0) {
            layoutParams.y = (int) y;
        }

        if (floatLayout.getWindowToken() != null) {
            windowManager.updateViewLayout(floatLayout, layoutParams);
        }
    }

    public void snapToEdge(MotionEvent event, View view) {
        // A translated button has already been snapped and not dragged since, because every drag
        // clears the translation.
        if (view.getTranslationX() != 0) {
            return;
        }
        int screenWidth = SdkContext.getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = SdkContext.getContext().getResources().getDisplayMetrics().heightPixels;
        // While the slide runs, touches are swallowed and the button is disabled. On end or cancel
        // a fresh touch listener, with zeroed drag state, is installed and the button is enabled
        // again.
        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                floatButton.setOnTouchListener((v, event) -> true);
                floatButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                floatButton.setOnTouchListener(createTouchListener());
                floatButton.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                floatButton.setOnTouchListener(createTouchListener());
                floatButton.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                floatButton.setOnTouchListener((v, event) -> true);
                floatButton.setEnabled(true);
            }
        };

        // The side is chosen by the kept up event's raw X against half the screen width: with 1080
        // px and a raw X of 300, 300 < 540, so the window x becomes -1080 and the button is
        // animated to x = -width/2. A raw X of 540 or more picks the right side.
        if (screenWidth / 2 > event.getRawX()) {
            moveFloatView(-screenWidth, 0);
            view.animate().x(-view.getWidth() / 2f)
                    .setInterpolator(new OvershootInterpolator())
                    .setListener(animatorListener)
                    .start();
        } else if (screenWidth / 2 <= event.getRawX()) {
            moveFloatView(screenWidth, 0);
            view.animate().x(view.getWidth() / 2f)
                    .setInterpolator(new OvershootInterpolator())
                    .setListener(animatorListener)
                    .start();
        }
    }

    public void addToWindow(boolean isAnchorOnLeft) {
        // Setup runs only while windowManager is null, so repeat calls do nothing until removeView
        // clears it. The handler uses the main looper, so the delayed menu close runs on the UI
        // thread.
        if (windowManager == null) {
            windowManager = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
            handler = new FloatingHandler(Looper.getMainLooper());
            //inflate将图片放入自定义的view中
            floatLayout = inflateFloatView(getActivity());
            // The layout starts GONE and becomes visible only through showView.
            floatLayout.setVisibility(View.GONE);
            layoutParams = createLayoutParams();
            // The popup, and with it frameLayout, is built here so a release that comes before any
            // move still has a bar to compare against.
            initPopupWindow();
            //addOnGlobalLayoutListener检测floatButton的位置大小等等信息，以获取floatButton的宽高
            floatButton.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (floatButton == null) {
                                return;
                            }
                            // The slide runs once, on the first layout in which the button has
                            // visible area, and then the listener removes itself. With a 1080 px
                            // screen and a 120 px button, the left anchor sets window x to -540
                            // and the button x to -60; the right anchor sets window x to 540 + 120
                            // = 660 and the button x to 60.
                            if (floatButton.animate() != null && !animationStarted && floatButton.getGlobalVisibleRect(new Rect())) {
                                animationStarted = true;
                                if (isAnchorOnLeft) {
                                    moveFloatView(-(getScreenWidth() / 2), 0);
                                    floatButton.animate()
                                            .x(-floatButton.getWidth() / 2f)
                                            .start();
                                } else {
                                    moveFloatView(getScreenWidth() / 2 + floatButton.getWidth(), 0);
                                    floatButton.animate()
                                            .x(floatButton.getWidth() / 2f)
                                            .start();
                                }
                                floatButton.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
            // The layout is added only when the activity is not finishing, still has a window, and
            // the layout is not attached yet; otherwise a breadcrumb is logged to Crashlytics. An
            // addView failure is caught and logged, leaving the layout unattached.
            if (getActivity().isFinishing() || getActivity().getWindow() == null || floatLayout == null || floatLayout.getWindowToken() != null || windowManager == null) {
                FirebaseCrashlytics.getInstance().log("FloatingActionButton context.isFinishing");
            } else {
                try {
                    windowManager.addView(floatLayout, layoutParams);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("FloatingActionButton-WindowManager.addView error:" + e.toString());
                }
            }
        }
    }

    public void removeView() {
        // removeViewImmediate detaches the layout synchronously, and only when it is still
        // attached. Clearing the handler's queue afterwards cancels a pending menu close.
        if (windowManager != null) {
            if (floatLayout.getWindowToken() != null) {
                windowManager.removeViewImmediate(floatLayout);
            }
        }
        floatLayout = null;
        layoutParams = null;
        clickListener = null;
        windowManager = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void hideView() {
        // Does nothing before addToWindow or after removeView, for the same reason as showView.
        if (floatLayout != null && floatLayout.getVisibility() != View.GONE) {
            floatLayout.setVisibility(View.GONE);
        }
    }

    void setClickListeners(Context context) {
        // context is the activity passed to inflateFloatView. Without user info or an account, a
        // tap dispatches action 103 with callbacks that do nothing; otherwise it opens
        // WebviewPageActivity with the given extra.
        customerServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SdkConfig.getInstance().userInfo == null || SdkConfig.getInstance()
                        .userInfo.getAccount() == null) {
                    ActionDispatcher.getInstance()
                            .dispatch(getActivity(), 103, new SdkCallback() {
                                @Override
                                public void onSuccess(Object... objects) {
                                }

                                @Override
                                public void onFailure(Object... objects) {
                                }
                            });
                } else {
                    Intent in = new Intent(getActivity(), WebviewPageActivity.class);
                    in.putExtra("CUSTOMER_SERVICE_URL", "1");
                    context.startActivity(in);
                }
            }
        });
        switchAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SwitchAccountActivity and hides the menu right away instead of waiting for
                // the delayed close.
                Intent in = new Intent(getActivity(), SwitchAccountActivity.class);
                context.startActivity(in);
                mainLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each override only calls super, so this behaves as a plain Handler on the main looper; it
     * serves as the target of postDelayed.
     */
    private static class FloatingHandler extends Handler {
        public FloatingHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    }
}
