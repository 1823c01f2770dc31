package app.util2;

/**
 * Posted when the network dropped while a connect screen is on top.
 */
public class DisconnectEvent {
}
