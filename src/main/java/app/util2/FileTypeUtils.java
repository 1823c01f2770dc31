package app.util2;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import pelrivo.filetransfer.shareapp.R;

/**
 * File kinds by name extension (case-insensitive), sizes, the transfer key, and opening or saving a
 * received item.
 */
public class FileTypeUtils {

    /**
     * Authority of the FileProvider declared in the manifest (paths in res/xml/file_paths.xml).
     */
    public static final String AUTHORITY = "pelrivo.filetransfer.shareapp.fileprovider";

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "mov", "3gp", "avi", "mkv", "wmv", "flv", "m4v", "mpg", "mpeg", "rm", "rmvb", "webm", "ts");
    private static final List<String> AUDIOS = Arrays.asList("mp3", "wav", "aac", "flac", "ogg", "m4a", "wma", "amr", "mid", "midi", "opus");
    private static final List<String> DOCUMENTS = Arrays.asList("txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "rtf", "csv", "wps");
    private static final List<String> ARCHIVES = Arrays.asList("zip", "rar", "7z", "tar", "gz", "tgz", "bz2");

    /**
     * Lower-case extension of a name or path, "" when there is none.
     */
    private static String extension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * MIME type from the content resolver for a content:// uri, else from the extension; "" if unknown.
     */
    private static String mimeType(Context context, String path) {
        String type = null;
        if (path != null && path.startsWith("content://")) {
            type = context.getContentResolver().getType(Uri.parse(path));
        } else {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(path));
        }
        return type == null ? "" : type;
    }

    public static boolean isImage(String path) {
        return IMAGES.contains(extension(path));
    }

    public static boolean isImage(Context context, String path) {
        return isImage(path) || mimeType(context, path).startsWith("image/");
    }

    public static boolean isVideo(String path) {
        return VIDEOS.contains(extension(path));
    }

    public static boolean isVideo(Context context, String path) {
        return isVideo(path) || mimeType(context, path).startsWith("video/");
    }

    /**
     * Picture or video by MIME type, the kinds an iOS peer accepts.
     */
    public static boolean isMediaFile(Context context, String path) {
        String type = mimeType(context, path);
        return type.startsWith("image/") || type.startsWith("video/");
    }

    public static boolean isAudio(String path) {
        return AUDIOS.contains(extension(path));
    }

    public static boolean isDocument(String path) {
        return DOCUMENTS.contains(extension(path));
    }

    public static boolean isPdf(String path) {
        return extension(path).equals("pdf");
    }

    public static boolean isApk(String path) {
        return extension(path).equals("apk");
    }

    public static boolean isArchive(String path) {
        return ARCHIVES.contains(extension(path));
    }

    public static boolean isMp4(String path) {
        return extension(path).equals("mp4");
    }

    public static boolean isMov(String path) {
        return extension(path).equals("mov");
    }

    public static boolean is3gp(String path) {
        return extension(path).equals("3gp");
    }

    public static boolean isAvi(String path) {
        return extension(path).equals("avi");
    }

    /**
     * A video that is none of mp4, mov, 3gp and avi.
     */
    public static boolean isOtherVideo(String path) {
        return isVideo(path) && !isMp4(path) && !isMov(path) && !is3gp(path) && !isAvi(path);
    }

    /**
     * A received contact: its pseudo path starts with the str_contact_udid prefix.
     */
    public static boolean isUdidFile(Context context, String path) {
        return path != null && path.startsWith(context.getResources().getString(R.string.str_contact_udid));
    }

    /**
     * Adds a phone contact with one mobile number. Failures are thrown to the caller.
     */
    public static void saveContact(Context context, String name, String number) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /**
     * The transfer key: MD5 of the UTF-8 text as 32 lower-case hex characters. Both peers put it in
     * bytes 10..41 of the transfer header and compare it.
     */
    public static String computeKey(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static long getFileSize(File file) {
        return file != null && file.exists() ? file.length() : 0;
    }

    /**
     * Size for display, for example "512 B", "1.5 MB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(value) + " " + units[unit];
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /**
     * Opens an item of the transfer list: a contact's number in the dialer, a file in a viewer app.
     */
    public static void openFile(Context context, String path, boolean isContact) {
        try {
            Intent intent;
            if (isContact) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + path));
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                String type = mimeType(context, path);
                intent.setDataAndType(fileUri(context, path), type.isEmpty() ? "*/*" : type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(context, intent, false);
        } catch (Exception e) {
            // no app for this kind of file, or a path outside the FileProvider roots
            e.printStackTrace();
        }
    }

    /**
     * Opens the package installer for a received apk.
     */
    public static void installApk(Context context, String path, boolean newTask) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri(context, path), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(context, intent, newTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Uri fileUri(Context context, String path) {
        if (path.startsWith("content://")) {
            return Uri.parse(path);
        }
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    private static void startActivity(Context context, Intent intent, boolean newTask) {
        if (newTask || !(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
