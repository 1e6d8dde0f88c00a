/*
 * Bus event pairing a conversation with the messages created for it, with the list kept as passed;
 * subscribers iterate the list and read each message's notification content.
 */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.internal.InternalConversation;
import cn.jpush.im.android.internal.InternalMessage;

import java.util.List;

public class OfflineMessageEvent {
    private final InternalConversation conversation;
    private final List<InternalMessage> offlineMessageList;

    public OfflineMessageEvent(InternalConversation conversation, List<InternalMessage> offlineMessageList) {
        this.conversation = conversation;
        this.offlineMessageList = offlineMessageList;
    }

    public List<InternalMessage> getOfflineMessageList() {
        return offlineMessageList;
    }
}
