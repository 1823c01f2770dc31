/*
 * Turns key-down events into key-code names in shared static DeviceConfig state, and only while
 * the scanFinished flag is raised. The service keeps no state of its own, and accessibility events
 * and interrupts are ignored.
 */
package pelrivo.filetransfer.shareapp.service;

import android.accessibilityservice.AccessibilityService;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import config.DeviceConfig;

/**
 * The "identify a key" accessibility service (xml/key_identify). While the main screen waits for a
 * key (DeviceConfig.scanFinished, set by its identify entry before it goes to the background), the
 * name of each key pressed is written to DeviceConfig.scanResult, which the main screen shows and
 * copies when it is back in front. The key is passed on.
 */
public class KeyIdentifyService extends AccessibilityService {

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN counts, so a press is recorded once and not again on release. A later
        // press overwrites the earlier name.
        if (DeviceConfig.scanFinished && event.getAction() == KeyEvent.ACTION_DOWN) {
            DeviceConfig.scanResult = KeyEvent.keyCodeToString(event.getKeyCode());
        }
        // Returning false leaves the event unconsumed, so the focused app still receives the key.
        return false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
