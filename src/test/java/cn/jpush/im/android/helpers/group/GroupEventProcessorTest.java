/*
 * Tests the group event processor end to end against the local HTTP server. Each test starts from
 * the same state: user 1 added to group 100, whose server members are expected to be 1, 2 and 3.
 * It then feeds batches and checks the stores, the callback code, the bus events and the
 * notification messages. One registered subscriber records every posted object and, separately,
 * each message's content. Recording state is static and cleared by run, so assertions see only the
 * last batch.
 */
package cn.jpush.im.android.helpers.group;

import cn.jpush.im.android.CurrentUser;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.event.GroupApprovedNotificationEvent;
import cn.jpush.im.android.api.event.GroupMemNicknameChangedEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.internal.InternalMessage;
import cn.jpush.im.android.protocol.packets.event.GroupEvent;
import cn.jpush.im.android.storage.ConversationFlagStore;
import cn.jpush.im.android.storage.ConversationStore;
import cn.jpush.im.android.storage.GroupStore;
import cn.jpush.im.api.BasicCallback;
import com.google.protobuf.ByteString;
import imserver.ImServerStub;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class GroupEventProcessorTest {
    private static final long GID = 100;
    /**
     * Name of the conversation flag read by the processor, taken by reflection from index 1 of its
     * private static strings array.
     */
    private static String flagKey;
    private static long seq;
    /**
     * Every object posted on the bus during the last batch, in posting order.
     */
    private static final List<Object> posted = new ArrayList<Object>();
    private static final List<EventNotificationContent> contents = new ArrayList<EventNotificationContent>();
    /**
     * Response code of the last batch's callback; it keeps the earlier value if a batch never
     * calls back.
     */
    private static int code;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class and never stopped.
        ImServerStub.start();
        // Only this instance is registered, while JUnit creates another instance per test, so the
        // recording lists must be static.
        EventBus.getDefault().register(new GroupEventProcessorTest());
        Field strings = GroupEventProcessor.class.getDeclaredField("strings");
        strings.setAccessible(true);
        flagKey = ((String[]) strings.get(null))[1];
    }

    // alice (uid 1) is added to group 100 of the stand-in
    @Before
    public void selfAdded() {
        // Resets the user, removes the conversation and clears the flag, so the add event for uid
        // 1 always meets a fresh group.
        CurrentUser.setUid(1);
        JMessageClient.deleteGroupConversation(GID);
        ConversationFlagStore.setFlag(GID, flagKey, 0);
        // Type 10 from uid 2 targeting uid 1; the first test checks that this fetches the group's
        // members and creates the conversation.
        run(event(10, 2, 1L));
    }

    @Subscribe
    public void onEvent(Object event) {
        posted.add(event);
    }

    /**
     * An OfflineMessageEvent reaches both subscribers, so it also appears in posted.
     */
    @Subscribe
    public void onEvent(OfflineMessageEvent event) {
        for (InternalMessage message : event.getOfflineMessageList()) {
            contents.add(message.getContent());
        }
    }

    private void run(GroupEvent... events) {
        posted.clear();
        contents.clear();
        // A new processor serves each batch, since one handler object serves one batch.
        new GroupEventProcessor().processEvents("", Arrays.asList(events), 0, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                code = responseCode;
            }
        });
    }

    private static GroupEvent event(int type, long fromUid, Long... toUids) {
        return event(type, fromUid, 0, "", toUids);
    }

    private static GroupEvent event(int type, long fromUid, int flag, String description, Long... toUids) {
        // Gives each event a fresh id and a creation time equal to it, e.g. the third event built
        // overall has id and time 3; the counter is shared and never reset between tests.
        seq++;
        return new GroupEvent(seq, type, fromUid, GID, Arrays.asList(toUids), seq, flag,
                ByteString.copyFromUtf8(description), ByteString.copyFromUtf8("extra"));
    }

    /**
     * Joins the last batch's notification types with single spaces, e.g. group_member_removed
     * group_member_exit.
     */
    private static String types() {
        String types = "";
        for (EventNotificationContent content : contents) {
            types += content.getEventNotificationType() + " ";
        }
        return types.trim();
    }

    private static GroupMemberInfo member(long uid) {
        return GroupStore.queryMemberInfos(GID).get(uid);
    }

    @Test
    public void selfAddedKeepsTheGroupFromTheServer() {
        assertEquals(0, code);
        assertEquals("group_member_added", types());
        assertEquals("[1, 2, 3]", GroupStore.queryMemberIds(GID).toString());
        assertNotNull(ConversationStore.getInstance().getGroupConversation(GID));

        // An add for group 200 with empty description; the callback is expected to report the
        // server's 404.
        run(new GroupEvent(1, 10, 2, 200, Arrays.asList(1L), 1, 0, ByteString.EMPTY, ByteString.EMPTY));
        assertEquals(404, code);
    }

    @Test
    public void otherUserAddedOrUnknown() {
        // uid 1 adds uid 4. This is expected to store 4 in both member stores, post
        // GroupApprovedNotificationEvent first, and attach 4's fetched user info and the extra
        // bytes as text.
        run(event(10, 1, 4L));
        assertEquals(0, code);
        assertNotNull(member(4));
        assertTrue(GroupStore.queryMemberIds(GID).contains(4L));
        assertTrue(posted.get(0) instanceof GroupApprovedNotificationEvent);
        EventNotificationContent content = contents.get(0);
        assertEquals("group_member_added", types());
        assertEquals(Arrays.asList(4L), content.getUserIds());
        assertEquals("dave", content.getUserInfos().get(0).getUserName());
        assertTrue(content.getGroupMemberIds().contains(4L));
        assertEquals("extra", content.getExtraInfo());

        // Adding unknown uid 99 is expected to fail with 404 and post nothing, not even the
        // approved event.
        run(event(10, 1, 99L));
        assertEquals(404, code);
        assertTrue(posted.isEmpty());
    }

    @Test
    public void membersRemovedOrLeaving() {
        // uid 1 removes 3 and uid 2 leaves, with messages expected in batch order; afterwards only
        // uid 1 remains in either store.
        run(event(11, 1, 3L), event(9, 2, 2L));
        assertEquals("group_member_removed group_member_exit", types());
        assertEquals("[1]", GroupStore.queryMemberInfos(GID).keySet().toString());
        assertEquals("[1]", GroupStore.queryMemberIds(GID).toString());

        // When uid 2 removes the current user 1, the group's member infos are expected to be
        // forgotten, so the query returns null.
        run(event(11, 2, 1L));
        assertNull(GroupStore.queryMemberInfos(GID));
    }

    @Test
    public void groupDissolved() {
        // Type 9 from sender 0 with no targets, for which GroupMembersCache clears the whole set.
        run(event(9, 0));
        assertEquals("group_dissolved", types());
        assertTrue(GroupStore.queryMemberIds(GID).isEmpty());
    }

    @Test
    public void groupInfoChanged() {
        // Descriptions with no type, type 1 and type 2 are expected to map to the three update
        // types in that order, matching UpdateEntity's numbering from 1.
        run(event(12, 1, 0, "{\"result\":\"team A\"}"), event(12, 1, 0, "{\"type\":1,\"result\":\"public\"}"),
                event(12, 1, 0, "{\"type\":2,\"result\":\"500\"}"));
        assertEquals("group_info_updated group_type_changed group_max_member_count_changed", types());
        assertEquals("team A", contents.get(0).getData());

        JMessageClient.deleteGroupConversation(GID);
        // With no conversation present, a type 2 update is expected to leave none behind.
        run(event(12, 1, 0, "{\"type\":2,\"result\":\"600\"}"));
        assertNull(ConversationStore.getInstance().getGroupConversation(GID));
    }

    @Test
    public void memberSilenced() {
        // The flag chooses the variant: 1 silences uid 3 and 2 cancels it.
        run(event(65, 1, 1, "", 3L));
        assertTrue(member(3).isKeepSilence());
        assertEquals("group_member_keep_silence", types());
        run(event(65, 1, 2, "", 3L));
        assertFalse(member(3).isKeepSilence());
        assertEquals("group_member_keep_silence_cancel", types());
    }

    @Test
    public void keeperChanged() {
        // The same flag rule applies to the keeper role: 1 makes uid 3 a keeper and 2 makes it an
        // ordinary member again.
        run(event(80, 1, 1, "", 3L));
        assertEquals(GroupMemberInfo.Type.group_keeper, member(3).getType());
        assertEquals("group_keeper_added", types());
        run(event(80, 1, 2, "", 3L));
        assertEquals(GroupMemberInfo.Type.group_member, member(3).getType());
        assertEquals("group_keeper_removed", types());
    }

    @Test
    public void ownerChanged() {
        // uid 2 becomes owner, and uid 1 is expected to be an ordinary member afterwards.
        run(event(82, 1, 2L));
        assertEquals(GroupMemberInfo.Type.group_owner, member(2).getType());
        assertEquals(GroupMemberInfo.Type.group_member, member(1).getType());
        assertEquals("group_owner_changed", types());
    }

    // a conversation created for a batch that gives no message is deleted again
    @Test
    public void nicknameChanged() {
        JMessageClient.deleteGroupConversation(GID);
        // The nickname is expected on member 3 and posted as a single
        // GroupMemNicknameChangedEvent, with no message.
        run(event(85, 2, 0, "{\"nickname\":\"Kitty\"}", 3L));
        assertEquals("Kitty", member(3).getNickName());
        assertEquals(1, posted.size());
        GroupMemNicknameChangedEvent.ChangeEntity change =
                ((GroupMemNicknameChangedEvent) posted.get(0)).getChangeEntities().get(0);
        assertEquals("Kitty", change.getNickname());
        assertEquals(Arrays.asList(3L), change.getToUids());
        assertNull(ConversationStore.getInstance().getGroupConversation(GID));
    }

    @Test
    public void flagShowsOnlyEventsOnSelfOrDissolving() {
        // With the flag at 1, only the event targeting the current user and the dissolve are
        // expected to produce messages; the keeper event on uid 3 is dropped.
        ConversationFlagStore.setFlag(GID, flagKey, 1);
        run(event(80, 1, 1, "", 3L), event(65, 2, 1, "", 1L), event(9, 0));
        assertEquals("group_member_keep_silence group_dissolved", types());
    }
}
