/*
 * Singleton map from group id to that group's member records, keyed by uid. A saved map is stored
 * as given, not copied, so the caller's later changes show through. Reading is package-private and
 * goes through GroupStore, which hands out copies.
 */
package cn.jpush.im.android.storage;

import cn.jpush.im.android.internal.InternalGroupMember;

import java.util.HashMap;
import java.util.Map;

public class GroupMemberInfoStore {
    private static final GroupMemberInfoStore instance = new GroupMemberInfoStore();
    private final Map<Long, Map<Long, InternalGroupMember>> memberInfos = new HashMap<Long, Map<Long, InternalGroupMember>>();

    public static GroupMemberInfoStore getInstance() {
        return instance;
    }

    // null forgets the group's member infos
    public void saveMemberInfos(long groupId, Map<Long, InternalGroupMember> infos) {
        if (null == infos) {
            memberInfos.remove(groupId);
        } else {
            memberInfos.put(groupId, infos);
        }
    }

    Map<Long, InternalGroupMember> getMemberInfos(long groupId) {
        return memberInfos.get(groupId);
    }
}
