/*
 * Carries one group notification as shown to subscribers: its type, the operator uid, the affected
 * user ids with their user infos, the group member ids, and free-form data and extra info. The
 * fields are protected so that subclasses fill them, and this class only reads them back.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.model.UserInfo;

import java.util.List;
import java.util.Set;

public class EventNotificationContent {
    /**
     * Constant names are printed as they stand, so renaming one changes the text that subscribers
     * and the test's types() see.
     */
    public enum EventNotificationType {
        group_member_added, group_member_removed, group_member_exit, group_dissolved,
        group_info_updated, group_type_changed, group_max_member_count_changed,
        group_member_keep_silence, group_member_keep_silence_cancel,
        group_keeper_added, group_keeper_removed, group_owner_changed
    }

    protected EventNotificationType eventNotificationType;
    protected long operatorUid;
    protected List<Long> userIds;
    protected List<UserInfo> userInfos;
    protected Set<Long> groupMemberIds;
    /**
     * Holds a value taken from the event; the test expects the new group name here, e.g. team A.
     */
    protected String data;
    protected String extraInfo;

    public EventNotificationType getEventNotificationType() {
        return eventNotificationType;
    }

    public long getOperatorUid() {
        return operatorUid;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public List<UserInfo> getUserInfos() {
        return userInfos;
    }

    public Set<Long> getGroupMemberIds() {
        return groupMemberIds;
    }

    public String getData() {
        return data;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
