/*
 * Routes debug and warning text to java.util.logging; debug uses FINE, which the default INFO
 * level hides.
 */
package cn.jpush.im.android.utils;

public class Logger {
    public static void d(String tag, String msg) {
        java.util.logging.Logger.getLogger(tag).fine(msg);
    }

    public static void w(String tag, String msg) {
        java.util.logging.Logger.getLogger(tag).warning(msg);
    }
}
