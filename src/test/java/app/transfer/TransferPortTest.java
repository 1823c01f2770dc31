/*
 * Exercises the app's TCP transfer port against the PeerPhone stub, using the session set-up of
 * PeerSession. A session starts either from scanned(), where the app scans the peer, or from
 * connected(), where the user allows the peer. Tests then wait on the peer's log lines through
 * seen and until, and check events and saved files. The helpers fetch and push open raw sockets to
 * DeviceInfo.portXfer and speak the 42-byte header themselves, which lets a test stall, split or
 * cut a transfer.
 */
package app.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pelrivo.filetransfer.shareapp.AppHost.until;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import app.callback.HeartbeatTimerTask;
import app.util2.ReceiveMessageEvent;
import app.util2.SendMessageEvent;
import config.AppConstants;
import config.DeviceInfo;
import pelrivo.filetransfer.shareapp.PeerSession;
import pelrivo.filetransfer.shareapp.activity.FileTransActivity;
import stubs.PeerPhone;

/**
 * Job 8: the TCP transfer port between the app and a protocol-3 peer phone (stubs/peer-phone), both ways, and its
 * faults. Runs in the sandbox of PeerPhoneTest, whose app holds the transfer port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TransferPortTest extends PeerSession {
    /** A transfer event of this kind and state was posted. */
    boolean posted(Class<?> kind, int state) {
        // The && short-circuits, so only events of the asked kind reach the cast; since kind is
        // one of the two event classes, a RefuseEvent in the list is never cast.
        return events.stream().anyMatch(e -> kind.isInstance(e)
                && (e instanceof SendMessageEvent ? ((SendMessageEvent) e).state : ((ReceiveMessageEvent) e).state) == state);
    }

    /** A file of the peer's, of random bytes. */
    File peerFile(String path, int size) throws Exception {
        File file = new File(peer.dir, path);
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        // The size seeds the generator, so the bytes are repeatable, and files of different sizes
        // hold different bytes.
        new Random(size).nextBytes(data);
        Files.write(file.toPath(), data);
        return file;
    }

    static void assertSaved(File sent, String name) throws Exception {
        // .png goes to the image folder and .mp4 to the video folder; every other name (.bin,
        // .pdf, .7z) is expected in the other folder, with the same bytes as the peer's file.
        String dir = name.endsWith(".png") ? AppConstants.imageSaveDir : name.endsWith(".mp4") ? AppConstants.videoSaveDir : AppConstants.otherSaveDir;
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(dir, name).toPath()));
    }

    /** A peer asks the app's transfer port for a file ('R') with this key, the header in two writes; the answer. */
    static InputStream fetch(String key, int split) throws Exception {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), DeviceInfo.portXfer);
        // Without a timeout, a read on a socket that the app neither answers nor closes would hang
        // the test.
        socket.setSoTimeout(5000);
        // The first split bytes go out, then after 200 ms the other 42 - split, so the app gets
        // the header in two reads; with split 42 the second write is empty.
        socket.getOutputStream().write(PeerPhone.header('R', 0, key), 0, split);
        Thread.sleep(200);
        socket.getOutputStream().write(PeerPhone.header('R', 0, key), split, 42 - split);
        return socket.getInputStream();
    }

    /** The peer's 'S' on the app's transfer port: the header, the app's answer, then the first bytes of the file. */
    static Socket push(File file, int length) throws Exception {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), DeviceInfo.portXfer);
        socket.getOutputStream().write(PeerPhone.header('S', file.length(), PeerPhone.key(file.getAbsolutePath(), file.length())));
        // readNBytes blocks until the app's full 8-byte answer has come, and only then are the
        // file bytes written.
        socket.getInputStream().readNBytes(8);
        // A length below the file's size leaves the send unfinished on this connection.
        socket.getOutputStream().write(Files.readAllBytes(file.toPath()), 0, length);
        return socket;
    }

    /** The app scans the peer's code; the peer then sends ('S') and fetches ('R') on the app's transfer port. */
    ActivityController<FileTransActivity> scanned() throws Exception {
        peer.start();
        // The main screen gets a successful result for request code 1 that carries the peer's
        // code, as a scanner screen would return it.
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("code", peer.code()));
        ActivityController<FileTransActivity> screen = Robolectric.buildActivity(FileTransActivity.class, nextScreen()).setup();
        // The peer logs "< CONN accept" once the app has accepted its CONN.
        assertTrue(until(() -> seen("< CONN accept")));
        return screen;
    }

    @Test
    public void aPeerThatTheAppScannedSendsWithAnSHeader() throws Exception {
        scanned();
        File file = peerFile("pushed.bin", 3000);
        peer.send(file);
        assertTrue(until(() -> seen("result pushed.bin 0")));
        assertTrue(seen("< TCP answer 0"));
        assertSaved(file, "pushed.bin");
    }

    /** The peer's send stalls and it sends the file again on a new connection, from offset 0 as answered: kept whole. */
    @Test
    public void aSendRetriedOnANewConnectionIsSavedWhole() throws Exception {
        scanned();
        // The test waits for the peer's "held push" line and then pushes the bytes itself with
        // push().
        peer.hold = true;
        File file = peerFile("retried.bin", 3000);
        peer.send(file);
        assertTrue(until(() -> seen("held push")));
        // The first connection carries only 1000 of the 3000 bytes and stays open; the second
        // carries all 3000 from offset 0, and the saved file must equal the peer's.
        try (Socket stalled = push(file, 1000)) {
            Thread.sleep(300); // the app has written the first bytes
            try (Socket retried = push(file, 3000)) {
                assertTrue(until(() -> seen("result retried.bin 0")));
                assertSaved(file, "retried.bin");
            }
        }
    }

    /** The peer fetches the app's file while its own send waits: the fetch's end leaves that receive going. */
    @Test
    public void aFetchThatEndsLeavesTheReceiveWaitingForItsBytes() throws Exception {
        ActivityController<FileTransActivity> screen = scanned();
        peer.hold = true;
        File file = peerFile("waiting.bin", 3000);
        peer.send(file);
        assertTrue(until(() -> seen("held push")));
        File fetched = pick(screen, "fetched.bin", 2000);
        assertTrue(until(() -> seen("held info")));
        try (InputStream in = fetch(PeerPhone.key(fetched.getPath(), fetched.length()), 42)) {
            // The 8-byte answer, then the whole 2000-byte file.
            assertEquals(8 + 2000, in.readNBytes(8 + 2000).length);
        }
        try (Socket sent = push(file, 3000)) {
            assertTrue(until(() -> seen("result waiting.bin 0")));
        }
        // State 7 is what the cut-short test waits for on a failed receive, so its absence shows
        // the waiting receive was not failed when the fetch ended.
        assertFalse(posted(ReceiveMessageEvent.class, 7));
        assertSaved(file, "waiting.bin");
    }

    /**
     * The app regards the peer as server and asks it for each file ('R'), many in a row; a second file of one name
     * gets a free name.
     */
    @Test
    public void theAppFetchesFilesInARowFromAServerPeerAndKeepsBothFilesOfOneName() throws Exception {
        connected();
        File first = peerFile("fetched.bin", 3000);
        File second = peerFile("again/fetched.bin", 1000);
        peer.send(first);
        assertTrue(until(() -> seen("result fetched.bin 0")));
        assertTrue(seen("< TCP R 0"));
        peer.send(second);
        // Both files are named fetched.bin and log the same prefix, so a count of 2 means the
        // second one has finished.
        assertTrue(until(() -> peer.lines.stream().filter(line -> line.startsWith("result fetched.bin 0")).count() == 2));
        assertSaved(first, "fetched.bin");
        assertSaved(second, "fetched(1).bin");
        // files of four kinds in a row, each sent as soon as the result of the one before comes, as the peer's command
        // line sends them
        String[] kinds = {".png", ".mp4", ".pdf", ".7z"};
        for (int i = 0; i < 20; i++) {
            // i % 4 cycles the four kinds, so each save folder gets five files, and the size 1000
            // + i gives each file its own bytes.
            File next = peerFile("row" + i + kinds[i % 4], 1000 + i);
            peer.send(next);
            peer.await("result " + next.getName() + " 0", 10);
            assertSaved(next, next.getName());
        }
    }

    @Test
    public void aReceiveCutShortIsReportedFailedAndNotSavedUnderItsName() throws Exception {
        // The peer is set to cut its send at 1000 of the 3000 bytes, so the app's receive ends
        // short and is reported as -1.
        peer.cut = 1000;
        connected();
        peer.send(peerFile("short.bin", 3000));
        assertTrue(until(() -> seen("result short.bin -1")));
        assertTrue(until(() -> posted(ReceiveMessageEvent.class, 7)));
        assertFalse(new File(AppConstants.otherSaveDir, "short.bin").exists());
    }

    /**
     * The app announced a file: an 'R' with another key gets nothing; one whose header comes in two pieces gets the
     * file, and the peer that leaves mid-file fails the send.
     */
    @Test
    public void aFetchWithAWrongKeyGetsNothingAndOneLeftMidFileFailsTheSend() throws Exception {
        peer.hold = true;
        // 4 << 20 is 4 MiB, so the send is still under way when the fetcher leaves after 8 + 1024
        // bytes.
        File file = pick(connected(), "asked.bin", 4 << 20);
        assertTrue(until(() -> seen("held info")));
        // Thirty-two zeros match no announced file, so the app closes the socket and the first
        // read gives -1, the end of the stream.
        try (InputStream refused = fetch("0".repeat(32), 42)) {
            assertEquals(-1, refused.read());
        }
        // A split of 10 sends the header's first 10 bytes, then the 32-character key.
        try (InputStream left = fetch(PeerPhone.key(file.getPath(), file.length()), 10)) {
            assertEquals(8 + 1024, left.readNBytes(8 + 1024).length);
        }
        assertTrue(until(() -> posted(SendMessageEvent.class, 4)));
    }

    /** A connected peer that the heartbeat dropped from the device list asks for a file: the app closes the socket. */
    @Test
    public void aConnectedPeerMissingFromTheDeviceListIsAnsweredByAClose() throws Exception {
        connected();
        assertTrue(until(() -> seen("< CONN accept")));
        // A heart time 11 s in the past makes this run of the HeartbeatTimerTask drop the entry,
        // so entry() returns null afterwards.
        entry().setHeartTime(System.currentTimeMillis() - 11000);
        new HeartbeatTimerTask(main).run();
        assertEquals(null, entry());
        try (InputStream refused = fetch("0".repeat(32), 42)) {
            assertEquals(-1, refused.read());
        }
    }
}
