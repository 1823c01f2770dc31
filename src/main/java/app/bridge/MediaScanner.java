/*
 * Wraps a MediaScannerConnection whose client is itself. Callers set filePath and mimeType, clear
 * scanDone and call connect. Once connected, it scans that one file, and the completion callback
 * stores the resulting content URI and raises scanDone, which callers poll.
 */
package app.bridge;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient{

    public final MediaScannerConnection scanner;
    public String filePath = null;
    public String mimeType = null;
    public Uri scannedUri;
    public boolean scanDone = false;

    public MediaScanner(Context context) {
        this.scanner = new MediaScannerConnection(context, this);
    }

    @Override
    public void onMediaScannerConnected() {
        Log.e("FoneGo", "scanner connected");
        this.scanner.scanFile(this.filePath, this.mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.e("FoneGo", path.length() > 0 ? "scanner completed. path:" + path : "scanner completed. But path is empty");
        this.scanDone = true;
        this.scannedUri = uri;
    }
}
