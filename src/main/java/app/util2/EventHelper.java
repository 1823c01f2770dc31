package app.util2;

/**
 * Static access to the default EventBus.
 */
public class EventHelper {

    public static void post(Object event) {
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    public static void postSticky(Object event) {
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(event);
    }

    public static void removeSticky(Object event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);
    }
}
