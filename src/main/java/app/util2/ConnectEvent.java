package app.util2;

import config.AppConstants;

/**
 * Asks the main screen to open the code scanner for the given capture mode.
 */
public class ConnectEvent {

    public AppConstants.CaptureMode captureMode;

    public ConnectEvent(AppConstants.CaptureMode captureMode) {
        this.captureMode = captureMode;
    }
}
