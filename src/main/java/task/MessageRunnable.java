/*
 * Carries a message and the callback whose activity hosts it, so the message can be posted to the
 * UI thread and shown there with ToastUtil.
 */
package task;

import app.callback.ConnectCameraPermissionCallback;
import app.util2.ToastUtil;

/**
 * Shows a message of the camera permission request on the UI thread.
 */
public class MessageRunnable implements Runnable {
    public final ConnectCameraPermissionCallback callback;
    public final String message;

    public MessageRunnable(ConnectCameraPermissionCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        // callback.activity is read when the runnable runs, not when it is built.
        ToastUtil.show(callback.activity, message);
    }
}
