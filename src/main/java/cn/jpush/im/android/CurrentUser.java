/*
 * Holds the signed-in user's uid in one static field, which is 0 until set.
 */
package cn.jpush.im.android;

public class CurrentUser {
    private static long uid;

    public static long getUid() {
        return uid;
    }

    // set by the app after its sign-in
    public static void setUid(long userId) {
        uid = userId;
    }
}
