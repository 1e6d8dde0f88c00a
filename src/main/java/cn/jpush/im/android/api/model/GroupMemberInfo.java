/*
 * Read-only view of one group member: uid, nickname, role, silenced flag and join time.
 */
package cn.jpush.im.android.api.model;

public class GroupMemberInfo {
    public enum Type {
        group_owner, group_keeper, group_member;

        /**
         * The stored int is the ordinal, so owner is 0, keeper 1 and member 2; reordering the
         * constants changes what stored roles mean.
         */
        public int getValue() {
            return ordinal();
        }
    }

    protected long uid;
    protected String nickname;
    protected int type;
    protected boolean keepSilence;
    protected long joinTime;

    public long getUid() {
        return uid;
    }

    public String getNickName() {
        return nickname;
    }

    public Type getType() {
        // Maps the int back through values(); a value outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        return Type.values()[type];
    }

    public boolean isKeepSilence() {
        return keepSilence;
    }

    public long getJoinTime() {
        return joinTime;
    }
}
