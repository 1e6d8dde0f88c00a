/*
 * Public entry that removes a group's conversation from the shared conversation store.
 */
package cn.jpush.im.android.api;

import cn.jpush.im.android.storage.ConversationStore;

public class JMessageClient {
    public static void deleteGroupConversation(long groupId) {
        ConversationStore.getInstance().deleteGroupConversation(groupId);
    }
}
