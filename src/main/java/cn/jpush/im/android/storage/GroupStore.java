/*
 * Read facade over the member stores that returns copies of the maps and sets, while the member
 * objects inside are still the stored ones.
 */
package cn.jpush.im.android.storage;

import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.internal.InternalGroupMember;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GroupStore {
    // a copy, or null when none are kept
    public static Map<Long, InternalGroupMember> queryMemberInfos(long groupId) {
        Map<Long, InternalGroupMember> infos = GroupMemberInfoStore.getInstance().getMemberInfos(groupId);
        return null == infos ? null : new HashMap<Long, InternalGroupMember>(infos);
    }

    /**
     * Returns the first member found with the owner role. It gives 0 when no infos are kept or
     * none is owner, and with several owners the HashMap order decides which one.
     */
    public static long queryOwnerId(long groupId) {
        Map<Long, InternalGroupMember> infos = GroupMemberInfoStore.getInstance().getMemberInfos(groupId);
        if (null != infos) {
            for (InternalGroupMember info : infos.values()) {
                if (info.getType() == GroupMemberInfo.Type.group_owner) {
                    return info.getUid();
                }
            }
        }
        return 0;
    }

    public static Set<Long> queryMemberIds(long groupId) {
        Set<Long> ids = GroupMembersCache.getInstance().getMemberIds(groupId);
        // The LinkedHashSet keeps the cache's order, e.g. the test expects [1, 2, 3].
        return null == ids ? null : new LinkedHashSet<Long>(ids);
    }
}
