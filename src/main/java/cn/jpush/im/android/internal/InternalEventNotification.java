/*
 * Writable notification content built when group events become messages. The long constructor
 * first delegates to the short one for type and operator, which leaves data null, and then sets
 * the user ids, user infos and member ids. create is the shorthand for the long constructor with
 * flag false.
 */
package cn.jpush.im.android.internal;

import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.List;
import java.util.Set;

public class InternalEventNotification extends EventNotificationContent {
    public InternalEventNotification(long groupId, long operatorUid, EventNotificationType type, List<Long> userIds,
                                     List<UserInfo> userInfos, boolean flag, Set<Long> groupMemberIds) {
        // Chained first, so type and operator are set before the lists, and data stays null on
        // this path.
        this(groupId, operatorUid, type, flag, null);
        this.userIds = userIds;
        this.userInfos = userInfos;
        this.groupMemberIds = groupMemberIds;
    }

    public InternalEventNotification(long groupId, long operatorUid, EventNotificationType type, boolean flag,
                                     String data) {
        this.eventNotificationType = type;
        this.operatorUid = operatorUid;
        this.data = data;
    }

    public static InternalEventNotification create(long groupId, long operatorUid, EventNotificationType type,
                                                   List<Long> userIds, List<UserInfo> userInfos,
                                                   Set<Long> groupMemberIds) {
        return new InternalEventNotification(groupId, operatorUid, type, userIds, userInfos, false, groupMemberIds);
    }

    /**
     * Set separately after construction; the test expects the event's extra bytes as text here.
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
