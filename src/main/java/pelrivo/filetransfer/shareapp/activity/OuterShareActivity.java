/*
 * Receives files shared from other apps. It reads the stream URI or URIs from a send or
 * send-multiple intent, turns each into a file path with FileResolver.UriUtils, and looks up a
 * FileInfo for that path through the shared FileResolver. The resulting list goes to a
 * FileTypeSelectListener built on this activity.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.mobie.lib_tool.bean.FileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pelrivo.filetransfer.shareapp.R;

import listener.FileTypeSelectListener;

import app.util2.FileResolver;

public class OuterShareActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Forced before super.onCreate so the screen is inflated in light mode regardless of the
        // system setting.
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_outer_share);


        // Shared resolver, created once; the application's context is kept for URI lookups, so the
        // resolver keeps no share screen alive
        FileResolver mResolver;
        synchronized (FileResolver.class) {
            if (FileResolver.instance == null) {
                FileResolver.instance = new FileResolver();
                FileResolver.context = getApplicationContext();
            }
            mResolver = FileResolver.instance;
        }
        Intent intent = getIntent();
        FileTypeSelectListener listener = new FileTypeSelectListener(this);
        if(intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND)) {
            Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (fileUri != null) {
                FileInfo info = mResolver.getFileInfo(FileResolver.UriUtils.getPath(FileResolver.context, fileUri));
                // A URI that yields no FileInfo is dropped, and the listener is not called at all.
                if (info != null) {
                    listener.onFilesSelected(Collections.singletonList(info));
                }
            }
        }else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND_MULTIPLE)){
            List<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // A missing or empty list ends onCreate without calling the listener.
            if (fileUris == null || fileUris.isEmpty()) {
                return;
            }
            List<FileInfo> infos = new ArrayList<>();
            for (Uri uri : fileUris) {
                if (uri == null) {
                    continue;
                }
                FileInfo info = mResolver.getFileInfo(FileResolver.UriUtils.getPath(FileResolver.context, uri));
                if (info != null){
                    infos.add(info);
                }
            }
            // Called even when every URI was null or unresolved, in which case the list is empty.
            listener.onFilesSelected(infos);
        }
    }
}
