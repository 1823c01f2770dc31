/*
 * Stub: the PC program (outside this project) in its Wi-Fi mode, on loopback only. It attaches to the phone's
 * command WebSocket by a token (CONN wifi), gives PUSH and PULL orders there and moves the bytes on the phone's
 * TCP transfer port ('S' header: it sends a file; 'R' header: it fetches one; 8-byte little-endian answers).
 * Run it without a build (plain JDK 17), from a second shell:
 *
 *   java stubs/pc/PcPeer.java [--app 23460] [--xfer 23461] [--token T] [--api URL] COMMAND...
 *
 * The token is the one the phone was given (the t=... of the PC's QR code, or the PC's device id for Nearby). With
 * --api (the API server stand-in, as http://127.0.0.1:23470) the PC first asks it what the phone sent for
 * "pc_connect" under that token (GET URL/pc_connect?token=T, for 30 s at most) and connects to the ip kept there;
 * otherwise to 127.0.0.1. Commands, run in order:
 *   attach                         CONN wifi with the token; prints accept or reject
 *   pin CODE                       PIN mode: waits for the phone's LAN announcement with this code (UDP 23456 on
 *                                  loopback) and connects to the FoneGo bridge port that it gives
 *   push LOCAL_FILE PHONE_PATH     PUSH order, then the bytes ('S'); the phone saves them under a free name
 *   pull PHONE_PATH LOCAL_FILE     PULL order, then fetches the bytes ('R')
 *   close                          CONN close
 *   wait SECONDS
 */
package stubs;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PcPeer implements WebSocket.Listener {
    public int appPort = 23460, appXfer = 23461;
    public String token = "", host = "127.0.0.1", api;
    /** Text messages from the phone, in order. */
    public final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private WebSocket socket;
    private final StringBuilder text = new StringBuilder();

    public static void main(String[] args) throws Exception {
        PcPeer pc = new PcPeer();
        int i = 0;
        for (; i < args.length && args[i].startsWith("--"); i += 2) {
            switch (args[i]) {
                case "--app": pc.appPort = Integer.parseInt(args[i + 1]); break;
                case "--xfer": pc.appXfer = Integer.parseInt(args[i + 1]); break;
                case "--token": pc.token = args[i + 1]; break;
                case "--api": pc.api = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (pc.api != null) {
            pc.host = pc.phoneAddress();
        }
        pc.connect();
        for (; i < args.length; i++) {
            switch (args[i]) {
                case "attach": System.out.println(pc.attach()); break;
                case "pin": pc.pin(args[++i]).close(); break;
                case "push": pc.push(new File(args[++i]), args[++i]); break;
                case "pull": pc.pull(args[++i], new File(args[++i])); break;
                case "close": pc.close(); break;
                case "wait": Thread.sleep(1000 * Long.parseLong(args[++i])); break;
                default: throw new IllegalArgumentException("unknown command " + args[i]);
            }
        }
        pc.socket.abort();
        System.exit(0);
    }

    /** The phone's ip that the API server stand-in kept for this token (act pc_connect); asks until it is there. */
    public String phoneAddress() throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(api.replaceAll("/+$", "") + "/pc_connect?token=" + token)).build();
        for (int tries = 1; ; tries++) {
            HttpResponse<String> kept = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
            if (kept.statusCode() == 200 || tries == 30) {
                System.out.println("API: " + kept.statusCode() + " " + kept.body());
                return field(kept.body(), "ip");
            }
            Thread.sleep(1000);
        }
    }

    public void connect() {
        socket = HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://" + host + ":" + appPort + "/"), this).join();
        System.out.println("connected to ws://" + host + ":" + appPort);
    }

    /** CONN wifi with the token; returns the phone's answer (its subcmd: accept or reject), or "none". */
    public String attach() throws InterruptedException {
        send("{\"cmd\":\"CONN\",\"request\":{\"subcmd\":\"wifi\",\"token\":\"" + token + "\"}}");
        String reply = replies.poll(10, TimeUnit.SECONDS);
        if (reply == null) {
            return "none";
        }
        Matcher m = Pattern.compile("subcmd\\\\?\"\\s*:\\s*\\\\?\"(\\w+)").matcher(reply);
        return m.find() ? m.group(1) : reply;
    }

    /** PIN mode: the phone's announcement with this code (30 s at most), then a connection to its bridge port. */
    public Socket pin(String code) throws Exception {
        try (DatagramSocket udp = new DatagramSocket(null)) {
            udp.setReuseAddress(true);
            udp.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 23456));
            udp.setSoTimeout(30000);
            while (true) {
                DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
                udp.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                System.out.println("< UDP " + text);
                for (int tries = 1; field(text, "ssid").equals(code); tries++) {
                    try {
                        Socket bridge = new Socket(field(text, "ip"), Integer.parseInt(field(text, "port")));
                        System.out.println("connected to the phone's bridge at " + bridge.getRemoteSocketAddress());
                        return bridge;
                    } catch (IOException e) {
                        if (tries == 50) {
                            throw e;
                        }
                        Thread.sleep(100); // the phone's bridge may still be starting
                    }
                }
            }
        }
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    public void close() {
        send("{\"cmd\":\"CONN\",\"request\":{\"subcmd\":\"close\"}}");
    }

    /** Sends a local file to the phone: PUSH {id, path}, then 'S' with the length, the answer, the bytes. */
    public void push(File local, String phonePath) throws Exception {
        String key = md5(phonePath);
        send("{\"cmd\":\"PUSH\",\"request\":{\"id\":\"" + key + "\",\"path\":" + quote(phonePath) + "}}");
        try (Socket tcp = new Socket(host, appXfer)) {
            OutputStream out = tcp.getOutputStream();
            out.write(header('S', local.length(), key));
            long answer = Long.reverseBytes(new DataInputStream(tcp.getInputStream()).readLong());
            System.out.println("< TCP answer " + answer);
            Files.copy(local.toPath(), out);
            out.flush();
            tcp.shutdownOutput();
            tcp.getInputStream().read();
            System.out.println("pushed " + local.length() + " bytes to " + phonePath);
        }
    }

    /** Fetches a file of the phone: PULL {id, path}, then 'R' with the key, the 8-byte size, the bytes. */
    public long pull(String phonePath, File local) throws Exception {
        String key = md5(phonePath);
        send("{\"cmd\":\"PULL\",\"request\":{\"id\":\"" + key + "\",\"path\":" + quote(phonePath) + "}}");
        try (Socket tcp = new Socket(host, appXfer)) {
            tcp.getOutputStream().write(header('R', 0, key));
            DataInputStream in = new DataInputStream(tcp.getInputStream());
            long size = Long.reverseBytes(in.readLong());
            byte[] data = new byte[(int) size];
            in.readFully(data);
            Files.write(local.toPath(), data);
            System.out.println("pulled " + size + " bytes of " + phonePath + " to " + local);
            return size;
        }
    }

    private void send(String message) {
        synchronized (this) {
            socket.sendText(message, true).join();
        }
        System.out.println("> " + message);
    }

    static byte[] header(char kind, long value, String key) {
        ByteBuffer head = ByteBuffer.allocate(42);
        head.put((byte) kind).put((byte) 0).putLong(Long.reverseBytes(value)).put(key.getBytes(StandardCharsets.US_ASCII));
        return head.array();
    }

    /** The order's id: md5 hex (lower case) of the phone path. */
    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
        text.append(data);
        if (last) {
            System.out.println("< " + text);
            replies.add(text.toString());
            text.setLength(0);
        }
        ws.request(1);
        return null;
    }

    @Override
    public CompletionStage<?> onClose(WebSocket ws, int code, String reason) {
        System.out.println("phone closed the socket");
        return null;
    }
}
