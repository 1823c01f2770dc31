package app.util2;

/**
 * Posted when the transfer history changed, so the home page reloads it.
 */
public class HistoryRefreshEvent {
}
