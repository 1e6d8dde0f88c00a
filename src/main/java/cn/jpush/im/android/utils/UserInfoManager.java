/*
 * Caches user records by uid in a concurrent map, and fetches missing ones from the /users/ path
 * one request at a time. The callback gets the raw JSON of each newly fetched user, in the set's
 * iteration order, or the first failure's status and body.
 */
package cn.jpush.im.android.utils;

import cn.jpush.im.android.api.model.UserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UserInfoManager {
    private static final Map<Long, UserInfo> userInfos = new ConcurrentHashMap<Long, UserInfo>();

    public interface FetchCallback {
        void gotResult(int code, String desc, List<String> userInfoList);
    }

    // fetches from the IM server the users not yet known, and keeps them
    public static void fetchUserInfos(Set<Long> userIds, FetchCallback callback) {
        List<String> userInfoList = new ArrayList<String>();
        for (long userId : userIds) {
            // Known users are skipped and left out of the returned list; e.g. asking for 1 and 4
            // with 1 cached fetches only 4 and returns one JSON string.
            if (userInfos.containsKey(userId)) {
                continue;
            }
            StringBuilder body = new StringBuilder();
            int code = HttpUtils.get("/users/" + userId, body);
            if (code != 200) {
                // Stops at the first failure, and users fetched before it stay cached; the
                // callback must not be null.
                callback.gotResult(code, body.toString(), null);
                return;
            }
            userInfos.put(userId, new Gson().fromJson(body.toString(), UserInfo.class));
            userInfoList.add(body.toString());
        }
        callback.gotResult(0, "", userInfoList);
    }

    public static UserInfo getUserInfo(long userId) {
        return userInfos.get(userId);
    }
}
