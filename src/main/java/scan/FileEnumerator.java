/*
 * A thread that walks the media-store image table through FoneService.contentResolver and appends
 * one JSON object per row to items. Another thread may set stopRequested to end the walk early,
 * and may call getResults at any time. items is the only shared data, and every access locks on
 * it, so a reader always gets a consistent snapshot of the rows added so far.
 */
package scan;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import welnofen.filetransfer.syncdata.fonego.FoneService;

/**
 * Lists every image of the media store on its own thread, for file://enumAllImages (start, read, stop).
 * getResults() gives {"running":bool,"items":[{"id","path","size","date"}…]}, the items found so far.
 */
public class FileEnumerator extends Thread {
    /**
     * Checked before each row. volatile, so a flag set on another thread is seen by this loop.
     */
    public volatile boolean stopRequested;
    public volatile boolean running;
    public final JSONArray items = new JSONArray();

    @Override
    public void run() {
        // Column order fixes the indexes used below: 0 id, 1 path, 2 size, 3 modified date.
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED};
        try (Cursor cursor = FoneService.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, null)) {
            // A null cursor or a stop request ends the loop. Rows already added stay in items.
            while (cursor != null && !stopRequested && cursor.moveToNext()) {
                JSONObject item = new JSONObject();
                item.put("id", cursor.getLong(0));
                item.put("path", cursor.getString(1));
                item.put("size", cursor.getLong(2));
                item.put("date", cursor.getLong(3));
                add(item);
            }
        } catch (Exception e) {
            // Any exception ends the walk, and the items collected so far remain readable.
            Log.e("FoneGo", "SD: " + e);
        }
        running = false;
    }

    public void add(JSONObject item) {
        synchronized (items) {
            items.put(item);
        }
    }

    public String getResults() {
        JSONObject json = new JSONObject();
        try {
            // "running" reports isAlive(): true from start() until run() returns, false before
            // start() and after the walk.
            json.put("running", isAlive());
            synchronized (items) {
                // A copy is made under the lock, through a string round-trip, so the thread can
                // keep appending while the result is serialized.
                json.put("items", new JSONArray(items.toString()));
            }
        } catch (Exception e) {
            Log.e("FoneGo", "SD: " + e);
        }
        return json.toString();
    }
}
