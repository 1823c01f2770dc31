/*
 * Two pieces of shared network state: a base URL read once at class load from a system property,
 * falling back to a default, and one HTTP client created lazily on first request.
 */
package api;

import okhttp3.OkHttpClient;

/**
 * Gives out the one OkHttpClient the app shares, and holds the address of the account API
 * server that every account request posts to.
 */
public class ApiClientFactory {
    /**
     * Base URL of the account API server. The server reads the form field "act", so all account
     * requests use this one address. The system property "api.url" points the app at another server.
     */
    public static String baseUrl = System.getProperty("api.url", "https://api.fileshare.example/app/v1/");

    private static OkHttpClient client;

    /**
     * Built on first use and then shared, so all requests use one connection pool. Never null.
     */
    public static synchronized OkHttpClient getClient() {
        // The check and the assignment run under the class lock because getClient is synchronized,
        // so two threads calling it first at once still create only one client.
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
