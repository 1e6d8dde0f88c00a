/*
 * Template for a batch of group events: processEvents always runs collectEvents first, with the
 * app key and flag, then handleEvents on the same list with the callback. Subclasses can pass
 * state between the two steps through selfAdded, which starts false on each new object.
 */
package cn.jpush.im.android.helpers.group;

import cn.jpush.im.android.protocol.packets.event.GroupEvent;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

// One handler object serves one batch of one group's events.
public abstract class GroupEventHandler {
    protected boolean selfAdded = false;

    protected abstract void collectEvents(String appKey, List<GroupEvent> eventList, int flag);

    protected abstract void handleEvents(List<GroupEvent> eventList, BasicCallback callback);

    public void processEvents(String appKey, List<GroupEvent> eventList, int flag, BasicCallback callback) {
        collectEvents(appKey, eventList, flag);
        handleEvents(eventList, callback);
    }
}
