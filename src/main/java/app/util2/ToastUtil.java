/*
 * Static helpers whose only shared state is the last Toast. show() reposts calls from other
 * threads to the main looper and keeps the toast so that cancel() can dismiss it. compareDate
 * reads both sides strictly through parseTime, which tries the full time pattern and then the
 * date-only one. queryWithBlobs runs a query through FoneService.contentResolver and turns the
 * cursor into column names plus rows of strings, nulls or base64 text. queryToJson parses that
 * text back into a JSONObject.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import welnofen.filetransfer.syncdata.fonego.FoneService;

/**
 * Toasts and the keyboard, the current date and time and the session expiry check, the size of a
 * folder, and the content queries of the PC bridge (app.bridge).
 */
public class ToastUtil {

    /**
     * Format of the account server's "expire" value and of the current time it is compared with.
     */
    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Written only by show() on the main thread. Each show replaces it, so cancel reaches only the
     * latest toast.
     */
    private static Toast toast;

    /**
     * Shows a short toast. Callers on other threads (OkHttp callbacks, start-up) are posted to the
     * main looper, where a Toast must be made.
     */
    public static void show(final Context context, final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, message);
                }
            });
            return;
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Cancels the last toast shown, if any.
     */
    public static void cancel(Context context) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Now, in the format of the "expire" value.
     */
    public static String getCurrentDate() {
        // Locale.US keeps the digits ASCII, so parseTime can read the text back.
        return new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date());
    }

    /**
     * Now, in the given pattern (for example "yyyy-MM-dd" for a file row).
     */
    public static String formatNow(String pattern) {
        // Unlike getCurrentDate, this uses the device's default locale.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * Compares two times in {@link #TIME_PATTERN} (a date alone, "yyyy-MM-dd", is read as its
     * midnight). Returns 1 when first is later than second, 0 when they are equal, and -1 when first
     * is earlier or either cannot be read, so only a readable expiry later than now gives 1.
     */
    public static long compareDate(String first, String second) {
        Date firstDate = parseTime(first);
        Date secondDate = parseTime(second);
        // The result is returned as long, and an unreadable side always gives -1.
        if (firstDate == null || secondDate == null) {
            return -1;
        }
        // signum maps Date.compareTo to -1, 0 or 1. A date-only first value compares as its
        // midnight, so against a full time later that same day the result is -1.
        return Integer.signum(firstDate.compareTo(secondDate));
    }

    private static Date parseTime(String time) {
        if (time == null) {
            return null;
        }
        // The full pattern is tried first. Date-only text fails it and then matches DATE_PATTERN.
        for (String pattern : new String[]{TIME_PATTERN, DATE_PATTERN}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over.
            format.setLenient(false);
            // The whole text must match, so trailing text is not silently ignored.
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(time.trim(), position);
            // Length is checked against the trimmed text, so a valid time followed by extra words
            // fails both patterns and gives null.
            if (date != null && position.getIndex() == time.trim().length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * Total size in bytes of the files under dir; 0 for null or a missing folder.
     */
    public static long getDirectorySize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        // A plain file counts its own length. A folder whose listFiles returns null adds 0.
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getDirectorySize(file);
            }
        }
        return size;
    }

    // Content-query helpers for the PC bridge.

    /** FoneGo bridge: rows of a content query as {"cols":[names],"rows":[[values]…]}. */
    public static JSONObject queryToJson(String uri, String[] projection, String selection, String sortOrder) {
        try {
            // If the returned text cannot be parsed, the result is an empty object without cols or
            // rows.
            return new JSONObject(queryWithBlobs(uri, projection, selection, sortOrder, null));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The same, with the columns named in blobs (a comma list) and all BLOB columns as base64. */
    public static String queryWithBlobs(String uri, String[] projection, String selection, String sortOrder, String blobs) {
        // Names are split on commas without trimming, so in "a, b" the second name is " b", which
        // matches no column.
        List<String> blobColumns = blobs == null ? Collections.emptyList() : Arrays.asList(blobs.split(","));
        JSONArray cols = new JSONArray();
        JSONArray rows = new JSONArray();
        // There are no selection arguments. A null cursor leaves both arrays empty. A
        // RuntimeException is logged, and whatever columns and rows were collected are still
        // returned.
        try (Cursor cursor = FoneService.contentResolver.query(Uri.parse(uri), projection, selection, null, sortOrder)) {
            for (int i = 0; cursor != null && i < cursor.getColumnCount(); i++) {
                cols.put(cursor.getColumnName(i));
            }
            while (cursor != null && cursor.moveToNext()) {
                JSONArray row = new JSONArray();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Nulls are checked first, so a null in a blob column stays JSON null instead
                    // of base64 text.
                    if (cursor.isNull(i)) {
                        row.put(JSONObject.NULL);
                    } else if (blobColumns.contains(cursor.getColumnName(i)) || cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                        row.put(Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                    } else {
                        // Every other value, numbers included, is written as a string.
                        row.put(cursor.getString(i));
                    }
                }
                rows.put(row);
            }
        } catch (RuntimeException e) {
            Log.e("FoneGo", "query " + uri + ": " + e);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("cols", cols);
            json.put("rows", rows);
        } catch (JSONException e) {
            Log.e("FoneGo", "query " + uri + ": " + e);
        }
        return json.toString();
    }
}
