/*
 * Stores the application context in AppConstants.appContext when the application is created.
 */
package appbase;

import android.app.Application;

import config.AppConstants;

/**
 * Application base: publishes the application context.
 */
public class BaseApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConstants.appContext = getApplicationContext();
    }
}
