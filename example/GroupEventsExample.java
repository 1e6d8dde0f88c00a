/*
 * Drives a group event processor against a local HTTP server the way an app would. It sets the
 * signed-in uid, registers itself on the client's event bus, and runs two batches for group 100.
 * The first batch holds one add event, and the second an add event plus a type 85 event carrying a
 * nickname. The callback code of each batch is printed, and so is every OfflineMessageEvent, as
 * its notification type followed by user names. At the end it prints every stored member of the
 * group, so the server must stay up until then.
 */
import cn.jpush.im.android.CurrentUser;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.helpers.group.GroupEventProcessor;
import cn.jpush.im.android.internal.InternalMessage;
import cn.jpush.im.android.protocol.packets.event.GroupEvent;
import cn.jpush.im.android.storage.GroupStore;
import cn.jpush.im.api.BasicCallback;
import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpServer;
import imserver.ImServerStub;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;

// The library's caller: alice (uid 1) is added to group 100, then dave (4) is added and carol (3) renamed.
public class GroupEventsExample {
    public static void main(String[] args) throws Exception {
        HttpServer server = ImServerStub.start();
        // Set before the first batch, whose add event targets this same uid 1.
        CurrentUser.setUid(1);
        // Registered before any batch runs, so that events posted during processing reach onEvent.
        EventBus.getDefault().register(new GroupEventsExample());
        run(event(1, 10, 1, ""));
        // Second batch, uid 4 added and then uid 3 given the nickname Kitty; the test expects that
        // nickname on the stored member.
        run(event(2, 10, 4, ""), event(3, 85, 3, "{\"nickname\":\"Kitty\"}"));
        for (GroupMemberInfo info : GroupStore.queryMemberInfos(100).values()) {
            System.out.println("member " + info.getUid() + ": " + info.getNickName() + ", " + info.getType());
        }
        // Stops the server with no delay once printing is done.
        server.stop(0);
    }

    static void run(GroupEvent... events) {
        new GroupEventProcessor().processEvents("", Arrays.asList(events), 0, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                System.out.println("callback: " + responseCode);
            }
        });
    }

    static GroupEvent event(long eventId, int type, long toUid, String description) {
        // Every event comes from uid 2 in group 100 with one target and empty extra info; its
        // creation time is eventId times 1000, e.g. event 3 gets 3000 ms.
        return new GroupEvent(eventId, type, 2, 100, Arrays.asList(toUid), eventId * 1000, 0,
                ByteString.copyFromUtf8(description), ByteString.EMPTY);
    }

    @Subscribe
    public void onEvent(Object event) {
        // The method takes Object, so it receives every posted event; only OfflineMessageEvent is
        // printed.
        if (!(event instanceof OfflineMessageEvent)) {
            return;
        }
        for (InternalMessage message : ((OfflineMessageEvent) event).getOfflineMessageList()) {
            System.out.print(message.getContent().getEventNotificationType() + ":");
            for (UserInfo user : message.getContent().getUserInfos()) {
                System.out.print(" " + user.getUserName());
            }
            System.out.println();
        }
    }
}
