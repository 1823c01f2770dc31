package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import network.NetworkChecker;

/**
 * CONNECTIVITY_ACTION receiver: reports a connected network as ready and anything else as an error.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    public final NetworkStateListener listener;

    public NetworkChangeReceiver(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (new NetworkChecker(context).isNetworkAvailable()) {
            listener.onNetworkReady();
        } else {
            listener.onNetworkError();
        }
    }
}
