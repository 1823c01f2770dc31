package app.transfer;

import android.os.Bundle;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

import app.analytics.Analytics;

/**
 * The connecting side of a transfer: opens a socket to the peer's transfer port, sends the 42-byte
 * header handed to sendBytes and then runs the same stream loop as TransferSocketHandler. Sending
 * 'R' asks the peer for a file, which this side then receives as a handler does after 'S'; sending
 * 'S' announces a file, which this side then streams as a handler does after 'R'.
 */
public class TransferClient extends TransferSocketHandler {

    public final String ip;
    public final int port;
    /**
     * The header, kept until the socket is open; sendBytes may come before the thread connects.
     */
    private byte[] header;

    public TransferClient(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public void run() {
        try {
            Socket connection = new Socket(ip, port);
            synchronized (this) {
                this.socket = connection;
                this.outputStream = connection.getOutputStream();
                this.inputStream = connection.getInputStream();
                while (header == null && !closed) {
                    wait();
                }
                if (closed) {
                    connection.close();
                    return;
                }
                this.outputStream.write(header);
            }
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            bundle.putString("APP_EXCEPTION", "connectSocket:" + e);
            Analytics.getInstance().logEvent("TRANS_CLIENT_SOCKET_ERROR", bundle);
            releaseStreams();
            return;
        }
        super.run();
        // The sending side gets no end-of-file from the peer; the socket is done once the loop ends.
        releaseStreams();
    }

    /**
     * The first call gives the header; later calls write to the open socket.
     */
    @Override
    public synchronized void sendBytes(byte[] data) {
        if (header == null) {
            header = data;
            notifyAll();
        } else {
            super.sendBytes(data);
        }
    }

    /**
     * What the peer asks of this side is the opposite of the header sent: 'R' sent means the peer sends.
     */
    @Override
    protected boolean readHead(byte[] head) {
        System.arraycopy(header, 0, head, 0, 42);
        head[0] = (byte) (header[0] == 'R' ? 'S' : 'R');
        return true;
    }

    /**
     * The peer answers the header with an 8-byte long (0, or the size of the file it sends).
     */
    @Override
    protected void reply(long value) throws IOException {
        new DataInputStream(this.inputStream).readFully(new byte[8]);
    }

    public void onDisconnect() {
        synchronized (this) {
            closed = true;
            notifyAll();
        }
        releaseStreams();
    }
}
