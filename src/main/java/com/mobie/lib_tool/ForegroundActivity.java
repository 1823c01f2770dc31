/*
 * Calling finish() right after super.onCreate, with no layout set, means the activity shows
 * nothing of its own and leaves no entry in the back stack.
 */
package com.mobie.lib_tool;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of the connect-request notification: opening it brings the app's task to the front, and
 * finishing at once leaves the screen that was on top, where the request dialog then shows.
 */
public class ForegroundActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
