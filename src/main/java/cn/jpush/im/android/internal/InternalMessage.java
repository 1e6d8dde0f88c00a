/*
 * Immutable message holding notification content, a creation time in milliseconds and a server
 * message id. Messages made by InternalConversation.createEventMessage carry the group event's
 * ctime and event id, e.g. event 3 of the example gives 3000 ms and id 3.
 */
package cn.jpush.im.android.internal;

import cn.jpush.im.android.api.content.EventNotificationContent;

public class InternalMessage {
    private final EventNotificationContent content;
    private final long createTimeMs;
    private final long serverMessageId;

    public InternalMessage(EventNotificationContent content, long createTimeMs, long serverMessageId) {
        this.content = content;
        this.createTimeMs = createTimeMs;
        this.serverMessageId = serverMessageId;
    }

    public EventNotificationContent getContent() {
        return content;
    }

    public long getCreateTimeMs() {
        return createTimeMs;
    }

    public long getServerMessageId() {
        return serverMessageId;
    }
}
