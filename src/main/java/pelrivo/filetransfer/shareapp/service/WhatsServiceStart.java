/*
 * Checks the action itself on each broadcast and, on a match, posts a UsbEnterEvent through
 * EventHelper to whoever subscribes to it. Any other action is ignored.
 */
package pelrivo.filetransfer.shareapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util2.EventHelper;
import app.util2.UsbEnterEvent;

/**
 * "pelrivo.filetransfer.shareapp.start", sent by the PC (adb broadcast) when it enters over USB:
 * the main screen then opens the USB connect screen.
 */
public class WhatsServiceStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("pelrivo.filetransfer.shareapp.start".equals(intent.getAction())) {
            EventHelper.post(new UsbEnterEvent());
        }
    }
}
