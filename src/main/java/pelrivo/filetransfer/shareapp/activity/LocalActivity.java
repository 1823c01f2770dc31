/*
 * Lists the local file categories with their counts, rebuilding the rows every second from the
 * shared FileData lists until all three permission flags from LocalFileLoader are set. initViews
 * clears the shared selection and prepares labels, with a shorter iOS set when the caller says so.
 * Each onResume posts message 2, which starts the refresh task only when none is running, and
 * onDestroy removes both the message and the task. A return from the all-files settings page also
 * triggers a reload through LocalFileLoader.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.adapter.LocalAdapter;

import app.base.BaseTransferActivity;
import app.util2.LocalFileLoader;
import app.util2.PermissionHelper;
import app.util2.SelectionManager;

import app.callback.ListJoiner;
import app.callback.LocalItemClickListener;
import app.dialog.HigherPermissionDialog;

import listener.FileTypeSelectListener;

import config.AppConstants;
import data.FileData;

public class LocalActivity extends BaseTransferActivity {

    @BindView(R.id.fl_back)
    public FrameLayout fl_back;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.rlv_file_type)
    public RecyclerView rlvFileType;

    /**
     * Read from KEY_PLATFORM_IS_IOS; when true only three category rows are built instead of
     * seven.
     */
    public boolean isIos;

    /**
     * Non-null while the refresh loop is scheduled; message 2 checks it so a second loop is never
     * started beside the first.
     */
    public LocalRefreshTask refreshTask;
    public int clickedPosition = 0;
    /**
     * First resume starts the loop at once; later resumes wait 1000 ms.
     */
    public int resumeCount = 0;

    public List<String> typeNames;
    public HigherPermissionDialog storagePermissionDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_local;
    }


    @OnClick(R.id.fl_back)
    public void onClick(View v) {
        if (v.getId() == R.id.fl_back) {
            finish();

        }
    }

 

    @Override
    public void initViews() {

        // Any earlier selection in the shared map is dropped when this screen opens.
        SelectionManager.getInstance().selectedMap.clear();
        tvTitle.setText(getResources().getString(R.string.str_local));
        fl_back.setVisibility(View.VISIBLE);
        // All-files access is asked through this dialog; its "now" button opens the settings page.
        storagePermissionDialog = new HigherPermissionDialog();
        storagePermissionDialog.callback = new FileTypeSelectListener(this);

        isIos = this.getIntent().getBooleanExtra("KEY_PLATFORM_IS_IOS", false);


        typeNames = new ArrayList<>();
        // The names must follow the same order as the icon array and the count rows built by the
        // refresh task.
        Integer[] typeNamesSrc = isIos ? FileData.iosTypeNames : FileData.typeNames;
        for (int res : typeNamesSrc) {
            typeNames.add(getResources().getString(res));
        }


        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rlvFileType.setLayoutManager(layoutManager);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending start message and runs stops the self-reposting task from touching
        // this activity's views after destroy.
        handler.removeMessages(2);
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
            refreshTask = null;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Back from the all-files access setting opened here: the groups held load, as on the main screen.
        if (AppConstants.pendingSettings) {
            AppConstants.pendingSettings = false;
            // Reloads with the permission states as they are now, after the user may have changed
            // them in settings.
            LocalFileLoader.load(this, PermissionHelper.hasMediaPermission(this), PermissionHelper.hasDocPermission(this), PermissionHelper.hasOtherPermission(this));
        }

        handler.sendEmptyMessageDelayed(2, resumeCount == 0 ? 0 : 1000);
        resumeCount++;

    }


    /**
     * Message 2 only creates and posts the task when refreshTask is null, so repeated resumes do
     * not stack loops.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 2) {
                if (refreshTask == null) {
                    refreshTask = new LocalRefreshTask();
                    handler.post(refreshTask);
                }
            }

        }
    };


    /**
     * Number of runs since the loop started, compared with 6 to decide when to stop.
     */
    public int checkCount = 0;


    public class LocalRefreshTask implements Runnable {
        @Override
        public void run() {

            // Permissions are read on every run so a change made in settings shows within a
            // second.
            boolean hasMediaPermission = PermissionHelper.hasMediaPermission(LocalActivity.this);
            boolean hasDocPermission = PermissionHelper.hasDocPermission(LocalActivity.this);
            boolean hasOtherPermission = PermissionHelper.hasOtherPermission(LocalActivity.this);

            List<String> fileSizes = new ArrayList<>();

            String str = getResources().getString(R.string.str_item);


            // Rows are images, videos and other, then, off iOS, audio, documents, apps and
            // archives; media permission guards images, videos and audio, the other permission
            // guards the third row, and document permission the last three, any missing permission
            // showing error_permission.
            fileSizes.add(hasMediaPermission ? ListJoiner.appendSizeAndSeparator(FileData.jpgFiles, new StringBuilder(), str) : LocalActivity.this.getResources().getString(R.string.error_permission));
            fileSizes.add(hasMediaPermission ? FileData.mp4Files.size() + str : LocalActivity.this.getResources().getString(R.string.error_permission));
            fileSizes.add(hasOtherPermission ? ListJoiner.appendSizeAndSeparator(FileData.otherFiles, new StringBuilder(), str) : LocalActivity.this.getResources().getString(R.string.error_permission));

            if (!isIos) {

                fileSizes.add(hasMediaPermission ? FileData.mp3Files.size() + str : LocalActivity.this.getResources().getString(R.string.error_permission));
                fileSizes.add(hasDocPermission ? ListJoiner.appendSizeAndSeparator(FileData.docFiles, new StringBuilder(), str) : LocalActivity.this.getResources().getString(R.string.error_permission));
                fileSizes.add(hasDocPermission ? ListJoiner.appendSizeAndSeparator(FileData.appFiles, new StringBuilder(), str) : LocalActivity.this.getResources().getString(R.string.error_permission));
                fileSizes.add(hasDocPermission ? ListJoiner.appendSizeAndSeparator(FileData.zipFiles, new StringBuilder(), str) : LocalActivity.this.getResources().getString(R.string.error_permission));
            }
            // A new adapter is attached on every run, replacing the previous rows and their
            // listener.
            LocalAdapter adapter = new LocalAdapter(LocalActivity.this, Arrays.asList(isIos ? FileData.iosTypeIcons : FileData.typeIcons), typeNames, fileSizes);
            rlvFileType.setAdapter(adapter);
            adapter.listener = new LocalItemClickListener(LocalActivity.this);
            // The task reposts itself before the stop check, so removeCallbacks below cancels
            // exactly this post.
            handler.postDelayed(this, 1000);

            // Every sixth run, stop refreshing once all flags are ready; otherwise check again next run
            checkCount++;
            // Runs 1 to 5 only count; at run 6 a missing flag resets the count to 5, so every
            // later run checks again until all three flags are true.
            if (checkCount == 6) {
                if (!LocalFileLoader.docGranted || !LocalFileLoader.mediaGranted || !LocalFileLoader.otherGranted)
                    checkCount--;
                else
                    try {
                        checkCount = 0;
                        handler.removeCallbacks(refreshTask);
                        // With refreshTask null, the next onResume message starts a fresh loop.
                        refreshTask = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    }

}
