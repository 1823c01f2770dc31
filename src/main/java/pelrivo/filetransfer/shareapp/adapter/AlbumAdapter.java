/*
 * Shows albums in a RecyclerView, one row per AlbumInfo with its name, an item count and a
 * thumbnail of its first file loaded through Glide. onCreateViewHolder inflates item_type_normal
 * and the ViewHolder binds its three views through ButterKnife. onBindViewHolder then fills them
 * from the shared items list and sets an AdapterItemClickListener built from this adapter and the
 * bound position.
 */
package pelrivo.filetransfer.shareapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mobie.lib_tool.bean.FileInfo;
import com.mobie.lib_tool.widget.CircleImageView;

import java.util.List;

import pelrivo.filetransfer.shareapp.R;

import bean.AlbumInfo;

import app.ui.AdapterItemClickListener;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    public final List<AlbumInfo> items;
    public final Context context;
    public OnAlbumClickListener listener;

    public AlbumAdapter(Context context, List<AlbumInfo> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public AlbumAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_type_normal, null);
        return new AlbumAdapter.ViewHolder(view);
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the row index.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumAdapter.ViewHolder holder, final int position) {
        AlbumInfo albumInfo = items.get(position);
        // The count is shown with a suffix, e.g. a count of 12 reads "12 items".
        holder.tv_count.setText(albumInfo.count + " items");
        holder.tv_name.setText(albumInfo.name);
        List<FileInfo> filteredFiles = albumInfo.files;
        // The thumbnail loads only when the album has at least one file; Glide center-crops the
        // first file's path and shows the fixed placeholder resource until the image is ready.
        if (filteredFiles != null && !filteredFiles.isEmpty()){
            Glide.with(this.context).load(filteredFiles.get(0).getFilePath()).centerCrop()
                    .placeholder(2131165360)
                    .into(holder.iv_image);
        }
        holder.itemView.setOnClickListener(new AdapterItemClickListener(this, position));
    }


    public interface OnAlbumClickListener {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_thumb)
        public CircleImageView iv_image;
        @BindView(R.id.tv_nick)
        public TextView tv_name;
        @BindView(R.id.tv_size)
        public TextView tv_count;

        public ViewHolder(View view) {
            super(view);
            // ButterKnife.bind runs the matching AlbumAdapter$ViewHolder_ViewBinding, which fills
            // the three fields or throws if an id is missing.
            ButterKnife.bind(this, view);
        }
    }
}
