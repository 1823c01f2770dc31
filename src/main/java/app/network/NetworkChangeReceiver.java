package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import network.NetworkChecker;

/**
 * CONNECTIVITY_ACTION receiver: reports a connected network as ready and anything else as an error.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    public final ActivityCallbacks callbacks;

    public NetworkChangeReceiver(ActivityCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (new NetworkChecker(context).isNetworkAvailable()) {
            callbacks.onNetworkReady();
        } else {
            callbacks.onNetworkError();
        }
    }
}
