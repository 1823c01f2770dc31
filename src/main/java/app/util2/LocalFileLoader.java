/*
 * Reads the device's media store, contacts and shared storage into the static lists of FileData,
 * one background task per permission group. load() hands each requested group to
 * FileData.executor; every task builds fresh local lists, assigns them to FileData, and only then
 * writes its volatile flag. Because of that order, a thread that reads a flag as true also sees
 * the lists assigned before it. Pictures, videos, music and scanned files all get their FileInfo
 * from newFileInfo. Contact entries are built by hand and have no real file behind their path.
 */
package app.util2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mobie.lib_tool.bean.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import bean.AlbumInfo;
import data.FileData;
import pelrivo.filetransfer.shareapp.R;

/**
 * The local file loader: once a permission group is granted it fills that group's FileData lists
 * on a worker thread and then raises the group's ready flag. Media fills pictures (and their
 * albums), videos and music; other fills contacts; doc scans shared storage for documents, APKs
 * and archives. Each list is replaced in one go, so readers never see a half-filled list.
 */
public class LocalFileLoader {
    /**
     * Each flag is set only after its lists are assigned and is never reset here, so a second load
     * keeps it true while the lists are refilled.
     */
    public static volatile boolean mediaGranted = false;
    public static volatile boolean otherGranted = false;
    public static volatile boolean docGranted = false;

    /**
     * The three groups run as separate executor tasks, so the order in which they finish depends
     * on FileData.executor. The application context is used so that the tasks do not keep the
     * caller's activity alive.
     */
    public static void load(Context context, final boolean media, final boolean doc, final boolean other) {
        final Context app = context.getApplicationContext();
        if (media) {
            FileData.executor.execute(new Runnable() {
                @Override
                public void run() {
                    loadMedia(app);
                    mediaGranted = true;
                }
            });
        }
        if (other) {
            FileData.executor.execute(new Runnable() {
                @Override
                public void run() {
                    loadContacts(app);
                    otherGranted = true;
                }
            });
        }
        if (doc) {
            FileData.executor.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<FileInfo> docs = new ArrayList<>();
                    ArrayList<FileInfo> apps = new ArrayList<>();
                    ArrayList<FileInfo> zips = new ArrayList<>();
                    // If listFiles returns null for the root, for example without access, all
                    // three lists come back empty and docGranted still becomes true.
                    scanFolder(Environment.getExternalStorageDirectory(), docs, apps, zips);
                    // The lists are assigned only after the whole walk, so readers see either the
                    // old lists or the complete new ones.
                    FileData.docFiles = docs;
                    FileData.appFiles = apps;
                    FileData.zipFiles = zips;
                    docGranted = true;
                }
            });
        }
    }

    /**
     * Pictures are queried with album grouping; videos and music are queried without it. Album
     * counts are taken once the picture query has filled every album. For example, 3 pictures in
     * bucket Camera and 1 in Screenshots give two albums with counts 3 and 1.
     */
    public static void loadMedia(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Insertion order is kept, so albums come out in the order of their newest picture,
        // because rows arrive newest first.
        Map<String, AlbumInfo> albums = new LinkedHashMap<>();
        ArrayList<FileInfo> pictures = queryMedia(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, albums);
        ArrayList<AlbumInfo> albumList = new ArrayList<>(albums.values());
        for (AlbumInfo album : albumList) {
            album.count = album.files.size();
        }
        ArrayList<FileInfo> videos = queryMedia(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        ArrayList<FileInfo> music = queryMedia(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        FileData.jpgFiles = pictures;
        FileData.albumList = albumList;
        FileData.mp4Files = videos;
        FileData.mp3Files = music;
    }

    /**
     * One FileInfo per row whose file still exists, newest first. With albums given, each picture is
     * also put into the album of its bucket.
     */
    public static ArrayList<FileInfo> queryMedia(ContentResolver resolver, Uri uri, Map<String, AlbumInfo> albums) {
        ArrayList<FileInfo> files = new ArrayList<>();
        // Column 2 is requested only when albums is given, and cursor.getString(2) is reached only
        // in that case.
        String[] projection = albums == null
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // A null cursor skips the loop. Any exception is caught below, and the rows read up to
        // that point are still returned.
        try (Cursor cursor = resolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Index rows whose path is empty or whose file is gone are skipped, so every
                // returned entry points to an existing file.
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    continue;
                }
                FileInfo info = newFileInfo(new File(path));
                files.add(info);
                if (albums != null) {
                    String bucket = cursor.getString(2);
                    // With no bucket name, the parent folder's name is used; for
                    // /sdcard/DCIM/Camera/a.jpg that is Camera.
                    if (bucket == null) {
                        bucket = new File(path).getParentFile().getName();
                    }
                    // Albums are keyed by name alone, so two folders with the same name merge into
                    // one album.
                    AlbumInfo album = albums.get(bucket);
                    if (album == null) {
                        album = new AlbumInfo();
                        album.name = bucket;
                        albums.put(bucket, album);
                    }
                    album.files.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * One entry per phone number: the name is "name" + separator + "number", the path a contact
     * path (the contact prefix plus the row id) that is unique per entry.
     */
    public static void loadContacts(Context context) {
        ArrayList<FileInfo> contacts = new ArrayList<>();
        // The separator and the prefix come from string resources and go into every entry's name
        // and path.
        String separator = context.getString(R.string.str_normal_udid);
        String prefix = context.getString(R.string.str_contact_udid);
        String[] projection = {ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(1);
                String number = cursor.getString(2);
                // Rows without a number are skipped. A missing name falls back to the number,
                // which then appears on both sides of the separator.
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                FileInfo info = new FileInfo();
                info.setName((name == null ? number : name) + separator + number);
                // Phone._ID is one per phone row, so a contact with two numbers gives two entries
                // with different paths. That matters because SelectionManager keys by path.
                info.setFilePath(prefix + cursor.getLong(0));
                contacts.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list is assigned even after an exception, holding the rows read so far.
        FileData.otherFiles = contacts;
    }

    /**
     * Walks a folder tree, skipping hidden folders, and sorts documents, APKs and archives into the
     * three lists.
     */
    public static void scanFolder(File folder, ArrayList<FileInfo> docs, ArrayList<FileInfo> apps, ArrayList<FileInfo> zips) {
        // A null folder or an unreadable one, where listFiles returns null, adds nothing. The
        // recursion goes as deep as the folder tree.
        File[] children = folder == null ? null : folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Names starting with a dot are skipped for files as well as for folders, and a
            // skipped folder's whole subtree is left out.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                scanFolder(child, docs, apps, zips);
            } else if (FileTypeUtils.isDocument(child.getPath())) {
                docs.add(newFileInfo(child));
            } else if (FileTypeUtils.isApk(child.getPath())) {
                apps.add(newFileInfo(child));
            } else if (FileTypeUtils.isArchive(child.getPath())) {
                zips.add(newFileInfo(child));
            }
        }
    }

    /**
     * The size comes from File.length, which gives 0 for a file that no longer exists.
     */
    public static FileInfo newFileInfo(File file) {
        FileInfo info = new FileInfo();
        info.setName(file.getName());
        info.setFilePath(file.getPath());
        info.setSize(file.length());
        return info;
    }
}
