/*
 * Bus event telling subscribers which users were admitted to a group and by whom. It is only built
 * through the static method, which copies the group id, sender uid and target list from a
 * GroupEvent and posts the result on the default bus at once.
 */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.protocol.packets.event.GroupEvent;

import java.util.List;

public class GroupApprovedNotificationEvent {
    private final long groupId;
    private final long operatorUid;
    private final List<Long> approvedUserIds;

    private GroupApprovedNotificationEvent(long groupId, long operatorUid, List<Long> approvedUserIds) {
        this.groupId = groupId;
        this.operatorUid = operatorUid;
        this.approvedUserIds = approvedUserIds;
    }

    public static void processAndSendGroupApprovedEvent(GroupEvent event) {
        // Default subscribers run synchronously on the caller's thread, and they receive the
        // event's own target list rather than a copy.
        EventBus.getDefault().post(new GroupApprovedNotificationEvent(event.getGid(), event.getFromUid(),
                event.getToUidList()));
    }

    public long getGroupId() {
        return groupId;
    }

    public List<Long> getApprovedUserIds() {
        return approvedUserIds;
    }
}
