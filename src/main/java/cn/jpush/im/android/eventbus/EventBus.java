/*
 * Process-wide bus. One static instance is created with the class and getDefault always returns
 * it, so every register and post shares that instance.
 */
package cn.jpush.im.android.eventbus;

// The client's own bus over greenrobot's; subscribers use org.greenrobot.eventbus.Subscribe.
public class EventBus extends org.greenrobot.eventbus.EventBus {
    private static final EventBus defaultInstance = new EventBus();

    public static EventBus getDefault() {
        return defaultInstance;
    }
}
