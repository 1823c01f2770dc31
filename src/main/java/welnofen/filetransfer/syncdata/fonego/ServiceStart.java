/*
 * Starts FoneService when it receives the start action with a non-zero "port" extra, and stores
 * that port where FoneService.onCreate reads it.
 */
package welnofen.filetransfer.syncdata.fonego;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ServiceStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("welnofen.filetransfer.syncdata.fonego.start")) {
            FoneService.port = intent.getIntExtra("port", 0);
            // A missing extra defaults to 0, so no service is started, but the static port has
            // still been overwritten with 0.
            if (FoneService.port != 0) {
                final Intent startService = new Intent(context, FoneService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(startService);
                } else {
                    context.startService(startService);
                }
            }
        }
    }
}
