/*
 * Sets up app-wide state when the process starts: it stores the singleton, launches a background
 * task, configures crash reporting and registers an activity tracker. Crash reports are uploaded
 * only from the main process. The main process is found by reading this process's own command line
 * from /proc and comparing it with the package name.
 */
package pelrivo.filetransfer.shareapp;

import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import appbase.BaseApp;

import tasks.BackgroundTask;

import tracker.ActivityTracker;

public class MobieApp extends BaseApp {

    public int startedActivityCount=0;
    /**
     * Set in onCreate, so it is null until the Application object has been created.
     */
    public static MobieApp instance;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        new Thread(new BackgroundTask(this)).start();

        String packageName = getPackageName();
        int myPid = android.os.Process.myPid();
        String processName = null;
        BufferedReader cmdlineReader = null;
        try {
            // The cmdline file holds NUL-separated arguments and has no newline, so readLine
            // returns all of it. trim then strips the trailing NUL characters, because they are
            // below the space character.
            cmdlineReader = new BufferedReader(new FileReader("/proc/" + myPid + "/cmdline"));
            processName = cmdlineReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (cmdlineReader != null) {
                    cmdlineReader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Upload is on when the name could not be read or equals the package name. A secondary
        // process such as "pkg:remote" gets false.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);

        registerActivityLifecycleCallbacks(new ActivityTracker(this));

    }


}
