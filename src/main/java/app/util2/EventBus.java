package app.util2;

/**
 * Static post to the default EventBus (same bus as EventHelper).
 */
public class EventBus {

    public static void post(Object event) {
        EventHelper.post(event);
    }
}
