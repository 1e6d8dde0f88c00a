/*
 * User record filled by Gson from the server's user JSON; only the user name is exposed.
 */
package cn.jpush.im.android.api.model;

public class UserInfo {
    private long uid;
    private String username;

    public String getUserName() {
        return username;
    }
}
