/*
 * Shows a five-star rating screen headed by the app's own icon and label, read from the package
 * manager. Tapping star N paints stars 1..N green and the rest gray, restyles the submit button
 * and sets positiveRating, which is true only for four or five stars. Submit stores a preference
 * flag, then either opens customer service through GameSdkImpl (positive rating) or closes the
 * screen; cancel always closes it. onCreate must inflate the layout before initViews, since every
 * view is looked up by resource name. On each focus change the root layout is raised to at least
 * 500 pixels tall.
 */
package com.lp.overseas.sdk.view.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import app.sdk.core.GameSdkImpl;
import c.c.a.a.sdk.callback.SdkCallback;
import app.common.PrefsUtil;
import app.common.ResourceUtil;

public class AldReview extends Activity implements View.OnClickListener{
    private Button submitButton;        //提交按钮
    private Button cancelButton;        //取消按钮
    /**
     * Stays false until star 4 or 5 is tapped, so submitting with no star chosen takes the closing
     * branch.
     */
    private boolean positiveRating;     //是否正面评价
    private ImageView appIcon;
    private TextView appNameView;
    private TextView tipsView;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    private void initViews() {// 绑定布局文件,获得实例对象
        // Ids are resolved by resource name through ResourceUtil, so each name must exist in the
        // inflated layout or findViewById returns null.
        submitButton = findViewById(ResourceUtil.getResId(this,"id","ald_review_submit"));
        cancelButton = findViewById(ResourceUtil.getResId(this,"id","ald_review_cancel"));
        appIcon = findViewById(ResourceUtil.getResId(this,"id","ald_review_icon"));
        appNameView = findViewById(ResourceUtil.getResId(this,"id","ald_review_appname"));
        star1 = findViewById(ResourceUtil.getResId(this,"id","ald_review_star1"));
        star2 = findViewById(ResourceUtil.getResId(this,"id","ald_review_star2"));
        star3 = findViewById(ResourceUtil.getResId(this,"id","ald_review_star3"));
        star4 = findViewById(ResourceUtil.getResId(this,"id","ald_review_star4"));
        star5 = findViewById(ResourceUtil.getResId(this,"id","ald_review_star5"));
        // Its text is built below from two strings, with the clickable span on the tail; for
        // example, a 50-character tips text whose learn-more part has 12 characters gets the span
        // over positions 38 to 50.
        tipsView = findViewById(ResourceUtil.getResId(this,"id","ald_review_tips"));
        // 点击后背景没有颜色
        tipsView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // 提示文字
        String tips = getString(ResourceUtil.getResId(this,"string","lp_review_tips")) + getString(ResourceUtil.getResId(this,"string","lp_review_learn_more"));
        // 得到SpannableString对象
        SpannableString spannedString = new SpannableString(tips);
        // 添加点击处理
        spannedString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
            // super sets the default link styling first, then the underline and fixed gray color
            // replace it.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#5F6368"));
            }
        }, tips.length() - getString(ResourceUtil.getResId(this,"string","lp_review_learn_more")).length(), tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span above covers the whole learn-more text at the end of the combined text.
        tipsView.setText(spannedString);
        // Submitting does not record which star was chosen, only whether the rating counted as
        // positive.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before the branch, so the flag is stored for both positive and negative
                // ratings.
                PrefsUtil.put(AldReview.this,"ald_review_submit",Boolean.TRUE);
                if(positiveRating){
                    // The screen stays open when customer service opens and closes only if that
                    // call reports failure.
                    GameSdkImpl.getInstance().openCustomerService(AldReview.this, new SdkCallback() {
                        @Override
                        public void onSuccess(Object... args) {

                        }

                        @Override
                        public void onFailure(Object... args) {
                            finish();
                        }
                    });
                }else{
                    // Reached for ratings of one to three stars or when no star was tapped.
                    finish();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without writing the submit flag.
                finish();
            }
        });
        // All five star listeners follow the same pattern: set positiveRating, style submit and
        // cancel the same way, then paint stars up to the tapped one green and the others gray.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One to three stars count as a negative rating.
                positiveRating = false;
                // Any star tap gives the submit button the same green background and white text,
                // whichever star was chosen.
                submitButton.setBackgroundResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_corner_submit_green"));
                submitButton.setTextColor(Color.WHITE);
                // The cancel button's text is replaced with the ald_cancel string on each star
                // tap.
                cancelButton.setText(ResourceUtil.getResId(AldReview.this,"string","ald_cancel"));
                star1.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_green"));
                star2.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_gray"));
                star3.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_gray"));
                star4.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_gray"));
                star5.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_gray"));
            }
        });
        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveRating = false;
                submitButton.setBackgroundResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_corner_submit_green"));
                submitButton.setTextColor(Color.WHITE);
                cancelButton.setText(ResourceUtil.getResId(AldReview.this,"string","ald_cancel"));
                star1.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_green"));
                star2.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_green"));
                star3.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_gray"));
                star4.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_gray"));
                star5.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_gray"));
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveRating = false;
                submitButton.setBackgroundResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_corner_submit_green"));
                submitButton.setTextColor(Color.WHITE);
                cancelButton.setText(ResourceUtil.getResId(AldReview.this,"string","ald_cancel"));
                star1.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_green"));
                star2.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_green"));
                star3.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_green"));
                star4.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_gray"));
                star5.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_gray"));
            }
        });
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four stars is the lowest rating treated as positive, which routes submit to
                // customer service.
                positiveRating = true;
                submitButton.setBackgroundResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_corner_submit_green"));
                submitButton.setTextColor(Color.WHITE);
                cancelButton.setText(ResourceUtil.getResId(AldReview.this,"string","ald_cancel"));
                star1.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_green"));
                star2.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_green"));
                star3.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_green"));
                star4.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_green"));
                star5.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_gray"));
            }
        });
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Five stars is also positive; all five images turn green.
                positiveRating = true;
                submitButton.setBackgroundResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_corner_submit_green"));
                submitButton.setTextColor(Color. WHITE);
                cancelButton.setText(ResourceUtil.getResId(AldReview.this,"string","ald_cancel"));
                star1.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_green"));
                star2.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_green"));
                star3.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_green"));
                star4.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_green"));
                star5.setImageResource(ResourceUtil.getResId(AldReview.this,"drawable","ald_review_star_green"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which finds its views in this layout.
        setContentView(ResourceUtil.getResId(this,"layout","ald_review"));
        initViews();
        // 获取应用名称和logo图标
        PackageManager pm = getPackageManager();
        try {
            // Flag 0 requests no extra metadata; the app looks up its own package name.
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
            Drawable icon = ai.loadIcon(pm);
            appIcon.setImageDrawable(icon);
            // loadLabel returns a CharSequence, so it is cast before being shown.
            String name = (String) ai.loadLabel(pm);
            appNameView.setText(name);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the icon and name keep whatever the layout defines.
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on both gaining and losing focus, so the check below may repeat.
        PercentRelativeLayout mPercentLayout = findViewById(ResourceUtil.getResId(AldReview.this,"id","ald_review_root_view"));
        // Only layouts 500 pixels tall or less are enlarged; taller ones keep their percentage
        // height.
        if(mPercentLayout.getHeight() <= 500 ){
            PercentRelativeLayout.LayoutParams linearparams = (PercentRelativeLayout.LayoutParams) mPercentLayout.getLayoutParams();
            // The float literal keeps the division from truncating; for example, a 2000-pixel-tall
            // display gives 500 / 2000 = 0.25.
            linearparams.getPercentLayoutInfo().heightPercent =500f/getResources().getDisplayMetrics().heightPixels;
            Log.d("重新设置布局参数",String.valueOf(linearparams.getPercentLayoutInfo().heightPercent));
            mPercentLayout.setLayoutParams(linearparams);
            // Changing the percentage alone does not re-measure the view, so a new layout pass is
            // requested.
            mPercentLayout.requestLayout();
        }
        // Logs the height from the current layout, which does not yet reflect the pass requested
        // above.
        Log.d("rootView.getHeight()",String.valueOf(mPercentLayout.getHeight()));
    }
}
