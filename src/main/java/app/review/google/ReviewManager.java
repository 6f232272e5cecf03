package app.review.google;

import android.app.Activity;
import android.content.Context;

import app.log.AldLog;
import app.sdk.core.SdkConfig;
import c.b.a.d.g.i;
import c.b.a.e.a.a.b_2;
import c.b.a.e.a.a.d_2;

/**
 * google review 评分内容
 */
public class ReviewManager{
    private b_2 reviewInfo;
    private c.b.a.e.a.a.c_2 reviewManager;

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
        // Debug mode swaps in a local manager implementation instead of the one from d_2.a.
        if(SdkConfig.getInstance().debugMode)
            reviewManager =  new c.b.a.e.a.a.g.a_2(context);//测试模式
        else reviewManager =  d_2.a(context);

        AldLog.logDebug("manager:"+reviewManager.getClass().getPackage().getName());

        i gp = reviewManager.b();
        gp.c(task -> {
            String mark = "initGoogleReviews gp error: ";
            // reviewInfo stays null if this request fails, and launchReviewFlow then silently does
            // nothing.
            if (task.o()) {
                reviewInfo = (b_2) task.k();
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
        // Launching before init finishes, or after a failed init, is a silent no-op; the
        // completion listener logs success whatever the task outcome.
        if(reviewManager != null && reviewInfo != null) {
            i flow = reviewManager.a(activity, reviewInfo);
            flow.c(task -> {
                AldLog.logDebug("launchReviewFlow: success");
            });
        }
    }

}
