/*
 * Keeps one shared manager that owns the CommandServer and its listener, plus a one-second tick
 * timer. If no server has started by the 30th tick, the timer posts
 * TimeoutRunnables.commandServerTimeout to the main thread. CommandServer.onStart sets stopped to
 * end the timer, and a server error clears server, lowers the port and calls start again.
 */
package app.net.socket;

import android.os.Handler;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;

import tasks.TimeoutRunnables;

import config.DeviceInfo;

import org.java_websocket.server.WebSocketServer;

public class SocketManager {

    public static SocketManager instance = null;

    public WebSocketServer server = null;
    /**
     * Read by CommandServer on every event and cast there to ConnectRequestCallback.
     */
    public ServiceListener listener = null;
    public static Timer tickTimer = null;
    public static int tickCount = 0;
    public static boolean stopped = false;

    public interface ServiceListener {
        
    }

    public static SocketManager getInstance() {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
            
            // fires the timeout task if the server has not started after 30 ticks
            tickTimer = new Timer();
            // First tick comes after one second and then every second, so tick 30 falls about 30
            // seconds after the manager is created.
            tickTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    int counter = ++tickCount;
                    if(stopped){
                        tickTimer.cancel();
                        return;
                    }
                    if(counter == 30){
                        new Handler(Looper.getMainLooper()).postDelayed(
                        TimeoutRunnables.commandServerTimeout, 0L);
                        tickTimer.cancel();
                    }
                 }
            }, 1000L, 1000L);
        }
        return instance;
    }

    public void start(ServiceListener listener) {
        // Stored before the server exists, so its first events already see it.
        this.listener = listener;
        try {
            if (server == null) {
                // The port is read on every call, so the decrement made in CommandServer.onError
                // takes effect on the retry.
                server = new CommandServer(this, new InetSocketAddress(DeviceInfo.port));
                // in seconds: a peer that stops answering pings is closed after about 4.5 s
                server.setConnectionLostTimeout(3);
                server.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
