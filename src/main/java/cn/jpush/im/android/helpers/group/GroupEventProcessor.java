/*
 * Applies a batch of events for one group to local group state and turns them into offline
 * notification messages. collectEvents runs first: it orders the events by creation time and folds
 * them into the fields (members added and removed, owner changes, keeper and silence flags,
 * nicknames, whether the current user is involved or was removed last). handleEvents then fetches
 * user info for every target user id and calls updateGroupCache. That method either refetches the
 * whole group when the current user was added, or saves the edited member map. Either way it then
 * updates the member cache and calls postOfflineEvents to build and post notification messages.
 * Nothing here clears the fields, so an instance holds the state of one batch.
 */
package cn.jpush.im.android.helpers.group;

import cn.jpush.im.android.CurrentUser;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.GroupApprovedNotificationEvent;
import cn.jpush.im.android.api.event.GroupMemNicknameChangedEvent;
import cn.jpush.im.android.api.event.GroupMemNicknameChangedEvent.ChangeEntity;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.internal.InternalConversation;
import cn.jpush.im.android.internal.InternalEventNotification;
import cn.jpush.im.android.internal.InternalGroupMember;
import cn.jpush.im.android.internal.InternalMessage;
import cn.jpush.im.android.protocol.packets.event.GroupEvent;
import cn.jpush.im.android.storage.ConversationFlagStore;
import cn.jpush.im.android.storage.ConversationStore;
import cn.jpush.im.android.storage.GroupMemberInfoStore;
import cn.jpush.im.android.storage.GroupMembersCache;
import cn.jpush.im.android.storage.GroupStore;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.android.tasks.JsonModels.UpdateEntity;
import cn.jpush.im.android.utils.CallbackUtils;
import cn.jpush.im.android.utils.JsonUtils;
import cn.jpush.im.android.utils.Logger;
import cn.jpush.im.android.utils.UserInfoManager;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class GroupEventProcessor extends GroupEventHandler {
    private static final String logTag = GroupEventProcessor.class.getSimpleName();
    /**
     * Stays 0 when no owner change was seen; types 9 and 11 set it from the event description, and
     * type 82 sets it from the first target.
     */
    private long ownerId = 0;
    /**
     * Users added by type 10 and not removed again by a later 9 or 11 in the same batch; checked
     * for the current user to decide selfAdded.
     */
    private final Set<Long> memberIds = new LinkedHashSet<Long>();  // LinkedHashSet has order
    /**
     * Every target user id from all events; their user info is fetched before any cache is
     * updated.
     */
    private final Set<Long> userIds = new LinkedHashSet<Long>();    // LinkedHashSet has order
    /**
     * Member map loaded from GroupStore and edited in place event by event; when null, all
     * per-member edits and the later save are skipped.
     */
    private Map<Long, InternalGroupMember> memberInfos;
    private boolean groupInfoChanged = false;
    /**
     * When true, postOfflineEvents will not create a missing conversation.
     */
    private boolean lastEventRemovesSelf = false; // 最后一个事件是自己被移除了
    /**
     * Becomes true once any event targets the current user or dissolves the group, and then stays
     * true; it lets notifications through even when the conversation flag is non-zero.
     */
    private boolean selfInvolved = false;
    /**
     * Starts true and stays true only while every event so far is a type 12 max-member-count
     * update; it is used to avoid creating a conversation for such a batch.
     */
    private boolean onlyMaxMemberCountChanged = true;

	@Override
    protected final void collectEvents(String appKey, List<GroupEvent> eventList, int flag) {
        long myUserId = CurrentUser.getUid();
        // The TreeMap sorts by creation time in ms, so events at 2000 and 1000 are processed 1000
        // first; two events with the same time keep only the later one in the list.
        Map<Long, GroupEvent> eventMap = new TreeMap<Long, GroupEvent>();
        for (GroupEvent event : eventList) {
            eventMap.put(event.getCtimeMs(), event);
        }

        // The group id comes from the first event, so the whole list is taken as one group; an
        // empty list throws IndexOutOfBoundsException here.
        long groupId = eventList.get(0).getGid();
        memberInfos = GroupStore.queryMemberInfos(groupId);
        // i counts processed events so the last one in time order can be recognised.
        int i = 0;
        for (GroupEvent event : eventMap.values()) {
        	i++;
            Logger.d(logTag, strings[8] + event.getEventId() + strings[6] + event.getCtimeMs() + strings[5]
                    + event.getEventType() + strings[7] + event.getToUidList());
            // Only the last event decides this flag, so a self-removal followed by any other event
            // leaves it false.
            if (i == eventMap.size()) {
                lastEventRemovesSelf = (event.getEventType() == 9)
                        && event.getToUidList().contains(CurrentUser.getUid());
            }

            List<Long> eventUserIds = event.getToUidList();
            userIds.addAll(eventUserIds);

            if (!selfInvolved)
                selfInvolved = eventUserIds.contains(CurrentUser.getUid()) || isDissolveEvent(event);

            // Example: [12 max-count, 12 max-count] keeps it true; [12 max-count, 10] turns it
            // false on the second event, and the guard keeps it false from then on.
            if (onlyMaxMemberCountChanged) {
                boolean isMaxMemberCountChanged = false;
                if (event.getEventType() == 12) {
                    UpdateEntity entity = JsonUtils.parseUpdateEntity(event.getDescription().toStringUtf8());
                    if (entity != null && entity.type == UpdateEntity.Type.group_max_member_count_changed.getValue())
                        isMaxMemberCountChanged = true;
                }
                onlyMaxMemberCountChanged = isMaxMemberCountChanged;
            }

            switch (event.getEventType()) {
            // Types 9 and 11 both drop their targets; removing from keySet removes the map
            // entries. A later removal's description overwrites an earlier ownerId.
            case 9:
            case 11:
                // 群主删除群成员
                memberIds.removeAll(eventUserIds);
                if (null != memberInfos) memberInfos.keySet().removeAll(eventUserIds);
                ownerId = JsonUtils.parseOwnerId(event.getDescription().toStringUtf8());
                break;
            case 10:
                // 群主添加群成员
                memberIds.addAll(eventUserIds);
                // 为新群成员插入数据
                if (null != memberInfos) {
                    for (long userId : eventUserIds) {
                        // New entries are only added when the map already holds members; the join
                        // time is in seconds, e.g. a ctime of 5000 ms gives 5.
                        if (!memberInfos.isEmpty())
                            memberInfos.put(userId, new InternalGroupMember(userId, event.getCtimeMs() / 1000));
                    }
                }
                break;
            case 12: // 群信息改变
                groupInfoChanged = true;
                break;
            // Flag 1 makes the targets keepers, flag 2 plain members; any other flag changes
            // nothing, and only users already in the map are touched.
            case 80:
                Integer type = null;
                if (event.getFlag() == 1) {
                    type = GroupMemberInfo.Type.group_keeper.getValue();
                } else if (event.getFlag() == 2) {
                    type = GroupMemberInfo.Type.group_member.getValue();
                }

                if (type != null) {
                    for (long userId : eventUserIds) {
                        if (null != memberInfos && memberInfos.containsKey(userId))
                            memberInfos.get(userId).setMemberType(type);
                    }
                }
                break;
            // Flag 1 silences the targets and flag 2 unsilences them; other flags are ignored.
            case 65:
                Boolean keepSilence = null;
                if (event.getFlag() == 1) {
                    keepSilence = true;
                } else if (event.getFlag() == 2) {
                    keepSilence = false;
                }

                if (keepSilence != null) {
                    for (long userId : eventUserIds) {
                        if (null != memberInfos && memberInfos.containsKey(userId))
                            memberInfos.get(userId).setKeepSilence(keepSilence);
                    }
                }
                break;
            // The first target becomes the owner; an empty target list gives 0, which reads as no
            // change.
            case 82:
                ownerId = eventUserIds.isEmpty() ? 0 : eventUserIds.get(0);
                break;
            // The nickname goes to the first target only, and only when that user is in the map;
            // an empty list looks up user 0.
            case 85:
                String displayName = JsonUtils
                        .parseNickname(event.getDescription().toStringUtf8());
                long userId = eventUserIds.isEmpty() ? 0 : eventUserIds.get(0);
                if (memberInfos != null && memberInfos.containsKey(userId))
                    memberInfos.get(userId).setNickname(displayName);
                break;
            default:
                break;
            }
        }

        // Checked after all events, so a user added and then removed in the same batch leaves
        // selfAdded unset.
        if (memberIds.contains(myUserId)) {
            selfAdded = true;
        }
        Logger.d(logTag, strings[9] + selfAdded);
    }

    @Override
    protected final void handleEvents(List<GroupEvent> eventList,
                                               final BasicCallback callback) {

        // Relies on the fields filled by collectEvents, so collectEvents must have run on the same
        // list first.
        final long groupId = eventList.get(0).getGid();
        // User info is fetched first so postOfflineEvents can read it from UserInfoManager; a
        // failed fetch passes its code to the callback and skips every cache update.
        if (!userIds.isEmpty()) {
        	UserInfoManager.fetchUserInfos(userIds, new UserInfoManager.FetchCallback() {
                @Override
                public void gotResult(int code, String desc,
                                      List<String> userInfoList) {
                    if (code != 0) {
                        CallbackUtils.invoke(callback, code, desc);
                        return;
                    }
                    updateGroupCache(groupId, eventList, selfAdded, callback);
                }
            });
        } else {
            updateGroupCache(groupId, eventList, selfAdded, callback);
        }

    }

    /**
     * When fetchGroupInfo is true (current user added), only the full group fetch runs; the edited
     * memberInfos map is not saved on that path. The member cache and notifications are updated
     * only when that fetch returns 0, and the callback always gets the fetch's code.
     */
    private void updateGroupCache(final long groupId, final List<GroupEvent> eventList, boolean fetchGroupInfo, final BasicCallback callback) {
        if (fetchGroupInfo) {
            // 获取群资料及群成员信息
            new GetGroupInfoTask(groupId, new GetGroupInfoCallback(false) {
                @Override
                public void gotResult(int responseCode,
                                      String responseMessage, GroupInfo groupInfo) {
                    if (responseCode == 0) {
                        // 更新群成员缓存
                        GroupMembersCache.getInstance().updateByEvents(groupId, eventList);
                        postOfflineEvents(groupId, eventList);
                    }
                    CallbackUtils.invoke(callback, responseCode,
                            responseMessage);
                }
            }, true, false, false).execute();
            return;
        }

        // The refresh runs with a null callback and is not awaited; the rest of this method goes
        // on at once.
        if (groupInfoChanged) {
            new GetGroupInfoTask(groupId, null, false, false).execute();
        }

        if (null != memberInfos) {
            // If the current user is no longer in the map, the store is given null for this group
            // instead of the map.
            if (!memberInfos.containsKey(CurrentUser.getUid())) {
                // 群成员信息中不包含自己
                GroupMemberInfoStore.getInstance().saveMemberInfos(groupId, null);
            } else {
                // An owner change demotes the stored old owner and promotes the new one, each only
                // if present in the map; e.g. stored owner 7 and ownerId 9 make 7 a member and 9
                // the owner.
                if (ownerId != 0) {
                    // 群主有更换，更新member为前群主member，owner为现群主
                    long oldOwnerId = GroupStore.queryOwnerId(groupId);
                    InternalGroupMember oldOwnerInfo = memberInfos.get(oldOwnerId);
                    if (oldOwnerInfo != null) {
                        oldOwnerInfo.setMemberType(GroupMemberInfo.Type.group_member.getValue());
                    }
                    InternalGroupMember newOwnerInfo = memberInfos.get(ownerId);
                    if (newOwnerInfo != null) {
                        newOwnerInfo.setMemberType(GroupMemberInfo.Type.group_owner.getValue());
                    }
                }
                GroupMemberInfoStore.getInstance().saveMemberInfos(groupId, memberInfos);
            }

        }

        // 更新群成员缓存
        GroupMembersCache.getInstance().updateByEvents(groupId, eventList);
        postOfflineEvents(groupId, eventList);

        // The success code is reported even while the group info refresh from above may still be
        // running.
        CallbackUtils.invoke(callback, 0, strings[10]);

    }

    private void postOfflineEvents(long groupId, List<GroupEvent> eventList){

        boolean hasConversation = true;
        InternalConversation conversationInfo = ConversationStore.getInstance().getGroupConversation(groupId);
        // A non-zero flag under this key limits notifications to events that target the current
        // user or dissolve the group.
        int ifInAppForbidden = ConversationFlagStore.getFlag(groupId, strings[1]);
        // A missing conversation is created only if the last event did not remove the current
        // user, the flag is 0 or the user is involved, and the batch is not only max-count
        // updates; hasConversation false marks that it was created here.
        if (null == conversationInfo && !lastEventRemovesSelf) {
            if (ifInAppForbidden == 0
                    || selfInvolved) {
                // 会话未创建
                if (!onlyMaxMemberCountChanged) {
                    hasConversation = false;
                    conversationInfo = ConversationStore.getInstance().
                        createConversation(ConversationType.group, groupId + "", "", null, 0);
                }
            }
        }

        if (null != conversationInfo && (ifInAppForbidden == 0 || selfInvolved)) {
            List<InternalMessage> offlineMsgList = new ArrayList<InternalMessage>();
            // The current member ids are passed only to member-added notifications.
            Set<Long> groupMemberIds = GroupStore.queryMemberIds(groupId);
            List<ChangeEntity> changeList = new ArrayList<ChangeEntity>();
            for (GroupEvent event : eventList) {
                InternalEventNotification notification = null;
                List<Long> userIds =  new ArrayList<Long>(event
                        .getToUidList());

                List<UserInfo> members = new ArrayList<UserInfo>();
                // Ids without cached user info are removed, and members collects the info of those
                // kept; id 0 stays in userIds but adds nothing. Example: targets [0,5,6] with only
                // 5 cached give userIds [0,5] and one member.
                for (Iterator<Long> iterator = userIds.iterator(); iterator.hasNext(); ) {
                    long userId = iterator.next();
                    //排除0
                    if (0 != userId) {
                        if (null == UserInfoManager.getUserInfo(userId)) {
                            iterator.remove();
                        } else {
                            members.add(UserInfoManager.getUserInfo(userId));
                        }
                    }
                }
                // Apart from types 12 and 9, an event whose target list is empty after filtering
                // yields no message.
                if (12 != event.getEventType()) {
                    if (userIds.isEmpty() && 9 != event.getEventType()) {
                        Logger.d(logTag, strings[3] + event.getEventType());
                        continue;
                    }
                }
                if (ifInAppForbidden != 0) {
                    // 只显示和自己有关系的消息
                    if (!event.getToUidList().contains(CurrentUser.getUid()) && !isDissolveEvent(event)) {
                        continue;
                    }
                }

                EventNotificationContent.EventNotificationType messageType = null;
                switch (event.getEventType()) {
                // Besides the notification, a member-added event is also handed to
                // GroupApprovedNotificationEvent.
                case 10:
                    GroupApprovedNotificationEvent.processAndSendGroupApprovedEvent(event);
                    messageType = EventNotificationContent.EventNotificationType.group_member_added;
                    notification = InternalEventNotification.create(groupId, event.getFromUid(), messageType, userIds, members, groupMemberIds);
                    notification.setExtraInfo(event.getExtraInfo().toStringUtf8());
                    break;
                case 11:
                    messageType = EventNotificationContent.EventNotificationType.group_member_removed;
                    notification = InternalEventNotification.create(groupId, event.getFromUid(), messageType, userIds, members, null);
                    break;
                case 65:
                    Integer keepFlag = event.getFlag();

                    if (keepFlag == 1) {
                        messageType = EventNotificationContent.EventNotificationType.group_member_keep_silence;
                    } else if (keepFlag == 2) {
                        messageType = EventNotificationContent.EventNotificationType.group_member_keep_silence_cancel;
                    }
                    notification = InternalEventNotification.create(groupId, event.getFromUid(), messageType, userIds, members, null);
                    break;
                case 80:
                    Integer keeperFlag = event.getFlag();

                    if (keeperFlag == 1) {
                        messageType = EventNotificationContent.EventNotificationType.group_keeper_added;
                    } else if (keeperFlag == 2) {
                        messageType = EventNotificationContent.EventNotificationType.group_keeper_removed;
                    }
                    // A keeper event with a flag other than 1 or 2 yields no notification and is
                    // only logged.
                    if (null != messageType) {
                        notification = InternalEventNotification.create(groupId, event.getFromUid(), messageType, userIds, members, null);
                    } else {
                        Logger.d(logTag, strings[0]);
                    }
                    break;
                case 82:
                    notification = InternalEventNotification.create(groupId, event.getFromUid(),
                            EventNotificationContent.EventNotificationType.group_owner_changed, userIds, members, null);
                    break;
                case 9:
                    // From-uid 0 is the same test isDissolveEvent uses; otherwise the targets left
                    // the group.
                    if (0 == event.getFromUid()) {
                        //代表群组被解散
                        notification = new InternalEventNotification(groupId, event.getFromUid(),
                                EventNotificationContent.EventNotificationType.group_dissolved,
                                null, null, true, null);
                    } else {
                        notification =  InternalEventNotification.create(groupId, event.getFromUid(),
                                EventNotificationContent.EventNotificationType.group_member_exit,
                                userIds, members, null);
                    }
                    break;
                case 12: // 群信息改变
                    // The description's subtype picks the notification type; an unparsable
                    // description or unknown subtype gives group_info_updated with empty data.
                    UpdateEntity entity = JsonUtils.parseUpdateEntity(event.getDescription().toStringUtf8());
                    EventNotificationContent.EventNotificationType type = EventNotificationContent.EventNotificationType.group_info_updated;
                    String data = "";
                    if (entity != null) {
                        data = entity.result;
                        UpdateEntity.Type entityType = UpdateEntity.Type.getTypeFromValue(entity.type);
                        if (entityType != null) {
                            switch (entityType) {
                                case group_type_changed:
                                    type = EventNotificationContent.EventNotificationType.group_type_changed;
                                    break;
                                case group_max_member_count_changed:
                                    type = EventNotificationContent.EventNotificationType.group_max_member_count_changed;
                                default:
                                    break;
                            }
                        }
                    }
                    notification = new InternalEventNotification(groupId,
                            event.getFromUid(), type, false, data);
                    break;
                // Nickname events make no message; they are gathered into changeList and posted as
                // one event after the loop.
                case 85:
                    //添加群成员昵称通知
                    String nickName = JsonUtils
                            .parseNickname(event.getDescription().toStringUtf8());
                    changeList.add(new ChangeEntity(
                            event.getFromUid(), event.getToUidList(), nickName, event.getCtimeMs()));
                    break;
                default:
                    Logger.w(logTag, strings[2] + event.getEventType());
                    break;
                }
                // Only events that produced a notification become messages, stamped with the
                // event's own time and id.
                if (null != notification) {
                    offlineMsgList.add(conversationInfo
                            .createEventMessage(notification, "", strings[4], "", event.getCtimeMs(),
                                    event.getEventId(), ""));
                }

            }
            // One OfflineMessageEvent carries the whole batch; if nothing was produced and the
            // conversation was created above, it is deleted again so no empty conversation is
            // left.
            if (!offlineMsgList.isEmpty()) {
                // 抛出离线消息事件
                EventBus.getDefault().post(new OfflineMessageEvent(conversationInfo,
                        offlineMsgList));
            } else if (!hasConversation) {
                JMessageClient.deleteGroupConversation(groupId);
            }

            // Posted independently of the offline messages, so a batch of only nickname changes
            // still reports them.
            if (changeList.size() > 0) {
                EventBus.getDefault().post(new GroupMemNicknameChangedEvent(groupId, changeList));
            }
        }
    }

    /**
     * Type 9 from uid 0 means the group was dissolved rather than a member leaving.
     */
    private static boolean isDissolveEvent(GroupEvent event) {
        return (event.getEventType() == 9 && event.getFromUid() == 0);
    }

    /**
     * Entries are read by index for log prefixes, the conversation flag key, message arguments and
     * the success text; each is run through decode once when the class loads.
     */
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // 按位异或还原字符串常量
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its index, so applying decode twice gives
        // back the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five characters, so characters 0 and 5 use the same key.
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The result is interned, so equal strings share one instance.
        return new String(chars).intern();
    }
}
