package app.util2;

/**
 * Posted when a connected peer closed the connection.
 */
public class ConnectStateEvent {
}
