/*
 * Optionally stops FoneService, fills in a default port, then starts it the way the API level
 * requires.
 */
package com.mobie.lib_socket.tcp.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import welnofen.filetransfer.syncdata.fonego.FoneService;

/**
 * Starts the PC-facing sync link: the FoneGo service on port 45678 (unless a port is already
 * set), which the PC client connects to after a PIN or QR pairing. With restart the running
 * service is stopped first, so it binds again.
 */
public class WhatsSyncService {
    public static final int DEFAULT_PORT = 45678;

    public static void start(Context context, boolean restart) {
        Intent intent = new Intent(context, FoneService.class);
        if (restart) {
            // Stopping first makes the service run its start-up again instead of just receiving
            // another start command.
            context.stopService(intent);
        }
        // A port set earlier, for example 50000, is kept; only 0 falls back to 45678.
        if (FoneService.port == 0) {
            FoneService.port = DEFAULT_PORT;
        }
        // From API 26, background apps may not start plain services, so the foreground variant is
        // used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
