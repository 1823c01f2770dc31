package app.network;

/**
 * A screen told by NetworkChangeReceiver whether the network came up or went away.
 */
public interface NetworkStateListener {
    void onNetworkReady();

    void onNetworkError();
}
