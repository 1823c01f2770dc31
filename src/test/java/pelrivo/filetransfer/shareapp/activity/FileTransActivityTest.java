/*
 * Drives FileTransActivity against PeerSession's peer phone on loopback, and checks the title
 * colour, the connect label, the send button's count, the row states and the history stored under
 * KEY_HISTORY_LIST. Most tests get a connected screen from connected, hand files to it with
 * select, pick or pickFirst, and then wait with until for the peer's log lines (seen, received)
 * before asserting on the screen and on stored. Other tests build the screen from a history intent
 * made with main.buildConnectIntent, or drive pollHandler and the network broadcast by hand.
 * Before each test the save folders are pointed at this test's external storage and FileProvider's
 * cache is emptied.
 */
package pelrivo.filetransfer.shareapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrivo.filetransfer.shareapp.AppHost.until;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.mobie.lib_tool.bean.FileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.util2.SelectionManager;
import app.util2.SerializedPrefs;
import config.AppConstants;
import model.HistoryRecord;
import pelrivo.filetransfer.shareapp.PeerSession;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.adapter.FileTransAdapter;

/**
 * The transfer screen's jobs with a peer phone (stubs/peer-phone) on loopback: opening, connecting, sending,
 * receiving, managing the list, a lost network and the peer's presence. In the sandbox that holds the transfer port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FileTransActivityTest extends PeerSession {

    /**
     * Each test has its own storage, while the sandbox keeps its first app's save folders and FileProvider roots (and
     * Robolectric's public folders lie outside its external storage).
     */
    @Before
    public void storage() throws Exception {
        // Set before createSaveDirs, so the folders it makes belong to this test's external
        // storage.
        AppConstants.otherSaveDir = Environment.getExternalStorageDirectory() + "/Download/ShareApp";
        AppConstants.createSaveDirs();
        // FileProvider keeps its roots in the static sCache map; clearing it through reflection
        // makes the next lookup build them again from the folders just made.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    static List<HistoryRecord> stored() {
        // The history list as saved, which tests index by the screen's historyPos or by a record
        // number.
        return SerializedPrefs.readList(RuntimeEnvironment.getApplication(), "KEY_HISTORY_LIST");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // with a frame: the list's rows are bound again
    }

    /** Picks the files, the first so named that the screen takes it first (the selection is a hash map). */
    void pickFirst(ActivityController<FileTransActivity> controller, String first, String... others) throws Exception {
        // The selection map is keyed so that each key ends with "/" and the file's name.
        Map<String, FileInfo> picked = SelectionManager.getInstance().selectedMap;
        // Each round prefixes first with the round number until the map's first key is that file.
        // For example, round 0 selects 0note.txt, pic.jpg, clip.mp4 and list.csv; i is then 1, so
        // the check looks for a key ending in /0note.txt. If another key comes first, round 1
        // tries 1note.txt, and so on.
        for (int i = 0; picked.isEmpty() || !picked.keySet().iterator().next().endsWith("/" + (i - 1) + first); i++) {
            // The files from a failed round are dropped, so that only one prefixed copy of first
            // is ever selected.
            picked.clear();
            List<String> names = new ArrayList<>(Arrays.asList(others));
            names.add(0, i + first); // put in first, it also comes first among the names that share its slot
            for (String name : names) {
                // Each file is 500 bytes, which is the size the tests then look for in the peer's
                // "received" lines.
                select(name, 500);
            }
        }
        // The screen is paused and resumed only once the order is right, so it meets the final
        // selection and never a discarded round.
        controller.pause().resume();
    }

    boolean received(String name) {
        // The stream runs under the list's own lock, because the peer may add lines while it is
        // read.
        synchronized (peer.lines) {
            return peer.lines.stream().anyMatch(line -> line.startsWith("received") && line.contains(name));
        }
    }

    String label(FileTransActivity screen) {
        return screen.connectStateText.getText().toString();
    }

    FileInfo row(FileTransActivity screen, String name) {
        // Returns null when no row has that name, which is why the until checks test for null
        // before reading the state.
        return screen.files.stream().filter(f -> f.getName().equals(name)).findFirst().orElse(null);
    }

    @Test
    public void opensForTheAllowedPeerWithANewRecordAndMarksItOfflineAfterTwoMissedPolls() throws Exception {
        // connected opens the screen for the allowed peer; the peer's log shows it answered
        // accept.
        FileTransActivity screen = connected().get();
        assertTrue(until(() -> seen("< CONN accept")));
        assertEquals(peer.name, screen.tv_title.getText().toString());
        assertEquals(screen.getColor(R.color.color_black), screen.tv_title.getCurrentTextColor());
        // While connected, the label offers trans_disconnect.
        assertEquals(screen.getString(R.string.trans_disconnect), label(screen));
        // A new history record for the peer is stored at the screen's historyPos.
        assertEquals(peer.id, stored().get(screen.historyPos).deviceId);
        peer.stop();
        // The peer stops and the test waits until entry no longer finds it, so the polls below see
        // it absent.
        assertTrue(until(() -> entry() == null));
        // Two poll messages stand in for two missed polls, and idle then runs them.
        screen.pollHandler.sendEmptyMessage(3);
        screen.pollHandler.sendEmptyMessage(3);
        idle();
        // Two missed polls leave the screen offline: a grey title and a label that offers
        // trans_connect.
        assertFalse(screen.deviceOnline);
        assertEquals(screen.getColor(R.color.color_gray_n_click), screen.tv_title.getCurrentTextColor());
        assertEquals(screen.getString(R.string.trans_connect), label(screen));
    }

    /** Opened from history while the peer is away; the poll finds it, the popup connects, sends and disconnects. */
    @Test
    public void fromHistoryThePollFindsThePeerAndThePopupConnectsAndDisconnects() throws Exception {
        // A record of the peer is stored first, so the screen can open from history at position 0.
        SerializedPrefs.writeList(main, "KEY_HISTORY_LIST", new ArrayList<>(Arrays.asList(
                new HistoryRecord(peer.name, peer.id, "2026-12-15 10:00:00", new ArrayList<>()))));
        Intent intent = main.buildConnectIntent(peer.name, "", peer.id, false, true).putExtra("KEY_HISTORY_POS", 0);
        ActivityController<FileTransActivity> controller = Robolectric.buildActivity(FileTransActivity.class, intent).setup();
        FileTransActivity screen = controller.get();
        assertEquals(screen.getColor(R.color.color_gray_n_click), screen.tv_title.getCurrentTextColor());
        // Sending while the peer is offline only shows the offline hint.
        screen.tv_sent.performClick();
        assertEquals(screen.getString(R.string.hint_off_line), ShadowToast.getTextOfLatestToast());
        peer.start();
        // Once the peer is back and probed, a single poll turns the title black again.
        peer.probe();
        assertTrue(until(() -> entry() != null));
        screen.pollHandler.sendEmptyMessage(3);
        idle();
        assertEquals(screen.getColor(R.color.color_black), screen.tv_title.getCurrentTextColor());
        // The select button opens the popup, and the state label in it starts the connect with a
        // connecting dialog.
        screen.fl_select.performClick();
        assertTrue(screen.popupWindow.isShowing());
        screen.connectStateText.performClick();
        assertTrue(screen.connectingDialog.isShowing());
        assertTrue(until(() -> seen("< CONN open")));
        assertTrue(until(() -> screen.getString(R.string.trans_disconnect).equals(label(screen))));
        // The connecting dialog closes once the label offers trans_disconnect.
        assertFalse(screen.connectingDialog.isShowing());
        pick(controller, "later.txt", 100);
        assertTrue(until(() -> seen("received later.txt 100 bytes")));
        // Disconnecting asks for confirmation; the peer logs the close only after the dialog's
        // confirm button.
        screen.connectStateText.performClick();
        screen.disconnectDialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertTrue(until(() -> seen("< CONN close")));
        assertEquals(screen.getString(R.string.trans_connect), label(screen));
        // Connecting from history adds no second record for the peer.
        assertEquals(1, stored().size());
    }

    @Test
    public void thePeersRefusalAndItsCloseShowOnTheScreen() throws Exception {
        // The peer refuses the first connect, and this screen is opened with the loopback address
        // rather than from history.
        peer.answer = "reject";
        peer.start();
        peer.probe();
        assertTrue(until(() -> entry() != null));
        FileTransActivity screen = Robolectric.buildActivity(FileTransActivity.class,
                main.buildConnectIntent(peer.name, "127.0.0.1", peer.id, false, false)).setup().get();
        screen.connectStateText.performClick();
        // A refusal shows refuseDialog and closes the connecting dialog.
        assertTrue(until(() -> screen.refuseDialog.isShowing()));
        assertFalse(screen.connectingDialog.isShowing());
        // The same screen connects on its next tap once the peer accepts.
        peer.answer = "accept";
        screen.connectStateText.performClick();
        assertTrue(until(() -> screen.getString(R.string.trans_disconnect).equals(label(screen))));
        peer.close();
        assertTrue(until(() -> screen.getString(R.string.trans_connect).equals(label(screen))));
        // A close by the peer resets the label and shows the trans_disconnect hint.
        assertEquals(screen.getString(R.string.hint_trans_disconnect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedFilesGoOneAfterAnotherWithTheCountOnTheSendButton() throws Exception {
        ActivityController<FileTransActivity> controller = connected();
        FileTransActivity screen = controller.get();
        // one.bin is only selected, and pick adds two.zip, so both go out in one batch.
        select("one.bin", 2000);
        pick(controller, "two.zip", 2000);
        String send = screen.getString(R.string.history_select_file);
        // Right after picking, the button reads the send text with a done-over-total count in
        // full-width brackets: 0 of 2.
        assertEquals(send + "（0/2）", screen.tv_sent.getText().toString());
        assertTrue(until(() -> seen("received one.bin 2000 bytes") && seen("received two.zip 2000 bytes")));
        // The count goes away once both files are sent, and each row is then left in state 3.
        assertTrue(until(() -> send.equals(screen.tv_sent.getText().toString())));
        assertEquals(3, row(screen, "one.bin").getState());
        assertEquals(3, row(screen, "two.zip").getState());
    }

    /** An iOS peer takes pictures and videos only: the hint clears the rest and the pictures left go. */
    @Test
    public void theIosHintClearsOtherFilesAndSendsThePicturesLeft() throws Exception {
        peer.platform = "iOS";
        ActivityController<FileTransActivity> controller = connected();
        FileTransActivity screen = controller.get();
        // The text file is put first, so the hint shows before any file is sent.
        pickFirst(controller, "note.txt", "pic.jpg", "clip.mp4", "list.csv");
        assertTrue(screen.platformHintDialog.isShowing());
        screen.platformHintDialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertTrue(until(() -> seen("received pic.jpg 500 bytes") && seen("received clip.mp4 500 bytes")));
        assertFalse(received("note.txt") || received("list.csv"));
        // the files cleared leave the count: the button resets once the pictures left are sent
        String send = screen.getString(R.string.history_select_file);
        assertTrue(until(() -> send.equals(screen.tv_sent.getText().toString())));
    }

    /** A legacy Android peer takes no HEIC pictures: the hint skips to the next file. */
    @Test
    public void theHeicHintSkipsToTheNextFile() throws Exception {
        // Protocol 2 is this test's legacy peer, and the HEIC picture is put first, so its hint
        // comes before the JPEG is sent.
        peer.protocol = 2;
        ActivityController<FileTransActivity> controller = connected();
        pickFirst(controller, "shot.heic", "pic.jpg");
        assertTrue(controller.get().heicHintDialog.isShowing());
        controller.get().heicHintDialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertTrue(until(() -> seen("received pic.jpg 500 bytes")));
        assertFalse(received("shot.heic"));
        String send = controller.get().getString(R.string.history_select_file);
        assertTrue(until(() -> send.equals(controller.get().tv_sent.getText().toString())));
    }

    @Test
    public void receivesAFileWithItsRowTheInstallOfferForAnApkAndTheHistory() throws Exception {
        SerializedPrefs.writeList(main, "KEY_HISTORY_LIST", new ArrayList<HistoryRecord>()); // no earlier record of the peer
        FileTransActivity screen = connected().get();
        // the user goes back to the main screen; its history follows the transfer
        screen.fl_back.performClick();
        assertEquals(MainActivity.class.getName(), PeerSession.nextScreen().getComponent().getClassName());
        // The main screen is resumed as it would be on the user's return, so it reloads the
        // history that the transfer keeps writing.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        File apk = new File(peer.dir, "tool.apk");
        // 3000 zero bytes; the received file's length is checked against this size.
        Files.write(apk.toPath(), new byte[3000]);
        peer.send(apk);
        assertTrue(until(() -> seen("result tool.apk 0")));
        // The row reaches state 6 with the full 3000 bytes on disk.
        assertTrue(until(() -> row(screen, "tool.apk") != null && row(screen, "tool.apk").getState() == 6));
        assertEquals(3000, new File(row(screen, "tool.apk").getFilePath()).length());
        // A received APK is followed by an install screen: ACTION_VIEW with the package-archive
        // MIME type.
        Intent install = PeerSession.nextScreen();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The stored history and the main screen's own list both hold the received file.
        assertEquals(6, stored().get(screen.historyPos).files.get(0).getState());
        assertEquals(1, main.homeFragment.historyList.get(screen.historyPos).files.size());
    }

    /** A second session with a peer: the main screen keeps the peer's first record, and its history and list still open and clear. */
    @Test
    public void aSecondSessionsRowIsClearedAfterTheMainScreensRefresh() throws Exception {
        SerializedPrefs.writeList(main, "KEY_HISTORY_LIST", new ArrayList<>(Arrays.asList(
                new HistoryRecord(peer.name, peer.id, "2026-12-15 10:00:00", new ArrayList<>()))));
        FileTransActivity screen = connected().get();
        screen.fl_back.performClick();
        // The main screen opened by the back button is taken off the queue, so that later
        // nextScreen calls read what follows it.
        PeerSession.nextScreen();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        File doc = new File(peer.dir, "notes.txt");
        Files.write(doc.toPath(), new byte[300]);
        peer.send(doc);
        assertTrue(until(() -> row(screen, "notes.txt") != null && row(screen, "notes.txt").getState() == 6));
        // The history button opens FileHistoryTypeActivity, which is built so that it runs with
        // the list still open behind it.
        screen.tv_history.performClick();
        Robolectric.buildActivity(FileHistoryTypeActivity.class, PeerSession.nextScreen()).setup();
        // Select mode, then a frame for the rows to bind, then a check on the first row and a
        // clear.
        screen.selectText.performClick();
        idle();
        screen.rlv_data.getChildAt(0).performClick();
        screen.tv_clear.performClick();
        assertTrue(screen.files.isEmpty());
        // The list is empty, yet the peer still has exactly one stored record.
        assertEquals(1, stored().size());
    }

    /** Select mode and clearing the checked rows, clearing the finished ones, opening a file and going back. */
    @Test
    public void theListSelectsClearsOpensItsFilesAndGoesBack() throws Exception {
        File doc = new File(main.getFilesDir(), "a.pdf");
        Files.write(doc.toPath(), new byte[10]);
        // Three rows in states 6, 3 and 5, all pointing at the same small file so that opening one
        // finds it on disk.
        List<FileInfo> files = new ArrayList<>(Arrays.asList(new FileInfo("a.pdf", doc.getPath(), 6, 0),
                new FileInfo("b.txt", doc.getPath(), 3, 1, 1L), new FileInfo("c.txt", doc.getPath(), 5, 0)));
        SerializedPrefs.writeList(main, "KEY_HISTORY_LIST", new ArrayList<>(Arrays.asList(
                new HistoryRecord(peer.name, peer.id, "2026-12-15 10:00:00", files))));
        FileTransActivity screen = Robolectric.buildActivity(FileTransActivity.class,
                main.buildConnectIntent(peer.name, "", peer.id, false, true).putExtra("KEY_HISTORY_POS", 0)).setup().get();
        // Outside select mode, tapping a row opens its file with ACTION_VIEW.
        screen.rlv_data.getChildAt(0).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        screen.tv_clear.performClick(); // no row checked yet
        assertEquals(screen.getString(R.string.str_please_select_your_data_del), ShadowToast.getTextOfLatestToast());
        // Select mode shows the clear button; idle lets the rows bind again before a row is
        // tapped.
        screen.selectText.performClick();
        assertEquals(View.VISIBLE, screen.tv_clear.getVisibility());
        idle();
        screen.rlv_data.getChildAt(1).performClick();
        assertTrue(screen.files.get(1).isChecked());
        // Clearing removes the checked b.txt from both the screen and the stored record, and
        // leaves select mode.
        screen.tv_clear.performClick();
        assertEquals(Arrays.asList("a.pdf", "c.txt"), Arrays.asList(screen.files.get(0).getName(), screen.files.get(1).getName()));
        assertEquals(2, stored().get(0).files.size());
        assertEquals(View.GONE, screen.tv_clear.getVisibility());
        // The popup's clear removes a.pdf and keeps c.txt, whose stored state is still 5.
        screen.popupWindow.getContentView().findViewById(R.id.tv_clear).performClick();
        assertEquals(1, screen.files.size());
        assertEquals(5, stored().get(0).files.get(0).getState());
        idle(); // a bound click takes one tap a frame
        screen.fl_back.performClick();
        assertEquals(MainActivity.class.getName(), PeerSession.nextScreen().getComponent().getClassName());
    }

    /** A row that the list binds again to another file, received or sent, leaves the earlier file's check as it was. */
    @Test
    public void aRowBoundAgainKeepsTheEarlierFilesCheck() throws Exception {
        File doc = new File(main.getFilesDir(), "a.pdf");
        Files.write(doc.toPath(), new byte[10]);
        FileInfo received = new FileInfo("a.pdf", doc.getPath(), 6, 0);
        FileInfo sent = new FileInfo("b.pdf", doc.getPath(), 3, 1, 1L);
        received.setChecked(true);
        sent.setChecked(true);
        FileTransAdapter adapter = new FileTransAdapter(main, Arrays.asList(received, new FileInfo("c.pdf", doc.getPath(), 6, 0),
                sent, new FileInfo("d.pdf", doc.getPath(), 3, 1, 2L)));
        // One view holder is bound to every position in turn, the way a recycled row would be.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        for (int position = 0; position < 4; position++) {
            adapter.onBindViewHolder(row, position);
        }
        // Binding b.pdf and d.pdf after the checked files must not write the holder's state back
        // into them.
        assertTrue(received.isChecked());
        assertTrue(sent.isChecked());
    }

    @Test
    public void aLostNetworkReportsTheUnfinishedSendAsFailedAndRecordsIt() throws Exception {
        // The same test runs at protocol 3, and at protocol 2 in the test below.
        aLostNetworkReportsTheUnfinishedSendAsFailedAndRecordsIt(3);
    }

    /** A legacy peer's request is held as a JSON string. */
    @Test
    public void aLostNetworkReportsALegacyPeersUnfinishedSendAsFailedAndRecordsIt() throws Exception {
        aLostNetworkReportsTheUnfinishedSendAsFailedAndRecordsIt(2);
    }

    void aLostNetworkReportsTheUnfinishedSendAsFailedAndRecordsIt(int protocol) throws Exception {
        peer.protocol = protocol;
        // With hold set, the peer holds the transfer after its info step, so the send is still
        // unfinished when the network goes.
        peer.hold = true;
        ActivityController<FileTransActivity> controller = connected();
        FileTransActivity screen = controller.get();
        pick(controller, "unsent.bin", 2000);
        assertTrue(until(() -> seen("held info")));
        ConnectivityManager manager = main.getSystemService(ConnectivityManager.class);
        // With no active network, the connectivity broadcast reads as a lost connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The unfinished row reaches state 4, the same state is stored at historyPos, and the
        // label offers trans_connect again.
        assertTrue(until(() -> row(screen, "unsent.bin") != null && row(screen, "unsent.bin").getState() == 4));
        assertEquals(4, stored().get(screen.historyPos).files.get(0).getState());
        assertEquals(screen.getString(R.string.trans_connect), label(screen));
    }

    /** The screen was closed: the receive that fails afterwards is still recorded in the peer's history. */
    @Test
    public void aReceiveThatFailsWhileTheScreenIsClosedIsRecorded() throws Exception {
        peer.protocol = 2;
        peer.hold = true;
        ActivityController<FileTransActivity> controller = connected();
        // The record's index is read before the screen is destroyed, because the assertions below
        // need it afterwards.
        int record = controller.get().historyPos;
        controller.pause().stop().destroy();
        File file = new File(peer.dir, "late.bin");
        Files.write(file.toPath(), new byte[5000]);
        peer.send(file);
        assertTrue(until(() -> seen("held push")));
        // The peer drops the link while its push is held, after the screen is already gone.
        peer.drop();
        // The failed receive still reaches the stored record, as late.bin in state 7.
        assertTrue(until(() -> stored().get(record).files.size() == 1));
        assertEquals("late.bin", stored().get(record).files.get(0).getName());
        assertEquals(7, stored().get(record).files.get(0).getState());
    }
}
