/*
 * Reuses FileEnumerator's items, lock, stop flag and getResults, replacing only the walk. For each
 * image row it asks the media store for a MINI_KIND thumbnail. The thumbnail is stored as a JPEG
 * at quality 80, Base64-encoded without line breaks.
 */
package scan;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

import welnofen.filetransfer.syncdata.fonego.FoneService;

/**
 * Makes the mini thumbnail of every image of the media store on its own thread, for file://enumMiniThumb
 * (start, read, stop). getResults() gives {"running":bool,"items":[{"id","path","thumb"}…]}, thumb a base64 JPEG.
 */
public class ThumbEnumerator extends FileEnumerator {

    @Override
    public void run() {
        // Index 0 is the id and index 1 the path.
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        try (Cursor cursor = FoneService.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, null)) {
            while (cursor != null && !stopRequested && cursor.moveToNext()) {
                JSONObject item = new JSONObject();
                item.put("id", cursor.getLong(0));
                item.put("path", cursor.getString(1));
                // Fetching a thumbnail per image is the slow step, and the stop flag is only
                // checked between images, so a stop takes effect after the current thumbnail.
                Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(FoneService.contentResolver,
                        cursor.getLong(0), MediaStore.Images.Thumbnails.MINI_KIND, null);
                // When no thumbnail comes back the item is still added, just without a "thumb"
                // key, so there is one item per image row.
                if (thumb != null) {
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    thumb.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
                    item.put("thumb", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
                }
                add(item);
            }
        } catch (Exception e) {
            // Items collected before the error remain readable through getResults.
            Log.e("FoneGo", "THUMB: " + e);
        }
        running = false;
    }
}
