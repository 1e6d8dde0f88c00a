/*
 * One group event as received: id, numeric type, sender uid, group id, target uids, creation time
 * in milliseconds, a small flag, and protobuf byte strings for description and extra info. All
 * fields are final, but the target list is stored as given, so changing that list changes the
 * event.
 */
package cn.jpush.im.android.protocol.packets.event;

import com.google.protobuf.ByteString;

import java.util.List;

public class GroupEvent {
    private final long eventId;
    /**
     * A bare number. GroupMembersCache treats 10 as added, 9 and 11 as removal, and 9 from sender
     * 0 as clearing the group.
     */
    private final int eventType;
    private final long fromUid;
    private final long gid;
    private final List<Long> toUidList;
    private final long ctimeMs;
    /**
     * The tests pass 1 or 2 here to get the set or cancel variant, e.g. silence and its cancel.
     */
    private final int flag;
    /**
     * UTF-8 JSON in the examples, such as a nickname object; an empty description is also passed.
     */
    private final ByteString description;
    private final ByteString extraInfo;

    public GroupEvent(long eventId, int eventType, long fromUid, long gid, List<Long> toUidList, long ctimeMs,
                      int flag, ByteString description, ByteString extraInfo) {
        this.eventId = eventId;
        this.eventType = eventType;
        this.fromUid = fromUid;
        this.gid = gid;
        this.toUidList = toUidList;
        this.ctimeMs = ctimeMs;
        this.flag = flag;
        this.description = description;
        this.extraInfo = extraInfo;
    }

    public long getEventId() {
        return eventId;
    }

    public int getEventType() {
        return eventType;
    }

    public long getFromUid() {
        return fromUid;
    }

    public long getGid() {
        return gid;
    }

    public List<Long> getToUidList() {
        return toUidList;
    }

    public long getCtimeMs() {
        return ctimeMs;
    }

    public int getFlag() {
        return flag;
    }

    public ByteString getDescription() {
        return description;
    }

    public ByteString getExtraInfo() {
        return extraInfo;
    }
}
