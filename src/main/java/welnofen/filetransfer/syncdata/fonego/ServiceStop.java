/*
 * Stops FoneService on the stop action or when power is disconnected, then resets the static port
 * to 0 so an old port is not reused.
 */
package welnofen.filetransfer.syncdata.fonego;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceStop extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("welnofen.filetransfer.syncdata.fonego.stop") || intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            Intent stopService = new Intent(context, FoneService.class);
            context.stopService(stopService);
            FoneService.port = 0;
        }
    }
}
