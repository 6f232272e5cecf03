/*
 * Prepares and shows the Play in-app review dialog through one lazily built instance. init chooses
 * the review manager and requests a ReviewInfo ahead of time. launchReviewFlow shows the dialog
 * only after that request has completed successfully and does nothing otherwise.
 */
package app.review.google;

import android.app.Activity;
import android.content.Context;

import app.log.AldLog;
import app.sdk.core.SdkConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

/**
 * google review 评分内容
 */
public class ReviewManager{
    private ReviewInfo reviewInfo;
    private com.google.android.play.core.review.ReviewManager reviewManager;

    /**
     * 静态内部类，延时单例
     */
    public static ReviewManager getInstance(){
        return ReviewManager.ReviewHolder.instance;
    }

    /**
     * 单例类
     */
    private static class ReviewHolder{
        private static final ReviewManager instance = new ReviewManager();
    }

    /**
     * 初始化
     */
    public void init(Context context){
        // Debug mode swaps in a local manager implementation instead of the one from ReviewManagerFactory.
        if(SdkConfig.getInstance().debugMode)
            reviewManager =  new FakeReviewManager(context);//测试模式
        else reviewManager =  ReviewManagerFactory.create(context);

        AldLog.logDebug("manager:"+reviewManager.getClass().getPackage().getName());

        Task<ReviewInfo> gp = reviewManager.requestReviewFlow();
        gp.addOnCompleteListener(task -> {
            String mark = "initGoogleReviews gp error: ";
            if (task.isSuccessful()) {
                // The ReviewInfo is kept for a later launch. If the request fails it stays null,
                // and launchReviewFlow skips the dialog.
                reviewInfo = task.getResult();
                mark = "initGoogleReviews gp: "+reviewInfo.describeContents();
            }
            AldLog.logDebug(mark);
        });
    }

    /**
     * 启动评论
     */
    public void launchReviewFlow(Activity activity) {

        AldLog.logDebug("launchReviewFlow:");
        if(reviewManager != null && reviewInfo != null) {
            // The task completes whether or not the dialog appeared, because the review API does
            // not report whether the user reviewed. The success log only means the flow ended.
            Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(task -> {
                AldLog.logDebug("launchReviewFlow: success");
            });
        }
    }

}
