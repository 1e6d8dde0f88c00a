/*
 * Calls a BasicCallback with a code and a message, and silently skips when the callback is null.
 */
package cn.jpush.im.android.utils;

import cn.jpush.im.api.BasicCallback;

public class CallbackUtils {
    public static void invoke(BasicCallback callback, int responseCode, String responseMessage) {
        if (null != callback) {
            callback.gotResult(responseCode, responseMessage);
        }
    }
}
