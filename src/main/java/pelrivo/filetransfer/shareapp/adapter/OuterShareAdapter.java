/*
 * Shows one icon per shared file in a RecyclerView. The constructor keeps the context and a
 * reference to the caller's list without copying it. onCreateViewHolder inflates a row whose
 * holder binds its icon view, and onBindViewHolder reads the list on every bind to pick that row's
 * picture from the file path's type.
 */
package pelrivo.filetransfer.shareapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobie.lib_tool.bean.FileInfo;
import com.mobie.lib_tool.widget.CircleImageView;

import java.util.List;

import pelrivo.filetransfer.shareapp.R;

import app.util2.ApkIconLoader;
import app.util2.FileTypeUtils;

import app.ui.ImageLoader;

public class OuterShareAdapter extends RecyclerView.Adapter {

    public final List<FileInfo> files;
    public final Context context;

    public OuterShareAdapter(Context context, List<FileInfo> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the adapter can be built before any files are known.
        return files != null ? files.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int i) {
        ViewHolder holder = (ViewHolder) vh;
        // The type checks run in order and the first match wins, so a path the image test accepts
        // never reaches the APK, video or later branches.
        String filePath = files.get(i).getFilePath();
        if (FileTypeUtils.isImage(filePath)) {
            ImageLoader.load(context, filePath)
                    .placeholder(2131165360).into(holder.ivIcon);
        } else if (FileTypeUtils.isApk(filePath)) {
            Drawable d = ApkIconLoader.loadIcon(context, filePath);
            // The APK icon lookup can return null, and in that case a default app icon is shown
            // instead.
            if (d != null) {
                holder.ivIcon.setImageDrawable(d);
            } else {
                holder.ivIcon.setImageResource(R.drawable.ic_app_default);
            }
        } else if (FileTypeUtils.isVideo(filePath)) {
            holder.ivIcon.setImageResource(R.drawable.ic_file_video);
        } else if (FileTypeUtils.isAudio(filePath)) {
            holder.ivIcon.setImageResource(R.drawable.ic_file_audio);
        } else if (FileTypeUtils.isDocument(filePath)) {
            holder.ivIcon.setImageResource(R.drawable.ic_file_doc);
        } else if (FileTypeUtils.isArchive(filePath)) {
            holder.ivIcon.setImageResource(R.drawable.ic_file_archive);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_outer_share, null));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_show)
        public CircleImageView ivIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // ButterKnife fills ivIcon here, so the holder is usable as soon as it is constructed.
            ButterKnife.bind(this, itemView);
        }
    }
}
