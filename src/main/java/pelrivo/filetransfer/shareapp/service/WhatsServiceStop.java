/*
 * Treats two actions alike: the named stop broadcast and ACTION_POWER_DISCONNECTED both post a
 * DisconnectEvent through EventHelper. Unplugging the power cable therefore counts as a lost link
 * too, and any other action is dropped.
 */
package pelrivo.filetransfer.shareapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util2.DisconnectEvent;
import app.util2.EventHelper;

/**
 * "pelrivo.filetransfer.shareapp.stop" from the PC, or the cable pulled (power disconnected): the
 * connect screen is told the PC link is gone.
 */
public class WhatsServiceStop extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("pelrivo.filetransfer.shareapp.stop".equals(intent.getAction())
                || Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            EventHelper.post(new DisconnectEvent());
        }
    }
}
