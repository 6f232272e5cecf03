/*
 * Forwards app lifecycle events to a OneStore payment class that is looked up by name through
 * reflection, calling its getInstance and then onDestroy or onResume. isEnabled returns false, so
 * both notify methods return before any reflection runs.
 */
package app.billing.google;

import app.common.ReflectUtil;

/**
 * OneStore 生命周期管理工具类 (反射引用)
 */
public class OneStoreLifecycle {
    private static String className = "com.lp.overseas.sdk.module.pay.OneStore";

    /**
     * OneStore 支持已关闭，始终返回 false
     */
    public static boolean isEnabled() {
        return false;
    }

    /**
     * 通知 OneStore 常驻资源释放事件
     */
    public static void notifyDestroy() {
        if (!isEnabled()) {
            return;
        }

        Object object = ReflectUtil.invokeStaticMethodByName(className, "getInstance");

        ReflectUtil.invokeMethod(object, "onDestroy");
    }

    /**
     * 通知 OneStore App 进入前台事件
     */
    public static void notifyResume() {
        if (!isEnabled()) {
            return;
        }

        Object object = ReflectUtil.invokeStaticMethodByName(className, "getInstance");

        ReflectUtil.invokeMethod(object, "onResume");
    }
}
