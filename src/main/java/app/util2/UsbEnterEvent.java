package app.util2;

/**
 * Posted when a USB connection from a PC is entered.
 */
public class UsbEnterEvent {
}
