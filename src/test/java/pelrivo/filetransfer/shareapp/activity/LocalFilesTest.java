/*
 * Drives the Local tab, the permission requests, the file chooser and the transfer screen's
 * add-files list through the started app under Robolectric. The data is pictures, a video and a
 * song in the media provider, plain files on external storage and one contact. The static helpers
 * here make files, wait for the loader's background threads, lay out list rows and tap views;
 * HistoryTest reuses them. Each test resets the loader's granted flags and the shared selection
 * and device statics. It then grants or withholds permissions before the app starts, so the first
 * load sees exactly what is held.
 */
package pelrivo.filetransfer.shareapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.util2.LocalFileLoader;
import app.util2.PermissionHelper;
import app.util2.SelectionManager;
import config.AppConstants;
import config.DeviceInfo;
import data.FileData;
import pelrivo.filetransfer.shareapp.AppHost;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.fragment.LocalFragment;

/**
 * Area D's jobs from the app's start (AppHost): the Local tab, granting access, the file chooser and the transfer
 * screen's "add files", on files that each test puts on the phone's storage and in its media and contacts providers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalFilesTest {

    /**
     * The API 34+ media set; the runtime request from the media row must carry all four.
     */
    static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
    /**
     * Both contact permissions, with READ_CONTACTS first as the request is expected to list it.
     */
    static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    MainActivity main;

    @Before
    public void phone() throws Exception {
        // a new process: nothing loaded yet
        AppConstants.pendingSettings = true;
        // The granted flags are statics that await() waits on; left true by an earlier test, a
        // wait would return before any loading.
        LocalFileLoader.mediaGranted = LocalFileLoader.otherGranted = LocalFileLoader.docGranted = false;
        SelectionManager.getInstance().selectedMap.clear();
        DeviceInfo.devices.clear();
        AppHost.phone();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Three pictures in two albums, Camera with a.jpg and b.jpg and Shots with c.png, which
        // give the chooser its all-pictures row and two album rows.
        media(images, "DCIM/Camera/a.jpg", 1 << 20, "Camera");
        media(images, "DCIM/Camera/b.jpg", 100, "Camera");
        media(images, "Pictures/Shots/c.png", 200, "Shots");
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/v.mp4", 2 << 20, null);
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/m.mp3", 300, null);
        file("Documents/d.pdf", 10);
        file("Download/x.apk", 20);
        file("Download/z.zip", 30);
        // A zip under a dot folder: the loaded zip list holds only z.zip, so this file is expected
        // to be skipped.
        file("Download/.hidden/y.zip", 30);
        // One phone contact, which the contacts row counts and names as Ann, then the separator
        // string, then the number.
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Ann");
        contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "5550100");
        app().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Parent folders are made first because the paths reach into folders that do not exist yet;
     * setLength gives the file its size without writing any bytes.
     */
    static File file(String path, long size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /**
     * Inserts a media-provider row that points at a real file of the same size; the album is set
     * only where one is given. Since the modified time is the path length, Pictures/Shots/c.png
     * (20 characters) is newer than DCIM/Camera/a.jpg (17), so Shots sorts before Camera.
     */
    static void media(Uri table, String path, long size, String album) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file(path, size).getPath());
        row.put(MediaStore.MediaColumns.SIZE, size);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, path.length()); // the longer, the newer
        if (album != null) {
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        }
        app().getContentResolver().insert(table, row);
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Runs the main looper until done, while the loader's threads work. */
    static void await(BooleanSupplier done) throws Exception {
        // Up to 500 rounds of 10 ms, about 5 s; each round runs whatever the loader's threads
        // posted to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after done turns true, so callbacks posted along with it have run before
        // the test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The activity that the app asked the system to start, as the system shows it. */
    static <T extends Activity> T next(Class<T> type) {
        // Taken from the application's queue, so each call consumes one started screen; the class
        // check fails at once if the app opened a different screen.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T shown = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /** A list row, laid out as on the screen. */
    static View row(RecyclerView list, int position) {
        // 720 px is the 360dp width at xhdpi's factor of 2. A height of up to 4000 px lets every
        // row bind, because a position that is not laid out has no view holder and the next line
        // would fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap, and the frame after it (ButterKnife takes one tap a frame). */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All-files access, an app op that Robolectric allows by default. */
    static void allFiles(boolean allowed) {
        // MODE_ERRORED refuses all-files access for this app's uid, and MODE_ALLOWED gives it
        // back.
        app().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app().getApplicationInfo().uid, app().getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The count label a row shows, for example 3 followed by the item suffix for the three
     * pictures.
     */
    String count(int n) {
        return n + main.getString(R.string.str_item);
    }

    LocalFragment localTab() throws Exception {
        main = (MainActivity) AppHost.start();
        tap(main.findViewById(R.id.rl_local));
        // A second idle runs work that was posted while the tap's own idle ran.
        shadowOf(Looper.getMainLooper()).idle();
        return main.localFragment;
    }

    /** With every permission held (all-files access is allowed by default): the tab once all groups are loaded. */
    LocalFragment loadedLocalTab() throws Exception {
        grant(MEDIA);
        grant(CONTACTS);
        LocalFragment local = localTab();
        // The three flags turn true as the media, other and document groups finish loading.
        await(() -> LocalFileLoader.mediaGranted && LocalFileLoader.otherGranted && LocalFileLoader.docGranted);
        return local;
    }

    @Test
    public void localTabLoadsHeldPermissionsAtStartAndShowsCountsAndStorageBar() throws Exception {
        // Robolectric's StatFs uses 4096-byte blocks: 15 625 000 blocks × 4096 = 64 000 000 000
        // bytes, and 122 070 free blocks × 4096 is about 500 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 15_625_000, 122_070, 122_070); // 64 GB, 500 MB free
        LocalFragment local = loadedLocalTab();
        // The storage bar stays hidden until its delayed update; after 7 s of looper time it
        // shows.
        assertEquals(View.GONE, local.view_jpg.getVisibility());
        idleFor(7);
        assertEquals(DeviceInfo.deviceName, local.tvDeviceName.getText().toString());
        // 500 MB free prints as 0GB, so free space under one GB shows as zero.
        assertTrue(local.tvSpace.getText().toString().matches("0GB .+ / 64 GB .+"));
        int[] counts = {3, 1, 1, 1, 1, 1, 1};
        assertEquals(7, local.rlvLocal.getAdapter().getItemCount());
        for (int i = 0; i < 7; i++) {
            View row = row(local.rlvLocal, i);
            assertEquals(main.getString(FileData.titleResIds[i]), text(row, R.id.tv_nick));
            assertEquals(count(counts[i]), text(row, R.id.tv_size));
            assertEquals(View.GONE, row.findViewById(R.id.iv_loading).getVisibility());
        }
        assertEquals("Ann" + main.getString(R.string.str_normal_udid) + "5550100", FileData.otherFiles.get(0).getName());
        // Camera and Shots.
        assertEquals(2, FileData.albumList.size());
        assertEquals(View.VISIBLE, local.view_jpg.getVisibility());
        assertEquals(2f, ((android.widget.LinearLayout.LayoutParams) local.view_mp4.getLayoutParams()).weight, 0f);
    }

    @Test
    public void grantingAccessForACategoryStartsItsLoading() throws Exception {
        // With all-files access refused and no runtime grant, the pictures and contacts rows both
        // show the permission error.
        allFiles(false);
        LocalFragment local = localTab();
        idleFor(2);
        String missing = main.getString(R.string.error_permission);
        assertEquals(missing, text(row(local.rlvLocal, 0), R.id.tv_size));
        assertEquals(missing, text(row(local.rlvLocal, 2), R.id.tv_size));

        // media: the runtime request for the API 34+ set
        tap(row(local.rlvLocal, 0));
        Intent request = shadowOf(app()).getNextStartedActivity();
        // The permission list travels in the extras; its length of 4 shows that the API 34+ set
        // was asked for.
        assertEquals(MEDIA.length, request.getStringArrayExtra("permissions").length);
        assertTrue(request.getComponent().getClassName().endsWith("PermissionActivity"));

        // documents: the all-files dialog, "now" opens the system setting; its return loads them
        tap(row(local.rlvLocal, 4));
        assertTrue(main.storagePermissionDialog.dialog.isShowing());
        tap(main.storagePermissionDialog.mInflateView.findViewById(R.id.tv_now));
        assertFalse(main.storagePermissionDialog.dialog.isShowing());
        // The setting opens for a result with request code 256, the same code the add-files test
        // expects.
        org.robolectric.shadows.ShadowActivity.IntentForResult setting = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", setting.intent.getAction());
        assertEquals(256, setting.requestCode);
        // Opening the setting grants nothing; the documents load only once access is allowed and
        // the main screen resumes.
        assertFalse(LocalFileLoader.docGranted);
        allFiles(true);
        // back from the setting, the main screen resumes
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        await(() -> LocalFileLoader.docGranted);
        idleFor(2);
        assertEquals(count(1), text(row(local.rlvLocal, 4), R.id.tv_size));
        assertEquals("d.pdf", FileData.docFiles.get(0).getName());
        // Only z.zip: y.zip in the hidden folder is left out.
        assertEquals(1, FileData.zipFiles.size());

        // contacts: the request, granted in the system dialog; the callback starts the loading
        tap(row(local.rlvLocal, 2));
        request = shadowOf(app()).getNextStartedActivity();
        String[] asked = request.getStringArrayExtra("permissions");
        assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);
        PermissionHelper.PermissionActivity dialog = Robolectric.buildActivity(PermissionHelper.PermissionActivity.class, request).setup().get();
        grant(CONTACTS);
        // The dialog's callback is run by hand with both results 0,
        // PackageManager.PERMISSION_GRANTED; the grant just before makes the held state match what
        // it reports.
        dialog.onRequestPermissionsResult(1, asked, new int[]{0, 0});
        await(() -> LocalFileLoader.otherGranted);
        idleFor(2);
        assertEquals(count(1), text(row(local.rlvLocal, 2), R.id.tv_size));

        // media granted while another tab shows: back on this one, its rows take it
        tap(main.findViewById(R.id.rl_home));
        idleFor(2);
        grant(MEDIA);
        tap(main.findViewById(R.id.rl_local));
        idleFor(2);
        assertFalse(missing.equals(text(row(local.rlvLocal, 1), R.id.tv_size)));
    }

    @Test
    public void chooserShowsAlbumsAndListsAndHandsTheSelectionOn() throws Exception {
        LocalFragment local = loadedLocalTab();
        idleFor(1);
        tap(row(local.rlvLocal, 0));
        FileChooseActivity chooser = next(FileChooseActivity.class);
        assertEquals(View.VISIBLE, chooser.rlv_album.getVisibility());
        // All pictures plus the two albums.
        assertEquals(3, chooser.rlv_album.getAdapter().getItemCount());

        // all pictures, then the albums, newest first: Shots, Camera; Camera is a 4-column grid of its two pictures
        tap(row(chooser.rlv_album, 2));
        assertEquals(View.VISIBLE, chooser.rlv_file.getVisibility());
        assertEquals(4, ((GridLayoutManager) chooser.rlv_file.getLayoutManager()).getSpanCount());
        assertEquals(2, chooser.rlv_file.getAdapter().getItemCount());
        tap(chooser.tvSend);
        // Send with nothing selected only shows this toast.
        assertEquals(main.getString(R.string.str_please_select_your_data_trans), ShadowToast.getTextOfLatestToast());
        tap(row(chooser.rlv_file, 0).findViewById(R.id.iv_show));
        // The send label counts the selection: 1 after one picture.
        assertEquals(main.getString(R.string.str_has_selected_detail, 1), chooser.tvSend.getText().toString());
        tap(chooser.tv_select);
        // Select all marks both Camera pictures; the second tap clears them and disables send.
        assertEquals(2, SelectionManager.getInstance().selectedMap.size());
        assertEquals(main.getString(R.string.deselect_all), chooser.tv_select.getText().toString());
        tap(chooser.tv_select);
        assertTrue(SelectionManager.getInstance().selectedMap.isEmpty());
        assertFalse(chooser.tvSend.isEnabled());

        // back: to the albums, once more: out
        tap(chooser.tv_select);
        // Both pictures are selected again, then back leaves the grid for the album list and drops
        // the selection, while the chooser stays open.
        tap(chooser.fl_back);
        assertEquals(View.VISIBLE, chooser.rlv_album.getVisibility());
        assertTrue(SelectionManager.getInstance().selectedMap.isEmpty());
        assertFalse(chooser.isFinishing());

        // the title popup: music, a one-column list
        tap(chooser.findViewById(R.id.ll_title));
        assertTrue(chooser.typePopup.isShowing());
        tap(row(chooser.typePopup.getContentView().findViewById(R.id.rlv_type), 3));
        // Popup row 3 is music, which the chooser holds as fileType 4, a value that differs from
        // the row index.
        assertEquals(4, chooser.fileType);
        assertEquals(main.getString(FileData.titleResIds[3]), chooser.tvTitle.getText().toString());
        assertEquals(1, ((GridLayoutManager) chooser.rlv_file.getLayoutManager()).getSpanCount());
        tap(row(chooser.rlv_file, 0));
        // Sending finishes the chooser and hands the song to the main screen's share popup.
        tap(chooser.tvSend);
        assertTrue(chooser.isFinishing());
        idleFor(1);
        assertEquals("m.mp3", main.outerShareFiles.get(0).getName());
        assertTrue(main.outerSharePopup.isShowing());
    }

    @Test
    public void addFilesDuringATransferOpensTheLocalList() throws Exception {
        // Media is granted, all-files access refused and contacts not granted, so the list shows
        // counts for pictures and the error for contacts.
        grant(MEDIA);
        allFiles(false);
        main = (MainActivity) AppHost.start();
        await(() -> LocalFileLoader.mediaGranted);
        // Both passes share the app's statics: the Android pass leaves the documents loaded, and
        // the iOS pass, with only 3 rows, never reaches the documents row.
        for (String platform : new String[]{"Android", "iOS"}) {
            com.mobie.lib_tool.bean.SubCmdDeviceInfo peer = new com.mobie.lib_tool.bean.SubCmdDeviceInfo(platform,
                    "Peer" + platform, "127.0.0.1", "id" + platform, 23490, "1.0", 3);
            peer.setToken("token");
            DeviceInfo.devices.add(peer);
            // The connect intent for the peer just added, which opens the transfer screen.
            main.startActivity(main.buildConnectIntent(peer.getDeviceName(), peer.getIp(), peer.getDeviceId(), false, false));
            FileTransActivity transfer = next(FileTransActivity.class);
            tap(transfer.tv_sent);
            LocalActivity local = next(LocalActivity.class);
            // An iOS peer gets 3 categories, any other peer all 7.
            int rows = platform.equals("iOS") ? 3 : 7;
            assertEquals(rows, local.rlvFileType.getAdapter().getItemCount());
            assertEquals(count(3), text(row(local.rlvFileType, 0), R.id.tv_size));
            assertEquals(main.getString(R.string.error_permission), text(row(local.rlvFileType, 2), R.id.tv_size));
            if (rows == 7) {
                // documents: all-files access asked from here; back on this screen they load
                tap(row(local.rlvFileType, 4));
                tap(local.storagePermissionDialog.mInflateView.findViewById(R.id.tv_now));
                assertEquals(256, shadowOf(local).getNextStartedActivityForResult().requestCode);
                allFiles(true);
                InstrumentationRegistry.getInstrumentation().callActivityOnResume(local);
                await(() -> LocalFileLoader.docGranted);
                idleFor(2);
                assertEquals(count(1), text(row(local.rlvFileType, 4), R.id.tv_size));
            }
            // back on the screen, a row with its permission opens the chooser for an iOS peer or not at once
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(local);
            tap(row(local.rlvFileType, 1));
            FileChooseActivity chooser = next(FileChooseActivity.class);
            assertEquals(2, chooser.fileType);
            // The chooser is told whether the peer runs iOS.
            assertEquals(platform.equals("iOS"), chooser.isIosPlatform);
            assertTrue(local.isFinishing());
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(local);
            idleFor(2);
            assertNull(local.refreshTask); // no refresh outlives the screen
        }
    }
}
