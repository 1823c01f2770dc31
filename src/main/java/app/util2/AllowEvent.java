package app.util2;

/**
 * Posted when the peer accepted this device's connect request.
 */
public class AllowEvent {
}
