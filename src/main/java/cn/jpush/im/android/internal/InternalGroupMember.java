/*
 * Mutable member record. A new one is an ordinary member, not silenced, with no nickname and a
 * join time in seconds.
 */
package cn.jpush.im.android.internal;

import cn.jpush.im.android.api.model.GroupMemberInfo;

public class InternalGroupMember extends GroupMemberInfo {
    public InternalGroupMember(long uid, long joinTimeSeconds) {
        this.uid = uid;
        this.joinTime = joinTimeSeconds;
        this.type = Type.group_member.getValue();
    }

    /**
     * Takes a raw ordinal, e.g. 1 for keeper. A record taken from a GroupStore copy is still the
     * stored one, since that copy is shallow.
     */
    public void setMemberType(int type) {
        this.type = type;
    }

    public void setKeepSilence(boolean keepSilence) {
        this.keepSilence = keepSilence;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
