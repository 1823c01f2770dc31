/*
 * Static fields are filled when the class first loads. The public folders come from Environment,
 * and the save folders are built from them. createSaveDirs has to run before files are saved into
 * those folders.
 */
package config;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * App-wide state: the foreground activity (published by the base activity), the application context
 * (set by BaseApp) and the folders used for files.
 */
public class AppConstants {

    /**
     * Which codes the scanner accepts.
     */
    public enum CaptureMode {
        Capture_All, Capture_Pc, Capture_Phone
    }

    /**
     * The resumed activity.
     */
    public static Context context;
    public static Context appContext;

    /**
     * Simple class name of the resumed activity, under the names its readers use.
     */
    public static String type = "";
    public static String currentActivity = "";
    public static String currentActivityName = "";
    public static String currentPage = "";

    /**
     * True while an activity of the app is resumed.
     */
    public static boolean isActive;
    public static boolean isAppRunning;
    /**
     * Permissions to re-check on the main screen's next resume, which loads the groups held: true at start, and set
     * again when the all-files access settings are opened.
     */
    public static boolean pendingSettings = true;
    public static boolean returnedFromTrans;

    /**
     * Public folders a PC names when it pushes files.
     */
    public static String imageDir = publicDir(Environment.DIRECTORY_PICTURES);
    public static String videoDir = publicDir(Environment.DIRECTORY_MOVIES);
    public static String audioDir = publicDir(Environment.DIRECTORY_MUSIC);

    /**
     * Folders where received files are saved.
     */
    public static String imageSaveDir = imageDir + File.separator + "ShareApp";
    public static String videoSaveDir = videoDir + File.separator + "ShareApp";
    public static String audioSaveDir = audioDir + File.separator + "ShareApp";
    public static String otherSaveDir = publicDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "ShareApp";

    private static String publicDir(String type) {
        // Returns the path even if the folder does not exist yet.
        return Environment.getExternalStoragePublicDirectory(type).getPath();
    }

    /**
     * Creates the save folders, which must exist before a received file is created in them.
     */
    public static void createSaveDirs() {
        for (String dir : new String[]{imageSaveDir, videoSaveDir, audioSaveDir, otherSaveDir}) {
            // mkdirs also creates missing parent folders and returns false when the folder already
            // exists, so calling again just returns false; the result is not checked.
            new File(dir).mkdirs();
        }
    }
}
