/*
 * Wraps android.util.Log so that each call logs only when its level is at or above logLevel.
 */
package net.eldazo.zhiquan.qiugang.util;

import android.util.Log;

public class LogUtil {

    /**
     * Android levels rise from VERBOSE (2) to ERROR (6). Setting this to Log.WARN, for example,
     * silences i, d and v, while w and e still log.
     */
    public static int logLevel = Log.VERBOSE;

    public static void i(String tag, String msg) {
        if (logLevel <= Log.INFO)
            Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (logLevel <= Log.ERROR)
            Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (logLevel <= Log.DEBUG)
            Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (logLevel <= Log.VERBOSE)
            Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (logLevel <= Log.WARN)
            Log.w(tag, msg);
    }

}
