/*
 * run holds the listening socket and starts a serve thread for each accepted PC connection. serve
 * reads request lines, sends each URI through handle to the handler for its scheme, and writes the
 * framed reply. stop is the only way to end everything. It sets the shared stopped flag and closes
 * the listening socket, every client socket and the files left open by the file handler. This
 * unblocks the threads waiting in accept or read. The clients set shows whether any PC is still
 * connected, which drives the connection notification.
 */
package app.bridge;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.util2.EventHelper;
import app.util2.NamedId;

/**
 * The phone side of the FoneGo bridge: FoneService runs it on a thread; it accepts PC connections on the port
 * and answers each request with the handlers of this package (one thread per connection).
 *
 * Framing (a connection carries any number of requests, answered in order):
 *   request: "RID URI\n"   RID is a hex number chosen by the PC (file://open and file://contact_photo use it as the
 *                          file handle that read and close name as fp); URI is routed by its scheme:
 *                          file://, video://, contact://, permission://
 *   reply:   "RID N\n" and then N bytes of UTF-8 text; N is -1 when the handler answers null.
 * Two requests hand the socket's streams to the handler, which then speaks its own framing, and end the connection:
 *   push://file?path=P   FileRequestHandler.receiveFile: "path:FINAL", 12-byte length headers from the PC, result word
 *   mms://part?uri=U     FileRequestHandler.copyMmsPart: "LEN\n" and bytes, ..., "0\n"
 */
public class ServerHost implements Runnable {
    public final int port;
    public final PermissionBridge permissionBridge;
    /**
     * A concurrent set, because each connection thread adds and removes its own socket while stop
     * may be iterating over them.
     */
    public final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    /**
     * Published by run once bound, so stop can close it from another thread; it is null before
     * that, which close accepts.
     */
    public volatile ServerSocket serverSocket;
    public volatile boolean stopped;

    public ServerHost(int port, Context context) {
        this.port = port;
        this.permissionBridge = new PermissionBridge(context);
    }

    @Override
    public void run() {
        // When stop closes the socket, accept throws, and run ends through the catch;
        // try-with-resources closes it on every exit.
        try (ServerSocket server = new ServerSocket(port)) {
            serverSocket = server;
            Log.v("FoneGo", "Listening on port " + port);
            while (!stopped) {
                final Socket socket = server.accept();
                // Each connection gets its own thread, so a slow request on one PC connection
                // never holds up accept.
                new Thread(() -> serve(socket)).start();
            }
        } catch (IOException e) {
            Log.v("FoneGo", "Server ends: " + e);
        }
    }

    public void serve(Socket socket) {
        clients.add(socket);
        NotificationHelper.showConnectionNotification(true);
        // the PC has arrived: the connect screen shows its success panel
        EventHelper.post(new NamedId(1, socket.getInetAddress().getHostAddress()));
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            String line;
            while (!stopped && (line = readLine(in)) != null) {
                int space = line.indexOf(' ');
                String rid = line.substring(0, Math.max(space, 0));
                Uri uri = Uri.parse(line.substring(space + 1));
                if ("push".equals(uri.getScheme())) {
                    FileRequestHandler.receiveFile(uri.getQueryParameter("path"), in, out);
                    // The handler now owns both streams and its own framing, so the loop stops and
                    // the connection is closed afterwards.
                    break;
                } else if ("mms".equals(uri.getScheme())) {
                    FileRequestHandler.copyMmsPart(uri.getQueryParameter("uri"), out);
                    break;
                }
                String reply = handle(uri, rid);
                // N counts UTF-8 bytes, not characters. The reply "ok" to rid 1f writes "1f
                // 2\nok", and a null reply writes "1f -1\n" with no body.
                byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
                out.write((rid + " " + (reply == null ? -1 : body.length) + "\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
                out.flush();
            }
        } catch (IOException e) {
            Log.v("FoneGo", "PC connection ends: " + e);
        } finally {
            close(socket);
            clients.remove(socket);
            // The disconnected notification appears only when the last PC has gone and the server
            // was not stopped on purpose.
            if (clients.isEmpty() && !stopped) {
                NotificationHelper.showConnectionNotification(false);
            }
        }
    }

    public String handle(Uri uri, String rid) {
        try {
            // String.valueOf turns a missing scheme into "null", which matches no case. A blank
            // request line therefore gets "raw:unknown request".
            switch (String.valueOf(uri.getScheme())) {
                case "file":
                    return FileRequestHandler.handleRequest(uri, rid);
                case "video":
                    return VideoRequests.handleVideoUri(uri);
                case "contact":
                    return ContactXmlImporter.handleQuery(uri);
                case "permission":
                    return permissionBridge.handleUri(uri);
            }
            return "raw:unknown request";
        } catch (RuntimeException e) {
            Log.e("FoneGo", "Bad request " + uri + ": " + e);
            return "raw:error";
        }
    }

    /** Reads one request line byte by byte, so that the bytes after it stay in the stream for receiveFile. */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                // At end of stream, a partial line is returned without trimming, and an empty one
                // gives null, which ends serve's loop.
                return line.size() > 0 ? line.toString("UTF-8") : null;
            }
            line.write(b);
        }
        // trim removes the '\r' of a CRLF ending, as well as any spaces around the line.
        return line.toString("UTF-8").trim();
    }

    public void stop() {
        // stopped is set before the sockets close, so the serve threads that end because of it
        // skip the disconnected notification.
        stopped = true;
        close(serverSocket);
        for (Socket socket : clients) {
            close(socket);
        }
        for (FileInputStream stream : FileRequestHandler.openStreams.values()) {
            close(stream);
        }
        FileRequestHandler.openStreams.clear();
    }

    public static void close(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            Log.v("FoneGo", "close: " + e);
        }
    }
}
