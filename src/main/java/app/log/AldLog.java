/*
 * Writes debug and warning messages to Android logcat, each prefixed with the calling class file,
 * line and method read from the call stack. The public methods pass a priority to logInternal,
 * which returns at once when logging is off. Otherwise buildLogInfo returns the tag, body and
 * head, and logChunked prints head plus body through printLog in pieces of at most 10000
 * characters.
 */
package app.log;

import android.text.TextUtils;
import android.util.Log;

import app.sdk.core.SdkConfig;
import app.sdk.core.SdkContext;
import device.info.AppUtil;

import java.lang.reflect.Array;

public class AldLog {
    /**
     * Evaluated once when the class loads: logging is on when the app is debuggable or the SDK
     * config has debug mode set, and setEnabled can change it later.
     */
    private static boolean enabled = AppUtil.isDebuggable(SdkContext.getContext()) || SdkConfig.getInstance().debugMode;
    private static boolean useCustomTag = false;
    /**
     * Tag used when the caller passes no tag.
     */
    private static String defaultTag = "ald_game";

    private static final String lineSeparator = System.getProperty("line.separator");
    private static final String topBorder = "╔════════════════════════════════════════════════════════════"
            + lineSeparator;
    private static final String bottomBorder = "╚════════════════════════════════════════════════════════════"
            + lineSeparator;

    public static void logDebug(Object msg) {
        logInternal(2, null, msg);
    }

    public static void logDebugWithTag(String tag, String msg) {
        logInternal(2, tag, msg);
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    private static void logChunked(int priority, String tag, String msg) {
        int length = 10000;
        // Worked example: a 25000-character message gives chunkCount 2, printing characters 0 to
        // 10000, then 10000 to 20000, then the remaining 5000; exactly 20000 characters prints two
        // chunks and then an empty string.
        int chunkCount = msg.length() / length;
        int i;
        if (chunkCount > 0) {
            for (i = 0; i < chunkCount; i++) {
                printLog(priority, tag, msg.substring(i * length, (i + 1) * length));
            }

            msg = msg.substring(chunkCount * length, msg.length());
        }
        printLog(priority, tag, msg);
    }

    private static void logInternal(int type, String tag, Object value) {
        if (!enabled) {
            return;
        }
        // Frame 5 is the code that called logDebug, logDebugWithTag or logWarn, because each of
        // these always goes through logInternal and then buildLogInfo; adding another wrapper
        // layer would shift the reported caller.
        String[] logInfo = buildLogInfo(5, tag, value);
        tag = logInfo[0];
        String msg = logInfo[1];
        String headString = logInfo[2];

        logChunked(type, tag, headString + msg);
    }

    private static void printLog(int type, String tag, String msg) {
        // Priorities 1 to 5 map to verbose, debug, info, warn and error; any other value prints
        // nothing.
        switch (type) {
            case 1:
                Log.v(tag, msg);
                break;
            case 2:
                Log.d(tag, msg);
                break;
            case 3:
                Log.i(tag, msg);
                break;
            case 4:
                Log.w(tag, msg);
                break;
            case 5:
                Log.e(tag, msg);
                break;
        }
    }

    public static void logWarn(String msg) {
        logInternal(4, null, msg);
    }

    private static String[] buildLogInfo(int stackTraceIndex, String tag, Object msg) {
        StackTraceElement targetElement = Thread.currentThread().getStackTrace()[stackTraceIndex];
        String className = targetElement.getClassName();
        String[] classNameInfo = className.split("\\.");
        if (classNameInfo.length > 0) {
            // Worked example: "app.account.bind.AccountBindFragment$1" becomes
            // "AccountBindFragment$1.java", and the check below cuts it to
            // "AccountBindFragment.java", so anonymous and inner classes report their outer class
            // file.
            className = classNameInfo[(classNameInfo.length - 1)];
            className = className + ".java";
        }
        if (className.contains("$")) {
            className = className.split("\\$")[0];
            className = className + ".java";
        }

        String methodName = targetElement.getMethodName();
        int lineNumber = targetElement.getLineNumber();

        // StackTraceElement gives a negative line number when the line is unknown or the frame is
        // native; such lines are shown as 0.
        if (lineNumber < 0) {
            lineNumber = 0;
        }

        String webTag;
        if (TextUtils.isEmpty(tag)) {
            if (!useCustomTag) {
                webTag = defaultTag;
            } else {
                webTag = "gowan_utils";
            }
        } else {
            webTag = tag;
        }

        String msgHead = "[ (" + className + ":" + lineNumber + ")#" + methodName + " ] ";
        String msgBody;
        // A null msg is not an array, so it is printed as "null".
        Class<?> objectClass = msg == null ? Object.class : msg.getClass();
        if (objectClass.isArray()) {
            int i = 0;
            // An int array {1, 2} is printed as "int[] [ 1, 2 ]".
            StringBuilder buf = new StringBuilder(objectClass.getSimpleName()).append(" [ ");
            for (int len = Array.getLength(msg); i < len; i++) {
                if (i != 0) {
                    buf.append(", ");
                }
                buf.append(Array.get(msg, i));
            }
            msgBody = buf.append(" ]").toString();
        } else {
            msgBody = "" + msg;
        }
        return new String[]{webTag, msgBody, msgHead};
    }
}
