package common;

/**
 * Posted when files were picked from the Local tab's chooser; the picks are in SelectionManager.
 */
public class FileSelectedEvent {
}
