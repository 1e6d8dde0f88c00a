/*
 * Bus event grouping one or more nickname changes in a group. Each ChangeEntity records who made
 * the change, the affected uids, the new nickname and the change time in milliseconds. Lists are
 * kept as given, and getters exist only for the change list, the target uids and the nickname.
 */
package cn.jpush.im.android.api.event;

import java.util.List;

public class GroupMemNicknameChangedEvent {
    private final long groupId;
    private final List<ChangeEntity> changeEntities;

    public GroupMemNicknameChangedEvent(long groupId, List<ChangeEntity> changeEntities) {
        this.groupId = groupId;
        this.changeEntities = changeEntities;
    }

    public List<ChangeEntity> getChangeEntities() {
        return changeEntities;
    }

    public static class ChangeEntity {
        private final long fromUid;
        private final List<Long> toUids;
        private final String nickname;
        private final long ctimeMs;

        public ChangeEntity(long fromUid, List<Long> toUids, String nickname, long ctimeMs) {
            this.fromUid = fromUid;
            this.toUids = toUids;
            this.nickname = nickname;
            this.ctimeMs = ctimeMs;
        }

        public List<Long> getToUids() {
            return toUids;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
