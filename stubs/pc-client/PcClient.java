/*
 * Stub: the PC-side client of the FoneGo bridge. The real PC program is outside this project; this one stands in
 * for it. It connects to the phone's app.bridge.ServerHost, sends the requests given on the command line and
 * prints the replies (framing: see the top of app/bridge/ServerHost.java). Run it without a build:
 *
 *   java stubs/pc-client/PcClient.java HOST PORT COMMAND...
 *
 * COMMAND is a request URI (file://lsdir?path=/sdcard, contact://..., video://..., permission://...), printed as
 * "RID REPLY", or one of
 *   get PHONE_PATH LOCAL_FILE      download a file (file://open, file://read until the end, file://close)
 *   photo CONTACT_ID LOCAL_FILE    download a contact's photo the same way (file://contact_photo)
 *   put LOCAL_FILE PHONE_PATH      upload a file (push://file); prints the phone's path and result
 *   mms PART_URI LOCAL_FILE        fetch an MMS part (mms://part)
 * Characters that a URI cannot carry (space, #, +, <, >, ", non-ASCII...) are percent-encoded by the client, and in
 * each parameter value also &, %, = and ?, as the bridge's getQueryParameter decodes it. A parameter begins after
 * the ? or at an & that is followed by NAME=, so "detail=<note note="met at #conf &amp; co, 100%"/>" is one value.
 */

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

public class PcClient {
    static String host;
    static int port;
    static int rid;
    static Socket socket;
    static DataInputStream in;
    static OutputStream out;

    public static void main(String[] args) throws Exception {
        host = args[0];
        port = Integer.parseInt(args[1]);
        for (int i = 2; i < args.length; i++) {
            switch (args[i]) {
                case "get": download("file://open?path=" + args[++i], args[++i]); break;
                case "photo": download("file://contact_photo?contact_id=" + args[++i], args[++i]); break;
                case "put": upload(args[++i], args[++i]); break;
                case "mms": mms(args[++i], args[++i]); break;
                default: System.out.println(Integer.toHexString(rid + 1) + " " + request(args[i]));
            }
        }
        if (socket != null) {
            socket.close();
        }
    }

    static String request(String uri) throws IOException {
        if (socket == null) {
            socket = new Socket(host, port);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }
        String id = Integer.toHexString(++rid);
        out.write((id + " " + encode(uri) + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        String head = readLine(in);
        int length = Integer.parseInt(head.substring(head.indexOf(' ') + 1));
        if (length < 0) {
            return null;
        }
        byte[] body = new byte[length];
        in.readFully(body);
        return new String(body, StandardCharsets.UTF_8);
    }

    static void download(String uri, String local) throws IOException {
        String opened = request(uri);
        System.out.println(Integer.toHexString(rid) + " " + opened);
        if (!opened.contains("size")) {
            return;
        }
        String fp = Integer.toHexString(rid);
        try (OutputStream file = new FileOutputStream(local)) {
            String chunk;
            // "raw:%08x#" and the base64 of each 1024-byte slice (1368 characters each); "raw:" at the end
            while ((chunk = request("file://read?fp=" + fp + "&size=65536")).length() > 4) {
                String text = chunk.substring(chunk.indexOf('#') + 1);
                for (int i = 0; i < text.length(); i += 1368) {
                    file.write(Base64.getDecoder().decode(text.substring(i, Math.min(text.length(), i + 1368))));
                }
            }
        }
        request("file://close?fp=" + fp);
        System.out.println("saved " + Files.size(Paths.get(local)) + " bytes to " + local);
    }

    static void upload(String local, String remote) throws IOException {
        byte[] data = Files.readAllBytes(Paths.get(local));
        try (Socket push = new Socket(host, port)) {
            InputStream pushIn = push.getInputStream();
            OutputStream pushOut = push.getOutputStream();
            pushOut.write(("0 " + encode("push://file?path=" + remote) + "\n").getBytes(StandardCharsets.UTF_8));
            pushOut.flush();
            byte[] buf = new byte[4096];
            int n = pushIn.read(buf);
            String answer = n < 0 ? "" : new String(buf, 0, n, StandardCharsets.UTF_8);
            System.out.println(answer);
            if (answer.startsWith("path:")) {
                ByteArrayOutputStream chunks = new ByteArrayOutputStream();
                chunks.write(String.format("%-12d", data.length).getBytes(StandardCharsets.UTF_8));
                chunks.write(data);
                chunks.write(String.format("%-12d", 0).getBytes(StandardCharsets.UTF_8));
                pushOut.write(chunks.toByteArray());
                pushOut.flush();
                System.out.println(new String(pushIn.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }

    static void mms(String part, String local) throws IOException {
        try (Socket mms = new Socket(host, port); OutputStream file = new FileOutputStream(local)) {
            DataInputStream mmsIn = new DataInputStream(mms.getInputStream());
            mms.getOutputStream().write(("0 " + encode("mms://part?uri=" + part) + "\n").getBytes(StandardCharsets.UTF_8));
            int length;
            // "LEN\n" and LEN bytes, repeated; "0\n" ends the part
            while ((length = Integer.parseInt(readLine(mmsIn))) > 0) {
                byte[] bytes = new byte[length];
                mmsIn.readFully(bytes);
                file.write(bytes);
            }
        }
        System.out.println("saved " + Files.size(Paths.get(local)) + " bytes to " + local);
    }

    static String readLine(InputStream stream) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = stream.read()) != '\n'; line.write(b)) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    static String encode(String uri) {
        int query = uri.indexOf('?');
        if (query < 0) {
            return escape(uri);
        }
        StringBuilder sb = new StringBuilder(escape(uri.substring(0, query))).append('?');
        String separator = "";
        for (String parameter : uri.substring(query + 1).split("&(?=[A-Za-z_]\\w*=)", -1)) {
            int equals = parameter.indexOf('=');
            sb.append(separator);
            if (equals >= 0) {
                sb.append(escape(parameter.substring(0, equals))).append('=');
            }
            sb.append(escape(parameter.substring(equals + 1)));
            separator = "&";
        }
        return sb.toString();
    }

    static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (c < 128 && (Character.isLetterOrDigit(c) || "-._~:/,*!$'()@;".indexOf(c) >= 0)) {
                sb.append(c);
            } else {
                sb.append(String.format("%%%02X", b & 0xff));
            }
        }
        return sb.toString();
    }
}
