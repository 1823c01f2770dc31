/*
 * Launch screen that starts the app's background services and, after two seconds, hands off
 * through LaunchRunnable with a mode chosen from the stored login. A copy started from the
 * launcher while the app already has a task finishes at once. openMainActivity is the exit path:
 * it opens MainActivity, forwarding any files shared into the app, and closes this screen.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.mobie.keep.alive.AliveService;
import com.mobie.keep.alive.ServiceAction;
import com.mobie.lib_socket.tcp.service.FileTransService;
import com.mobie.lib_tool.bean.FileInfo;
import com.mobie.lib_tool.bean.UserInfo;

import java.io.Serializable;
import java.util.List;

import pelrivo.filetransfer.shareapp.R;

import app.base.BaseTransferActivity;
import app.callback.LaunchRunnable;
import app.util2.SerializedPrefs;
import app.util2.ToastUtil;

import config.ActivityFlags;

public class LaunchActivity extends BaseTransferActivity {


    /**
     * Request code for the PendingIntent handed to FileTransService.
     */
    public final static int DEFAULT_CODE = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_launch;
    }

    @Override
    public void initViews() {

        // When this is not the task root and the start is a launcher MAIN intent, the app is
        // already running, so finishing returns the user to the existing task.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        // The static context and a PendingIntent opening MainActivity are set before the service
        // starts so they are in place when it runs; FLAG_IMMUTABLE keeps the intent from being
        // altered by whoever fires it.
        FileTransService.mContext = LaunchActivity.this;
        FileTransService.pendingIntent = PendingIntent.getActivity(this, DEFAULT_CODE, new Intent(LaunchActivity.this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Intent intent = new Intent(LaunchActivity.this, FileTransService.class);
        intent.setAction("Action_Start");
        // From Android O on, a service started this way must be a foreground service, so
        // startForegroundService is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(intent);
        } else {
            this.startService(intent);
        }
        Intent intent2 = new Intent(this, AliveService.class);
        intent2.setAction(ServiceAction.START.name());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(intent2);
        } else {
            this.startService(intent2);

        }

        // Files shared into the app arrive under this extra; the list may be null.
        List<FileInfo> shareFiles = (List<FileInfo>) getIntent().getSerializableExtra("KEY_SHARE_FILEINFO_LIST");
        UserInfo user = (UserInfo) SerializedPrefs.readSerializable(LaunchActivity.this, "KEY_LOGIN_USER");

        // With no stored user or an empty email, mode 2 is used.
        if (user == null || TextUtils.isEmpty(user.getEmail())) {
            new Handler().postDelayed(new LaunchRunnable(this, shareFiles, 2), 2000L);
        } else {
            // If compareDate returns 1, mode 0 is used; otherwise the stored user is overwritten
            // with a blank one (id -1, null fields, 0) and mode 1 is used.
            if (ToastUtil.compareDate(user.getExpire(), ToastUtil.getCurrentDate()) == 1) {
                new Handler().postDelayed(new LaunchRunnable(this, shareFiles, 0), 2000L);
            } else {
                SerializedPrefs.writeSerializable(LaunchActivity.this, "KEY_LOGIN_USER", new UserInfo(-1l, null, null, null, 0));
                new Handler().postDelayed(new LaunchRunnable(this, shareFiles, 1), 2000L);
            }
        }
    }


    /**
     * Sets the global fromShare flag, forwards shareFiles only when non-empty, and finishes so
     * this screen leaves the back stack.
     */
    public final void openMainActivity(List<FileInfo> shareFiles, boolean fromShare) {
        ActivityFlags.fromShare = fromShare;

        if (shareFiles != null && !shareFiles.isEmpty()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("KEY_SHARE_FILEINFO_LIST", (Serializable) shareFiles);
            startActivity(intent);

        } else
            startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
