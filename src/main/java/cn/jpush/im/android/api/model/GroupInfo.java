/*
 * Gson target for a fetched group: its id, name and members; the member list stays null when the
 * JSON lacks it.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.internal.InternalGroupMember;

import java.util.List;

public class GroupInfo {
    private long gid;
    private String name;
    private List<InternalGroupMember> members;

    public List<InternalGroupMember> getGroupMembers() {
        return members;
    }
}
