/*
 * Singleton holding group conversations in memory, keyed by group id. createConversation parses
 * the target id string into that key and replaces any conversation already stored under it. Delete
 * removes the entry, and get returns null when none exists.
 */
package cn.jpush.im.android.storage;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.internal.InternalConversation;

import java.util.HashMap;
import java.util.Map;

public class ConversationStore {
    private static final ConversationStore instance = new ConversationStore();
    private final Map<Long, InternalConversation> groupConversations = new HashMap<Long, InternalConversation>();

    public static ConversationStore getInstance() {
        return instance;
    }

    public InternalConversation getGroupConversation(long groupId) {
        return groupConversations.get(groupId);
    }

    public InternalConversation createConversation(ConversationType type, String targetId,
                                                   String targetAppKey, Object extras, int unreadCount) {
        InternalConversation conversation = new InternalConversation(type, targetId);
        // Long.parseLong throws NumberFormatException for a target id that isn't numeric, so only
        // group ids may be passed.
        groupConversations.put(Long.parseLong(targetId), conversation);
        return conversation;
    }

    public void deleteGroupConversation(long groupId) {
        groupConversations.remove(groupId);
    }
}
