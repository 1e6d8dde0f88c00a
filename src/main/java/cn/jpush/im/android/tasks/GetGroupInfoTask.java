/*
 * Fetches one group from the server's /groups/ path plus id and parses it with Gson into a
 * GroupInfo. When keepMembers is set, it stores the members in both member stores before
 * reporting. A 200 status becomes 0 for the callback. Any other status, or -1 when no response
 * came, is passed on with the body as message and a null GroupInfo. The callback may be null.
 */
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.internal.InternalGroupMember;
import cn.jpush.im.android.storage.GroupMemberInfoStore;
import cn.jpush.im.android.storage.GroupMembersCache;
import cn.jpush.im.android.utils.HttpUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

// Fetches a group and its members from the IM server, on the calling thread.
public class GetGroupInfoTask {
    private final long groupId;
    private final GetGroupInfoCallback callback;
    private final boolean keepMembers;

    public GetGroupInfoTask(long groupId, GetGroupInfoCallback callback, boolean keepMembers, boolean... flags) {
        this.groupId = groupId;
        this.callback = callback;
        this.keepMembers = keepMembers;
    }

    public void execute() {
        StringBuilder body = new StringBuilder();
        int code = HttpUtils.get("/groups/" + groupId, body);
        GroupInfo groupInfo = null;
        if (code == 200) {
            // Changed before parsing, so the callback sees 0 for success; e.g. 200 becomes 0 and
            // 404 stays 404.
            code = 0;
            groupInfo = new Gson().fromJson(body.toString(), GroupInfo.class);
            if (keepMembers) {
                Map<Long, InternalGroupMember> infos = new HashMap<Long, InternalGroupMember>();
                for (InternalGroupMember member : groupInfo.getGroupMembers()) {
                    infos.put(member.getUid(), member);
                }
                GroupMemberInfoStore.getInstance().saveMemberInfos(groupId, infos);
                // Built from the same map's keys, so both stores hold the same uids in the
                // HashMap's current key order.
                GroupMembersCache.getInstance().saveMemberIds(groupId, new LinkedHashSet<Long>(infos.keySet()));
            }
        }
        if (null != callback) {
            callback.gotResult(code, body.toString(), groupInfo);
        }
    }
}
