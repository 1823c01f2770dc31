/*
 * Process-wide static store of the local files, grouped by category, plus the resource ids that
 * label and draw those categories. A category has the same index in titleResIds and iconIds as in
 * the field order of the lists, so position n in one array matches position n in the other. The
 * iOS arrays repeat the first three entries of the full ones.
 */
package data;

import android.os.AsyncTask;

import com.mobie.lib_tool.bean.FileInfo;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import bean.AlbumInfo;
import pelrivo.filetransfer.shareapp.R;

/**
 * The local files by category, in the fixed order images, videos, contacts, music, documents, APKs,
 * archives (iOS peers take only the first three). The loader replaces each list in one go.
 */
public class FileData {

    /**
     * Defaults to AsyncTask's shared thread pool, so tasks submitted here run off the main thread.
     */
    public static Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    public static ArrayList<FileInfo> jpgFiles = new ArrayList<>();
    public static ArrayList<FileInfo> mp4Files = new ArrayList<>();
    /**
     * otherFiles holds the contacts category, third in the order.
     */
    public static ArrayList<FileInfo> otherFiles = new ArrayList<>();
    public static ArrayList<FileInfo> mp3Files = new ArrayList<>();
    public static ArrayList<FileInfo> docFiles = new ArrayList<>();
    public static ArrayList<FileInfo> appFiles = new ArrayList<>();
    public static ArrayList<FileInfo> zipFiles = new ArrayList<>();

    /**
     * Picture albums, by folder.
     */
    public static ArrayList<AlbumInfo> albumList = new ArrayList<>();

    public static Integer[] titleResIds = {R.string.file_type_images, R.string.file_type_videos,
            R.string.file_type_contacts, R.string.file_type_music, R.string.file_type_documents,
            R.string.file_type_apps, R.string.file_type_archives};
    public static Integer[] iosTitleResIds = {R.string.file_type_images, R.string.file_type_videos,
            R.string.file_type_contacts};
    /**
     * typeNames and iosTypeNames alias the arrays above, so both names read the same elements.
     */
    public static Integer[] typeNames = titleResIds;
    public static Integer[] iosTypeNames = iosTitleResIds;

    public static Integer[] iconIds = {R.drawable.ic_image_placeholder, R.drawable.ic_row_video,
            R.drawable.ic_row_contacts, R.drawable.ic_row_music, R.drawable.ic_row_documents,
            R.drawable.ic_apk_default, R.drawable.ic_row_archives};
    public static Integer[] iosTypeIcons = {R.drawable.ic_image_placeholder, R.drawable.ic_row_video,
            R.drawable.ic_row_contacts};
    public static Integer[] typeIcons = iconIds;
}
