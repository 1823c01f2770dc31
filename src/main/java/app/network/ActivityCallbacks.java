package app.network;

/**
 * A screen told by NetworkChangeReceiver whether the network came up or went away.
 */
public interface ActivityCallbacks {
    void onNetworkReady();

    void onNetworkError();
}
