/*
 * Singleton holding each group's member uid set; a server fetch fills it, and replayed events then
 * keep it current. updateByEvents changes the stored set in place and in event order.
 */
package cn.jpush.im.android.storage;

import cn.jpush.im.android.protocol.packets.event.GroupEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupMembersCache {
    private static final GroupMembersCache instance = new GroupMembersCache();
    private final Map<Long, Set<Long>> memberIds = new HashMap<Long, Set<Long>>();

    public static GroupMembersCache getInstance() {
        return instance;
    }

    public void saveMemberIds(long groupId, Set<Long> ids) {
        memberIds.put(groupId, ids);
    }

    Set<Long> getMemberIds(long groupId) {
        return memberIds.get(groupId);
    }

    public void updateByEvents(long groupId, List<GroupEvent> events) {
        Set<Long> ids = memberIds.get(groupId);
        // A group never saved is left alone: events don't create a partial set.
        if (null == ids) {
            return;
        }
        for (GroupEvent event : events) {
            if (event.getEventType() == 10) {
                ids.addAll(event.getToUidList());
            } else if (event.getEventType() == 9 && event.getFromUid() == 0) {
                // Reached only for type 9 from uid 0, which empties the set; this check must come
                // before the general type 9 branch, which would only remove targets.
                ids.clear();
            } else if (event.getEventType() == 9 || event.getEventType() == 11) {
                // Removes only the listed targets; uids that aren't present are ignored.
                ids.removeAll(event.getToUidList());
            }
        }
    }
}
