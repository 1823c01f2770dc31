package app.util2;

/**
 * Asks the main screen to show its home page.
 */
public class HomeConnectEvent {
}
