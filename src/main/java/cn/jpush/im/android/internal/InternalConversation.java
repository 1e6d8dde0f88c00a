/*
 * A conversation identified by a type and a target id string, which creates event messages for
 * itself.
 */
package cn.jpush.im.android.internal;

import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.enums.ConversationType;

public class InternalConversation {
    private final ConversationType type;
    private final String targetId;

    public InternalConversation(ConversationType type, String targetId) {
        this.type = type;
        this.targetId = targetId;
    }

    /**
     * The message keeps only the content, ctimeMs and eventId, and the event id becomes its server
     * message id.
     */
    public InternalMessage createEventMessage(EventNotificationContent content, String fromName, String fromType,
                                              String targetName, long ctimeMs, long eventId, String extras) {
        return new InternalMessage(content, ctimeMs, eventId);
    }
}
