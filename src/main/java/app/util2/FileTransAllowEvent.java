package app.util2;

/**
 * The peer accepted this phone's connect request while the transfer screen was in front.
 */
public class FileTransAllowEvent {
}
