package app.util2;

/**
 * Posted when the peer rejected this device's connect request.
 */
public class RefuseEvent {
}
