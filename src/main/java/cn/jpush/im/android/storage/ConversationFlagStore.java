/*
 * Static per-group integer flags, keyed by the text groupId, underscore, name; e.g. group 100 with
 * name x gives the key 100_x.
 */
package cn.jpush.im.android.storage;

import java.util.HashMap;
import java.util.Map;

public class ConversationFlagStore {
    private static final Map<String, Integer> flags = new HashMap<String, Integer>();

    // 0 when unset
    public static int getFlag(long groupId, String name) {
        Integer flag = flags.get(groupId + "_" + name);
        return null == flag ? 0 : flag;
    }

    public static void setFlag(long groupId, String name, int flag) {
        flags.put(groupId + "_" + name, flag);
    }
}
