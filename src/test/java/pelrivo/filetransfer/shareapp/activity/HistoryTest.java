/*
 * Drives the history screens through the started app under Robolectric: the set-up stores three
 * history records before the app starts, and each test taps rows and buttons, then checks the
 * shown lists against the records read back from preferences. Static device and selection state is
 * cleared first, because it outlives each test in the same JVM. The category and per-file screens
 * are reached only through a reopened transfer. The last test therefore adds a connected device
 * matching the record, then walks the transfer, the category list and the file grid in that order,
 * and passes the grid's result back by hand.
 */
package pelrivo.filetransfer.shareapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrivo.filetransfer.shareapp.activity.LocalFilesTest.app;
import static pelrivo.filetransfer.shareapp.activity.LocalFilesTest.file;
import static pelrivo.filetransfer.shareapp.activity.LocalFilesTest.next;
import static pelrivo.filetransfer.shareapp.activity.LocalFilesTest.row;
import static pelrivo.filetransfer.shareapp.activity.LocalFilesTest.tap;
import static pelrivo.filetransfer.shareapp.activity.LocalFilesTest.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobie.lib_tool.bean.FileInfo;
import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.util2.SelectionManager;
import app.util2.SerializedPrefs;
import config.DeviceInfo;
import model.HistoryRecord;
import pelrivo.filetransfer.shareapp.AppHost;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.fragment.HomeFragment;

/**
 * The transfer history from the app's start: the home list, reopening a transfer, deleting a record, and the
 * history by category and by file, on records and files that each test puts on the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HistoryTest {

    /**
     * Both are set again in the set-up for every test; home is the fragment the main screen built
     * at start, so its list already reflects the stored records.
     */
    MainActivity main;
    HomeFragment home;

    /** Phone A: three pictures (sent, received, failed), a song, a document, an APK and an archive; 5 MB. Phone B: one note. */
    @Before
    public void history() throws Exception {
        // These static collections survive between tests in the same JVM; left filled, an earlier
        // test's devices or selections would change which row reopens a transfer and what counts
        // as selected.
        DeviceInfo.devices.clear();
        SelectionManager.getInstance().selectedMap.clear();
        AppHost.phone();
        // The sizes add up to the 5 MB the home row shows: three pictures of 1 << 20 bytes (3 MB)
        // and four files of 1 << 19 bytes (2 MB). The third argument is the state the sent,
        // received and failed tabs filter on; the tab checks below find 1.jpg under sent and 3.jpg
        // under failed.
        List<FileInfo> a = new ArrayList<>(Arrays.asList(
                info("DCIM/1.jpg", 1 << 20, 3, 1), info("DCIM/2.jpg", 1 << 20, 6, 0), info("DCIM/3.jpg", 1 << 20, 7, 0),
                info("Music/s.mp3", 1 << 19, 3, 1), info("Documents/d.pdf", 1 << 19, 3, 1),
                info("Download/x.apk", 1 << 19, 6, 0), info("Download/z.zip", 1 << 19, 6, 0)));
        // Two records share device id a; the older, empty one is what the home list and storage
        // are expected to drop, leaving two rows with Phone A first.
        List<HistoryRecord> records = new ArrayList<>(Arrays.asList(
                new HistoryRecord("Phone A", "a", "2026-12-15 15:20:00", a),
                new HistoryRecord("Phone B", "b", "2026-12-15 09:00:00", new ArrayList<>(Collections.singletonList(info("Download/n.txt", 100, 3, 1)))),
                new HistoryRecord("Phone A", "a", "2026-12-14 08:00:00", new ArrayList<>())));
        // Written before the app starts so the home fragment reads them as it is created; stored()
        // reads the same key back.
        SerializedPrefs.writeList(app(), "KEY_HISTORY_LIST", records);
        main = (MainActivity) AppHost.start();
        home = main.homeFragment;
    }

    /**
     * Creates a real file of the given size under external storage and wraps it; the name is the
     * part after the last slash, so DCIM/1.jpg becomes 1.jpg, the name the tab checks compare
     * against.
     */
    static FileInfo info(String path, int size, int state, int type) throws Exception {
        String full = file(path, size).getPath();
        return new FileInfo(full.substring(full.lastIndexOf('/') + 1), full, state, type);
    }

    /**
     * Reads the records afresh on each call, so asserts see what the app persisted, not what the
     * list shows.
     */
    static List<HistoryRecord> stored() {
        return SerializedPrefs.readList(app(), "KEY_HISTORY_LIST");
    }

    @Test
    public void homeListShowsEachDeviceOnceWithTimeSizeAndPreviews() {
        // the older record of Phone A is dropped, from the list and from storage
        assertEquals(2, home.rlv_history.getAdapter().getItemCount());
        assertEquals(2, stored().size());
        View a = row(home.rlv_history, 0);
        assertEquals("Phone A", text(a, R.id.tv_nick));
        assertEquals("2026-12-15 15:20:00", text(a, R.id.tv_time));
        // Seven files: 3 × 1 MB + 4 × 512 KB = 5 MB.
        assertEquals("5 MB", text(a, R.id.tv_size));
        // Three preview slots are filled, and the other 4 of Phone A's 7 files are summed as +4.
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_type3).getVisibility());
        assertEquals("+4", text(a, R.id.tv_count));
        View b = row(home.rlv_history, 1);
        // Phone B's single 100-byte file fills only the first preview slot, so the second slot and
        // the more-count stay invisible.
        assertEquals("100 B", text(b, R.id.tv_size));
        assertEquals(View.VISIBLE, b.findViewById(R.id.fl_type1).getVisibility());
        assertEquals(View.INVISIBLE, b.findViewById(R.id.fl_type2).getVisibility());
        assertEquals(View.INVISIBLE, b.findViewById(R.id.fl_more).getVisibility());
    }

    @Test
    public void historyRowReopensTheTransferWithItsFiles() {
        // A connected device with the record's id a and name; its address is what the reopened
        // transfer carries as its IP extra.
        DeviceInfo.devices.add(new SubCmdDeviceInfo("Android", "Phone A", "127.0.0.1", "a", 23493, "1.0", 3));
        tap(row(home.rlv_history, 0));
        FileTransActivity transfer = next(FileTransActivity.class);
        assertEquals("127.0.0.1", transfer.getIntent().getStringExtra("KEY_TRANS_DEVICE_IP"));
        assertEquals("Phone A", transfer.tv_title.getText().toString());
        // All 7 files of Phone A's record reach the transfer screen.
        assertEquals(7, transfer.files.size());
    }

    @Test
    public void deletingARecordAsksAndRemovesItFromListAndStorage() {
        // Row 1 is Phone B; the delete only takes effect on the dialog's confirm, after which the
        // list and storage both keep Phone A alone.
        tap(row(home.rlv_history, 1).findViewById(R.id.fl_del));
        assertTrue(home.deleteDialog.isShowing());
        tap(home.deleteDialog.findViewById(R.id.btn_dialog_confirm));
        assertEquals(1, home.rlv_history.getAdapter().getItemCount());
        assertEquals("Phone A", stored().get(0).name);
        assertEquals(1, stored().size());
    }

    @Test
    public void historyByCategoryAndByFileWithTabsSelectAllAndDelete() {
        DeviceInfo.devices.add(new SubCmdDeviceInfo("Android", "Phone A", "127.0.0.1", "a", 23493, "1.0", 3));
        tap(row(home.rlv_history, 0));
        FileTransActivity transfer = next(FileTransActivity.class);
        tap(transfer.tv_history);
        // Read by peeking, which leaves the start in place for next() to build the category
        // screen.
        Intent opened = shadowOf(transfer).peekNextStartedActivityForResult().intent;
        assertEquals(265, shadowOf(transfer).peekNextStartedActivityForResult().requestCode);
        FileHistoryTypeActivity types = next(FileHistoryTypeActivity.class);
        assertEquals(0, opened.getIntExtra("KEY_HISTORY_POS", -1));
        // One count per category row: the three pictures, two empty categories, then one each for
        // the song, the document, the APK and the archive.
        int[] counts = {3, 0, 0, 1, 1, 1, 1};
        for (int i = 0; i < 7; i++) {
            assertEquals(counts[i] + main.getString(R.string.str_item), text(row(types.rlvHistoryType, i), R.id.tv_size));
        }
        // bulk delete: check the APKs, delete
        tap(types.tv_check);
        assertEquals(View.VISIBLE, types.tv_del.getVisibility());
        // Row 5 is the APK category; its box marks its one file for deletion.
        tap(row(types.rlvHistoryType, 5).findViewById(R.id.check_del));
        tap(types.tv_del);
        assertEquals(0 + main.getString(R.string.str_item), text(row(types.rlvHistoryType, 5), R.id.tv_size));
        // Storage loses the APK: 7 − 1 = 6 files left in Phone A's record.
        assertEquals(6, stored().get(0).files.size());
        // nothing is left checked: a Delete in check mode again only asks for a selection
        tap(types.tv_check);
        tap(types.tv_del);
        assertEquals(main.getString(R.string.str_please_select_your_data_del), ShadowToast.getTextOfLatestToast());
        // Tapped once more so check mode is left before the pictures row is opened.
        tap(types.tv_check);

        // the pictures: a 4-column grid with its tabs
        tap(row(types.rlvHistoryType, 0));
        FileHistoryShowActivity show = next(FileHistoryShowActivity.class);
        RecyclerView grid = show.rlvHistoryShow;
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        // The tabs filter the same grid: one received picture, 1.jpg first under sent, 3.jpg first
        // under failed, and all three again under all.
        tap(show.tv_type_receive);
        assertEquals(1, grid.getAdapter().getItemCount());
        tap(show.tv_type_send);
        assertEquals("1.jpg", ((FileInfo) show.selectedFiles.get(0)).getName());
        tap(show.tv_type_failure);
        assertEquals("3.jpg", ((FileInfo) show.selectedFiles.get(0)).getName());
        tap(show.tv_type_all);
        assertEquals(3, grid.getAdapter().getItemCount());

        // check mode: select all, clear, pick one and delete it
        tap(show.tv_check);
        assertEquals(View.VISIBLE, show.ll_bottom.getVisibility());
        tap(show.tv_all_select);
        // Select all puts the three pictures in the shared selection map and switches the label to
        // deselect-all; a second tap empties the map.
        assertEquals(3, SelectionManager.getInstance().selectedMap.size());
        assertEquals(main.getString(R.string.deselect_all), show.tv_all_select.getText().toString());
        tap(show.tv_all_select);
        assertTrue(SelectionManager.getInstance().selectedMap.isEmpty());
        // Picks the second picture; clearing removes it from the grid (3 − 1 = 2) and from storage
        // (6 − 1 = 5).
        tap(row(grid, 1).findViewById(R.id.iv_show));
        tap(show.tv_clear);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(5, stored().get(0).files.size());
        tap(show.flBack);
        // Robolectric does not deliver the result to the category screen on its own, so
        // receiveResult hands RESULT_OK over with the intent that opened the grid, and the
        // pictures row then counts 2.
        assertEquals(Activity.RESULT_OK, shadowOf(show).getResultCode());
        shadowOf(types).receiveResult(shadowOf(types).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(2 + main.getString(R.string.str_item), text(row(types.rlvHistoryType, 0), R.id.tv_size));
    }
}
