/*
 * Callback object that keeps an untyped target and casts it to whatever screen type a callback
 * needs. onFilesSelected treats the target as an Activity, so calling it with any other target
 * throws ClassCastException.
 */
package listener;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.mobie.lib_tool.bean.FileInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.dialog.HigherPermissionDialog;
import app.util2.EventHelper;
import app.util2.FileListHolder;
import config.AppConstants;
import pelrivo.filetransfer.shareapp.activity.LaunchActivity;
import pelrivo.filetransfer.shareapp.adapter.FileTypePopAdapter;

/**
 * Carries the activity it was made for: the file chooser reads it back on a type pick, the
 * all-files dialog on "now", and the share-in screen hands the shared files on through it.
 */
public class FileTypeSelectListener implements FileTypePopAdapter.OnTypeSelectListener, HigherPermissionDialog.PermissionCallback {
    public final Object target;

    public FileTypeSelectListener(Object target) {
        this.target = target;
    }

    /**
     * Starts the app with the shared files, which the launcher passes on to the main screen's share
     * popup, and closes the share screen. An empty list only closes it. While a screen of the app is
     * up, that screen takes the files (FileListHolder) and the app comes back to the front as from the
     * launcher.
     */
    public void onFilesSelected(List<FileInfo> files) {
        Activity activity = (Activity) target;
        // Both branches copy the list into a new ArrayList, so later changes to the caller's list
        // do not reach the receiver. A null or empty list skips both branches and only finishes.
        if (files != null && !files.isEmpty() && !TextUtils.isEmpty(AppConstants.currentActivity)) {
            EventHelper.post(new FileListHolder(new ArrayList<>(files)));
            activity.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(activity, LaunchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (files != null && !files.isEmpty()) {
            Intent intent = new Intent(activity, LaunchActivity.class);
            // The cast only selects the Serializable overload of putExtra; a java.util.ArrayList
            // already is Serializable.
            intent.putExtra("KEY_SHARE_FILEINFO_LIST", (Serializable) new ArrayList<>(files));
            activity.startActivity(intent);
        }
        // Runs on every path, including null or empty input.
        activity.finish();
    }
}
