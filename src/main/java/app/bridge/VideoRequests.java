/*
 * Serves video requests encoded as URIs: the host names the operation, query parameters carry its
 * inputs, and the result is always returned as a string. Media store queries are passed to
 * ToastUtil. Thumbnails are produced here and Base64-encoded into a cols/rows JSON object. A new
 * file is registered by driving a MediaScanner and waiting for its callback, and deletions act on
 * both media store rows and the files on disk. All media store access goes through
 * FoneService.contentResolver and scans use FoneService.appContext, so both must be set before any
 * call.
 */
package app.bridge;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import welnofen.filetransfer.syncdata.fonego.FoneService;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.ToastUtil;

public class VideoRequests {

    /**
     * Each operation writes response once, and an unrecognised host leaves it as the empty string.
     * The cols parameter is read only for raw_query, single_frame and blob_query, because the &&
     * stops before reaching it when the host differs.
     */
    public static String handleVideoUri(Uri contentUri) {
        String author = contentUri.getHost();
        String videoUri = contentUri.getQueryParameter("uri");
        String columnList = contentUri.getQueryParameter("cols");
        String where = contentUri.getQueryParameter("where");
        String orderBy = contentUri.getQueryParameter("order");

        String response = "";
        if (author.equals("raw_query") && (columnList.length() > 0)) {
            String[] colsArr = columnList.split(",");
            // Only the first entry decides whether there is a projection. "_id,_data" becomes
            // those two columns, while "*", "*,_id" or a leading empty entry becomes null, which
            // ToastUtil receives as no explicit projection.
            String[] columns = (colsArr.length == 0
                    || colsArr[0].length() == 0
                    || colsArr[0].equals("*"))
                    ? null : colsArr;
            // Empty where and order values become null, so they are treated the same as missing
            // parameters.
            String whereClause = (where == null || where.length() == 0) ? null : where;
            String sortOrder = (orderBy == null || orderBy.length() == 0) ? null : orderBy;

            JSONObject videos = ToastUtil.queryToJson(videoUri, columns, whereClause, sortOrder);
            response = videos.toString();

        } else {
            // Here cols holds comma-separated file paths rather than column names. The answer
            // pairs them by index: cols[i] is the path and rows[i] is its Base64 JPEG thumbnail or
            // null.
            if (author.equals("single_frame") && (columnList.length() > 0)) {
                String[] columns = columnList.split(",");
                JSONArray rows = new JSONArray();
                JSONArray cols = new JSONArray();

                for (String videoFullPath : columns) {
                    int videoId = 0;
                    String videoIdStr = null;

                    // The path is added before any lookup, so cols keeps one entry per requested
                    // path even when its row ends up null.
                    cols.put(videoFullPath);
                    String[] videoIdCols = new String[]{"_data", "_id"};
                    Uri videoUris = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    String selection = "_data = ?";
                    String[] selectionArgs = new String[]{videoFullPath};
                    // Looks up the media store _id of the row whose _data equals the path, because
                    // the thumbnail call below needs that id.
                    Cursor cursor = FoneService.contentResolver.query(videoUris, videoIdCols, selection, selectionArgs, null);

                    // An unknown path gets a null row and skips thumbnail work; the cursor is
                    // closed first so the continue does not leave it open.
                    if (cursor == null || (cursor.getCount() == 0)) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        rows.put(videoIdStr);
                        continue;
                    }
                    if (cursor.moveToFirst()) {
                        String path;
                        int id;
                        int idColumn = cursor.getColumnIndex(videoIdCols[1]);
                        int pathColumn = cursor.getColumnIndex(videoIdCols[0]);
                        // If several rows share the path, the loop keeps the id of the last one.
                        do {
                            id = cursor.getInt(idColumn);
                            path = cursor.getString(pathColumn);
                            videoId = id;
                        } while (cursor.moveToNext());
                    }

                    cursor.close();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDither = false;
                    // RGB_565 without dithering decodes at two bytes per pixel, half the memory of
                    // ARGB_8888.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // MINI_KIND asks for the small media store thumbnail; null comes back when
                    // none is available for that id.
                    Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(FoneService.contentResolver, videoId, MediaStore.Video.Thumbnails.MINI_KIND, options);

                    // No thumbnail in the media store: grab a frame from the file itself
                    if (thumbnail == null) {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(new File(videoFullPath).getAbsolutePath());
                            // getFrameAtTime with no argument returns a representative frame or
                            // null; any failure leaves thumbnail null, and the row then ends up
                            // null.
                            thumbnail = retriever.getFrameAtTime();

                        } catch (IllegalArgumentException iae) {
                            iae.printStackTrace();
                        } catch (RuntimeException re) {
                            re.printStackTrace();
                        } finally {
                            try {
                                // Called in finally so the retriever is released whether or not a
                                // frame was read.
                                retriever.release();
                            } catch (RuntimeException | IOException re) {
                                re.printStackTrace();
                            }
                        }
                    }

                    if (thumbnail != null) {
                        ByteArrayOutputStream baos = null;
                        try {
                            baos = new ByteArrayOutputStream();
                            // Quality 100 gives the largest JPEG. Base64 flag 0 is DEFAULT, which
                            // puts line breaks into the encoded text.
                            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            baos.flush();
                            baos.close();
                            byte[] bitmapData = baos.toByteArray();
                            videoIdStr = Base64.encodeToString(bitmapData, 0);
                        } catch (Exception e) {
                            // An encoding failure is only logged and leaves this path's row null.
                            Log.e("FoneGo", "bitmap2base64 error:" + e.getMessage());
                        } finally {
                            try {
                                if (baos != null) {
                                    baos.flush();
                                    baos.close();
                                }
                            } catch (Exception e) {
                                Log.e("FoneGo", "bitmap2base64 error:" + e.getMessage());
                            }
                        }
                    }
                    rows.put(videoIdStr);
                }

                JSONObject videos = new JSONObject();
                try {
                    // putOpt skips null values; both arrays always exist here, so both keys are
                    // present.
                    videos.putOpt("cols", cols);
                    videos.putOpt("rows", rows);
                } catch (Exception e) {
                    Log.e("FoneGo", "video json error:" + e.getMessage());
                }

                response = videos.toString();

            } else {
                // Uses the same projection, where and order handling as raw_query. The extra blobs
                // parameter is passed to ToastUtil.queryWithBlobs, whose string is returned
                // unchanged.
                if (author.equals("blob_query") && (columnList.length() > 0)) {
                    String[] colsArr = columnList.split(",");
                    String[] columns = (colsArr.length == 0
                            || colsArr[0].length() == 0
                            || colsArr[0].equals("*"))
                            ? null : colsArr;
                    String whereClause = (where == null || where.length() == 0) ? null : where;
                    String sortOrder = (orderBy == null || orderBy.length() == 0) ? null : orderBy;
                    String blobsuri = contentUri.getQueryParameter("blobs");

                    response = ToastUtil.queryWithBlobs(videoUri, columns, whereClause, sortOrder, blobsuri);

                } else {
                    if (author.equals("insert")) {
                        try {
                            String path = contentUri.getQueryParameter("path");
                            // A new MediaScanner is built per request, so its scanDone and
                            // scannedUri belong to this call alone.
                            MediaScanner mediaScanner = new MediaScanner(FoneService.appContext);
                            mediaScanner.filePath = path;
                            mediaScanner.mimeType = "video/*";
                            // scanDone is cleared before connect, so the loop below waits for this
                            // scan's completion callback.
                            mediaScanner.scanDone = false;
                            mediaScanner.scanner.connect();
                            // Blocks the calling thread, checking every 500 ms, until
                            // onScanCompleted sets scanDone; disconnect comes only after that.
                            while (mediaScanner.scanDone == false) {
                                SystemClock.sleep(500);
                            }
                            mediaScanner.scanner.disconnect();
                            Uri uri = mediaScanner.scannedUri;
                            if (uri.toString().length() > 0) {
                                Log.e("FoneGo", "scanner video completed. path:" + uri);
                                // The reply is the numeric id at the end of the scanned content
                                // URI: a URI ending in /media/42 yields "42". Any exception, such
                                // as a last segment that is not a number, gives "none".
                                response = String.valueOf(ContentUris.parseId(uri));
                            } else {
                                Log.e("FoneGo", "scanner video completed. But URI is empty");
                                response = "none";
                            }

                        } catch (Exception e) {
                            Log.e("FoneGo", "Exception while scan video file:" + e.getMessage());
                            response = "none";
                        }

                    } else {
                        // Clear removes every video row from the external media store and then
                        // deletes the files those rows pointed to.
                        if (author.equals("clear")) {

                            String status = "ok";
                            try {
                                ArrayList<String> delLists = new ArrayList<>();
                                String[] selectionArgs = null;

                                // Video
                                String[] projection = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA};
                                // Paths are collected first because the batch delete below removes
                                // the rows that hold them.
                                Cursor cursor = FoneService.contentResolver.query(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        projection,
                                        null,
                                        selectionArgs,
                                        null);

                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        for (int a = 0; a < cursor.getCount(); a++) {
                                            int n = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                                            delLists.add(cursor.getString(n));
                                            cursor.moveToNext();
                                        }
                                    }
                                    cursor.close();
                                } else {
                                    Log.d("FoneGo", "No Videos");
                                }

                                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                                // A delete with no selection matches every row under
                                // EXTERNAL_CONTENT_URI; it is applied as a one-operation batch on
                                // the media authority.
                                operations.add(ContentProviderOperation.newDelete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).build());
                                FoneService.contentResolver.applyBatch(MediaStore.AUTHORITY, operations);
                                File delFile;
                                // File delete results are ignored, so a file that stays on disk
                                // still leaves status "ok"; only an exception turns it into
                                // "error".
                                for (int a = 0; a < delLists.size(); a++) {
                                    delFile = new File(delLists.get(a));
                                    delFile.delete();
                                }

                            } catch (Exception e) {
                                Log.e("FoneGo", "Exception while clearing videos: " + e.getMessage());
                                status = "error";
                            }

                            response = status;

                        } else {
                            if (author.equals("delete")) {

                                // Unlike the other operations, delete answers with a raw: prefix,
                                // giving "raw:ok", "raw:delete failed" or "raw:error".
                                String status = "ok";
                                try {
                                    String path = contentUri.getQueryParameter("path");
                                    File file = new File(path);
                                    // A path that is missing or names a directory is left alone
                                    // and still reports "raw:ok".
                                    if (file.isFile()) {
                                        boolean deleted = file.delete();
                                        if (deleted) {
                                            Log.e("FoneGo", "sdk version >= 14");
                                            // Asks the media scanner to look at the path again so
                                            // its media store entry can reflect the deletion; no
                                            // completion callback is passed or awaited.
                                            MediaScannerConnection.scanFile(FoneService.appContext, new String[]{path}, null, null);
                                        } else {
                                            status = "delete failed";
                                        }
                                    }

                                } catch (Exception e) {
                                    Log.e("FoneGo", "Exception while delete video: " + e.getMessage());
                                    status = "error";
                                }

                                response = "raw:" + status;

                            } else {
                                // Unknown hosts are only logged, and response stays the empty
                                // string.
                                Log.e("FoneGo", "Video Invalid query: " + author);
                            }
                        }
                    }
                }
            }
        }

        return response;

    }

}
