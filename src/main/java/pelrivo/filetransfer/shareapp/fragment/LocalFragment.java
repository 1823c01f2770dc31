/*
 * Shows the local storage screen: the device name, free and total storage with a two-part bar, and
 * a list whose seven rows show item counts from FileData's static lists or a permission error.
 * Message 1, sent one second after onResume or after the fragment is shown again, starts
 * RefreshTask, which reloads the counts each second while the fragment is added and visible. When
 * the loop reaches its sixth tick with all three LocalFileLoader flags true, applyStorageUsage
 * splits the used part of the bar into category segments and the loop stops. Tapping a row either
 * requests a missing permission or opens FileChooseActivity.
 */
package pelrivo.filetransfer.shareapp.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.mobie.lib_tool.bean.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.FileChooseActivity;
import pelrivo.filetransfer.shareapp.activity.MainActivity;
import pelrivo.filetransfer.shareapp.adapter.LocalAdapter;

import app.util2.LocalFileLoader;
import app.util2.AppUtil;
import app.util2.PermissionHelper;

import app.callback.ListJoiner;

import config.DeviceInfo;
import data.FileData;
import config.PermissionArrays;

import base.BaseFragment;

import app.callback.MainFilePermissionCallback;
import app.callback.MainStoragePermissionCallback;

/**
 * The static applyStorageUsage, the handler and RefreshTask all read and write the public fields
 * below.
 */
public class LocalFragment extends BaseFragment {
    /**
     * These view fields are filled by LocalFragment_ViewBinding from the inflated layout and set
     * to null again when it unbinds.
     */
    @BindView(R.id.rlv_local)
    public RecyclerView rlvLocal;
    @BindView(R.id.tv_space)
    public TextView tvSpace;
    /**
     * view_free and view_use are given weights from freeSpace and usedSpace in onViewCreated.
     */
    @BindView(R.id.view_free)
    public View view_free;
    @BindView(R.id.view_use)
    public LinearLayout view_use;
    @BindView(R.id.view_jpg)
    public View view_jpg;
    @BindView(R.id.view_mp4)
    public View view_mp4;
    @BindView(R.id.view_mp3)
    public View view_mp3;
    @BindView(R.id.view_doc)
    public View view_doc;
    @BindView(R.id.view_app)
    public View view_app;
    @BindView(R.id.view_zip)
    public View view_zip;
    @BindView(R.id.view_other)
    public View view_other;
    @BindView(R.id.tv_device_name)
    public TextView tvDeviceName;
    /**
     * Row titles, one per FileData.titleResIds entry, passed to LocalAdapter and matched by index
     * with the icons and counts.
     */
    public List<String> titles;
    public MainActivity activity;

    /**
     * Last tapped row position; FileChooseActivity receives it plus one.
     */
    public int selectedType = 0;


    /**
     * Called from RefreshTask once all three permission flags are set. For each non-null category
     * list it adds every file's getSize into the matching field, then divides by 1024 twice with
     * integer division, so 4,194,304 becomes 4 and 1,500,000 becomes 1. FileData.otherFiles is not
     * summed; its share falls into the remainder of usedSpace. The six results and that remainder
     * become the layout weights of the seven segment views.
     */
    public static void applyStorageUsage(LocalFragment localFragment) {
        // A null list leaves its field unchanged and skips the division.
        if (FileData.jpgFiles != null) {
            for (FileInfo value : FileData.jpgFiles) {
                localFragment.jpgSize += value.getSize();
            }
            localFragment.jpgSize = localFragment.jpgSize / 1024 / 1024;
        }
        if (FileData.mp4Files != null) {
            for (FileInfo value : FileData.mp4Files) {
                localFragment.mp4Size += value.getSize();
            }
            localFragment.mp4Size = localFragment.mp4Size / 1024 / 1024;
        }

        if (FileData.mp3Files != null) {
            for (FileInfo value : FileData.mp3Files) {
                localFragment.mp3Size += value.getSize();
            }
            localFragment.mp3Size = localFragment.mp3Size / 1024 / 1024;
        }
        if (FileData.docFiles != null) {
            for (FileInfo value : FileData.docFiles) {
                localFragment.docSize += value.getSize();
            }
            localFragment.docSize = localFragment.docSize / 1024 / 1024;
        }
        if (FileData.appFiles != null) {
            for (FileInfo value : FileData.appFiles) {
                localFragment.appSize += value.getSize();
            }
            localFragment.appSize = localFragment.appSize / 1024 / 1024;
        }
        if (FileData.zipFiles != null) {
            for (FileInfo value : FileData.zipFiles) {
                localFragment.zipSize += value.getSize();
            }
            localFragment.zipSize = localFragment.zipSize / 1024 / 1024;
        }
        // Whatever part of usedSpace the six categories don't account for goes to the "other"
        // segment.
        long otherSize = localFragment.usedSpace - localFragment.jpgSize - localFragment.mp4Size - localFragment.mp3Size - localFragment.docSize
                - localFragment.appSize - localFragment.zipSize;

        localFragment.view_jpg.setVisibility(View.VISIBLE);
        localFragment.view_mp4.setVisibility(View.VISIBLE);
        localFragment.view_mp3.setVisibility(View.VISIBLE);
        localFragment.view_doc.setVisibility(View.VISIBLE);
        localFragment.view_app.setVisibility(View.VISIBLE);
        localFragment.view_zip.setVisibility(View.VISIBLE);
        localFragment.view_other.setVisibility(View.VISIBLE);
        // Width 0 plus a weight lets a LinearLayout parent share its width among the segments by
        // weight; each long size is converted to a float weight.
        LinearLayout.LayoutParams layoutParams_jpg = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, localFragment.jpgSize);
        localFragment.view_jpg.setLayoutParams(layoutParams_jpg);
        LinearLayout.LayoutParams layoutParams_mp4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, localFragment.mp4Size);
        localFragment.view_mp4.setLayoutParams(layoutParams_mp4);
        LinearLayout.LayoutParams layoutParams_mp3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, localFragment.mp3Size);
        localFragment.view_mp3.setLayoutParams(layoutParams_mp3);

        LinearLayout.LayoutParams layoutParams_doc = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, localFragment.docSize);
        localFragment.view_doc.setLayoutParams(layoutParams_doc);
        LinearLayout.LayoutParams layoutParams_app = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, localFragment.appSize);
        localFragment.view_app.setLayoutParams(layoutParams_app);
        LinearLayout.LayoutParams layoutParams_zip = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, localFragment.zipSize);
        localFragment.view_zip.setLayoutParams(layoutParams_zip);
        LinearLayout.LayoutParams layoutParams_other = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, otherSize);
        localFragment.view_other.setLayoutParams(layoutParams_other);
    }

    @Override
    public void onResume() {
        // The re-check runs once per time the flag is set, then clears it. It passes the media,
        // doc and other results to LocalFileLoader in load's argument order.
        if (activity.checkPermissionOnResume) {
            activity.checkPermissionOnResume = false;
            boolean mediaGranted = PermissionHelper.hasMediaPermission(activity);
            boolean docGranted = PermissionHelper.hasDocPermission(activity);
            boolean otherGranted = PermissionHelper.hasOtherPermission(activity);
            LocalFileLoader.load(activity, mediaGranted, docGranted, otherGranted);
        }
        // Message 1 starts the refresh loop after one second; the handler ignores it while a loop
        // is already running.
        handler.sendEmptyMessageDelayed(1, 1000);
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_local;
    }

    /**
     * The cast requires the host to be MainActivity; activity is used by every permission check,
     * the adapter and the intents below.
     */
    @Override
    public void bindActivity() {
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // RefreshTask ends itself while the fragment is not visible, so showing it again schedules
        // a fresh start.
        if (!hidden) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Both stay 0 unless onViewCreated parses the storage spec, and the bar is then given zero
     * weights.
     */
    public long freeSpace, usedSpace;
    public long jpgSize, mp4Size, mp3Size, docSize, appSize, zipSize;

    @Override
    public void onViewCreated(View view) {
        titles = new ArrayList<>();
        for (int value : FileData.titleResIds) {
            titles.add(getResources().getString(value));
        }
        tvDeviceName.setText(DeviceInfo.deviceName);
        if (DeviceInfo.deviceName.length() >= 15) {
            tvDeviceName.setTextSize(15);
        } else {
            tvDeviceName.setTextSize(20);
        }
        // Storage figures are read only when the fragment is added and visible; otherwise
        // freeSpace and usedSpace keep their earlier values.
        if (isAdded() && isVisibleToUser) {
            File directory = Environment.getDataDirectory();
            String spec = AppUtil.getStorageSpec(activity, directory);
            // A spec that doesn't split into exactly two parts leaves the text and both fields
            // unchanged; a part that is not a whole number makes Long.parseLong throw
            // NumberFormatException.
            String[] split = spec.split("/");
            if (split.length == 2) {
                // The first figure is labelled free and the second total. So freeSpace holds the
                // free figure and usedSpace holds the total minus it, both multiplied by 1024. For
                // example, "12/64" gives freeSpace 12288 and usedSpace 53248.
                freeSpace = (Long.parseLong(split[0])) * 1024;
                usedSpace = (Long.parseLong(split[1])) * 1024 - freeSpace;
                tvSpace.setText(split[0] + "GB" + " " + getResources().getString(R.string.str_free) + " / " + split[1] + " GB " + getResources().getString(R.string.str_total));
            }
        }
        LinearLayout.LayoutParams useParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, usedSpace);
        view_use.setLayoutParams(useParams);
        LinearLayout.LayoutParams freeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, freeSpace);
        view_free.setLayoutParams(freeParams);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        rlvLocal.setLayoutManager(layoutManager);
        rlvLocal.setNestedScrollingEnabled(false);
        // First fill of the list; RefreshTask repeats it each second.
        loadCategoryCounts();
    }

    /**
     * Rebuilds the count strings and a new adapter on every call. Rows are ordered image, video,
     * other, audio, doc, app and zip, which fixes the positions 0 to 6 that onItemClick maps to
     * permission groups. A row gets its count string only if its group is granted, otherwise the
     * error_permission text; video and audio call size() directly, so mp4Files and mp3Files must
     * be non-null once media is granted.
     */
    public final void loadCategoryCounts() {
        boolean mediaGranted = PermissionHelper.hasMediaPermission(activity);
        boolean docGranted = PermissionHelper.hasDocPermission(activity);
        boolean otherGranted = PermissionHelper.hasOtherPermission(activity);
        ArrayList<String> counts = new ArrayList<>();
        String itemLabel = getResources().getString(R.string.str_item);
        String imageCount = mediaGranted ?
                ListJoiner.appendSizeAndSeparator(FileData.jpgFiles, new StringBuilder(), itemLabel)
                : getResources().getString(R.string.error_permission);
        counts.add(imageCount);
        String videoCount = mediaGranted ? FileData.mp4Files.size() + itemLabel
                : getResources().getString(R.string.error_permission);
        counts.add(videoCount);
        String otherCount = otherGranted ?
                ListJoiner.appendSizeAndSeparator(FileData.otherFiles, new StringBuilder(), itemLabel)
                : getResources().getString(R.string.error_permission);
        counts.add(otherCount);
        String audioCount = mediaGranted
                ? FileData.mp3Files.size() + itemLabel : getResources().getString(R.string.error_permission);
        counts.add(audioCount);
        String docCount = docGranted
                ? ListJoiner.appendSizeAndSeparator(FileData.docFiles, new StringBuilder(), itemLabel)
                : getResources().getString(R.string.error_permission);
        counts.add(docCount);
        String appCount = docGranted
                ? ListJoiner.appendSizeAndSeparator(FileData.appFiles, new StringBuilder(), itemLabel)
                : getResources().getString(R.string.error_permission);
        counts.add(appCount);
        String zipCount = docGranted
                ? ListJoiner.appendSizeAndSeparator(FileData.zipFiles, new StringBuilder(), itemLabel)
                : getResources().getString(R.string.error_permission);
        counts.add(zipCount);

        // Icons, titles and counts are matched by index, so all three must follow the same row
        // order.
        LocalAdapter localAdapter = new LocalAdapter(activity, Arrays.asList(FileData.iconIds), titles, counts);
        rlvLocal.setAdapter(localAdapter);
        // Each call replaces the adapter, so the listener is attached anew every time.
        localAdapter.listener = new LocalAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                // Taps are ignored unless the fragment is added and visible. Positions 0, 1 and 3
                // need media, 2 needs other and 4 to 6 need doc permission; a tap on a row whose
                // group is missing sets blocked, so it never opens the chooser and must be
                // repeated after the grant.
                if (isAdded() && isVisibleToUser) {
                    boolean mediaReady = PermissionHelper.hasMediaPermission(activity);
                    boolean docReady = PermissionHelper.hasDocPermission(activity);
                    boolean otherReady = PermissionHelper.hasOtherPermission(activity);
                    boolean blocked = false;
                    if (!mediaReady && (position == 0 || position == 1 || position == 3)) {
                        String[] required;
                        // The permission set depends on the API level: 34 and up, exactly 33, or
                        // older.
                        if (Build.VERSION.SDK_INT >= 34) {
                            required = PermissionArrays.android14Permissions;
                        } else if (Build.VERSION.SDK_INT == 33) {
                            required = PermissionArrays.android13Permissions;
                        } else {
                            required = PermissionArrays.legacyPermissions;
                        }
                        // A request is made only if part of the set is missing, but the tap stays
                        // blocked either way.
                        if (!PermissionHelper.hasPermissions(activity, required)) {
                            PermissionHelper.requestPermissions(activity, required,
                                    new MainStoragePermissionCallback(activity));
                        }
                        blocked = true;
                    } else if (!otherReady && position == 2) {
                        String[] required = PermissionArrays.otherPermissions;
                        if (!PermissionHelper.hasPermissions(activity, required)) {
                            PermissionHelper.requestPermissions(activity, required,
                                    new MainFilePermissionCallback(activity));
                        }
                        blocked = true;
                    } else if (!docReady && (position == 4 || position == 5 || position == 6)) {
                        // On API 30 and up, document rows need all-files access, so the activity's
                        // storage dialog is shown instead of a runtime request; below 23 nothing
                        // is requested, yet the tap is still blocked.
                        if (Build.VERSION.SDK_INT >= 30) {
                            if (!Environment.isExternalStorageManager()) {
                                activity.storagePermissionDialog.show(activity);
                            }
                        } else if (Build.VERSION.SDK_INT >= 23) {
                            String[] required = PermissionArrays.legacyPermissions;
                            if (!PermissionHelper.hasPermissions(activity, required)) {
                                PermissionHelper.requestPermissions(activity, required,
                                        new MainStoragePermissionCallback(activity));
                            }
                        }
                        blocked = true;
                    }
                    if (!blocked) {
                        selectedType = position;
                        Intent intent = new Intent(activity, FileChooseActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_SELECT_ENTER", "LocalFragment");
                        // The type sent is position plus one, so tapping the doc row at position 4
                        // sends 5.
                        bundle.putInt("KEY_SKIP_TYPE", selectedType + 1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemCheckChange(int position, boolean isChecked) {

            }
        };
    }

    /**
     * Ticks of the current loop, reset to 0 only after the storage bar is drawn; a loop that stops
     * while hidden leaves its count to the next loop.
     */
    public int refreshCount = 0;
    /**
     * Non-null while a loop runs; the handler checks it so that at most one loop runs at a time.
     */
    public RefreshTask refreshTask;
    /**
     * The no-argument Handler runs on the looper of the thread that constructs the fragment.
     * Message 1 starts a loop only when none is running; other values do nothing.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (refreshTask == null) {
                        refreshTask = new RefreshTask();
                        handler.post(refreshTask);
                    }
                    break;
            }
        }
    };


    // Reloads the category counts every second; on the sixth tick with all permissions
    // granted it draws the storage usage bar and stops.
    public class RefreshTask implements Runnable {

        @Override
        public void run() {
            if (isAdded() && isVisibleToUser) {
                loadCategoryCounts();
                // The next tick is scheduled before the count check, so the loop continues unless
                // the success branch removes it.
                handler.postDelayed(this, 1000);
                refreshCount++;
                if (refreshCount == 6) {
                    if (!LocalFileLoader.mediaGranted || !LocalFileLoader.otherGranted
                            || !LocalFileLoader.docGranted) {
                        // Holding the count at 5 makes every following tick retry the check until
                        // all three LocalFileLoader flags are true.
                        refreshCount--;
                        return;
                    }
                    // If applyStorageUsage throws, refreshCount stays at 6, so later ticks pass 6
                    // and keep reloading counts without reaching the bar step again.
                    try {
                        applyStorageUsage(LocalFragment.this);
                        refreshCount = 0;
                        // Removes the tick posted above, ending the loop; clearing refreshTask
                        // lets the next message 1 start a new one.
                        handler.removeCallbacks(refreshTask);
                        refreshTask = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Not shown: the loop ends, so the next message 1 can start a fresh one.
                refreshTask = null;
            }
        }
    }
}
