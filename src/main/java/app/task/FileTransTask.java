package app.task;

import java.net.ServerSocket;
import java.net.Socket;

import app.registry.CallbackRegistry;
import app.transfer.TransferSocketHandler;

/**
 * The TCP transfer server: accepts the connections peers open to this phone's transfer port and
 * runs a TransferSocketHandler for each, until stopped is set and the server socket is closed.
 */
public class FileTransTask implements Runnable {
    public final int port;
    public volatile boolean stopped;
    public ServerSocket serverSocket;

    public FileTransTask(int port) {
        this.port = port;
    }

    @Override
    public void run() {
        try {
            ServerSocket server = new ServerSocket(port);
            serverSocket = server;
            while (!stopped && !server.isClosed()) {
                Socket socket = server.accept();
                TransferSocketHandler handler = new TransferSocketHandler(socket);
                CallbackRegistry.socketHandlers.add(handler);
                new Thread(handler).start();
            }
        } catch (Exception e) {
            // Closing the server socket ends accept() with an exception; that is the normal stop.
            if (!stopped) {
                e.printStackTrace();
            }
        }
    }
}
