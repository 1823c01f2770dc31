/*
 * Shows a list of FileInfo entries in a RecyclerView, where one adapter instance shows one kind of
 * file, chosen by the type passed to the constructor. Type 1 uses a picture row whose image Glide
 * loads; types 2 to 7 share a text row with an icon, a name and a size. For each of these seven
 * types, binding reads the shared SelectionManager singleton to show or hide the row's selection
 * mark by file path. It then hands clicks to a RecyclerClickListener built from the adapter, the
 * holder, the position and a code for that type.
 */
package pelrivo.filetransfer.shareapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mobie.lib_tool.bean.FileInfo;
import com.mobie.lib_tool.widget.CircleImageView;

import java.io.File;
import java.util.List;

import pelrivo.filetransfer.shareapp.R;

import app.util2.ApkIconLoader;
import app.util2.FileTypeUtils;
import app.util2.SelectionManager;

import app.ui.RecyclerClickListener;

// <editor-fold desc="文件Adapter">
public class FileInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference, not copied, and a null list counts as empty in
     * getItemCount.
     */
    public final List<FileInfo> mDatas;
    public final Context mContext;
    /**
     * Fixed row kind for every position; only the values 1 to 7 are handled, and any other value
     * makes onCreateViewHolder return null.
     */
    public final int viewType;
    public OnItemClickListener listener;

    public FileInfoAdapter(Context context, List<FileInfo> datas, int type) {
        this.mContext = context;
        this.mDatas = datas;
        this.viewType = type;
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The switch reads the field this.viewType, not the parameter of the same name, so every
        // row of one adapter gets the same layout whatever type RecyclerView passes.
        switch (this.viewType) {
            case 1: {
                itemView = inflater.inflate(R.layout.item_type_jpg, null);
                viewHolder = new JpgViewHolder(itemView);
            }
            break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                itemView = inflater.inflate(R.layout.item_type_normal, null);
                viewHolder = new NormalViewHolder(itemView);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        FileInfo fileInfo = mDatas.get(position);
        String fileName = fileInfo.getName();
        String filePath = fileInfo.getFilePath();
        String fileSize = fileInfo.getSizeDesc();
        // TextUtils.isEmpty covers both null and "", and in either case the size is read from the
        // file on disk and formatted by FileTypeUtils.
        fileSize = TextUtils.isEmpty(fileSize) ?
                FileTypeUtils.formatFileSize(FileTypeUtils.getFileSize(new File(fileInfo.getFilePath()))) :
                fileSize;

        // Each case casts the holder to the class that onCreateViewHolder made for the same field
        // value, so creation and binding must keep matching case lists.
        switch (this.viewType) {
            // Only this type puts its click listener on the image view instead of on the whole
            // row.
            case 1: { // Jpg
                RequestBuilder<Drawable> builder;
                // Loads the picture from its path when the file exists and a bundled drawable
                // resource otherwise. Both then get centre cropping and the same placeholder.
                if (new File(filePath).exists()) {
                    builder = Glide.with(mContext).load(filePath);
                } else {
                    builder = Glide.with(mContext).asDrawable().load(2131165386);
                }
                builder.centerCrop().placeholder(2131165360).into(((JpgViewHolder) viewHolder).iv_show);

                // selectedMap is keyed by file path, so the mark follows the file, not the
                // position. The else branch is needed because a recycled holder keeps the
                // visibility it had for the row it showed before.
                if (SelectionManager.getInstance().selectedMap.containsKey(fileInfo.getFilePath())) {
                    ((JpgViewHolder) viewHolder).iv_select.setVisibility(View.VISIBLE);
                } else {
                    ((JpgViewHolder) viewHolder).iv_select.setVisibility(View.GONE);
                }

                ((JpgViewHolder) viewHolder).iv_show.setOnClickListener(new RecyclerClickListener(this, viewHolder, position, 1));
                break;
            }
            case 2: {
                ((NormalViewHolder) viewHolder).iv_thumb.setImageResource(2131165441);
                ((NormalViewHolder) viewHolder).tv_name.setText(fileName);
                ((NormalViewHolder) viewHolder).tv_size.setText(fileSize);

                if (SelectionManager.getInstance().selectedMap.containsKey(fileInfo.getFilePath())) {
                    ((NormalViewHolder) viewHolder).iv_select.setVisibility(View.VISIBLE);
                } else {
                    ((NormalViewHolder) viewHolder).iv_select.setVisibility(View.GONE);
                }

                // The code given to RecyclerClickListener is not the type itself: type 2 passes 3,
                // and types 3 to 7 pass 6, 2, 5, 0 and 4. The position is fixed when the row is
                // bound.
                viewHolder.itemView.setOnClickListener(new RecyclerClickListener(this, viewHolder, position, 3));
                break;
            }
            case 3: {
                ((NormalViewHolder) viewHolder).iv_thumb.setImageResource(2131165359);
                // The name holds two parts joined by a separator string
                String[] temp = fileName.split(mContext.getResources().getString(R.string.str_normal_udid));

                // split reads the separator as a regular expression and drops trailing empty
                // parts. With exactly two parts, the second goes into the size field. Otherwise
                // only the first part is shown and the size is cleared. For example, A + separator
                // + B shows A over B, while a name without the separator is shown whole.
                if (temp.length == 2) {
                    ((NormalViewHolder) viewHolder).tv_name.setText(temp[0]);
                    ((NormalViewHolder) viewHolder).tv_size.setText(temp[1]);
                } else {
                    ((NormalViewHolder) viewHolder).tv_name.setText(temp[0]);
                    ((NormalViewHolder) viewHolder).tv_size.setText("");
                }

                if (SelectionManager.getInstance().selectedMap.containsKey(fileInfo.getFilePath())) {
                    ((NormalViewHolder) viewHolder).iv_select.setVisibility(View.VISIBLE);
                } else {
                    ((NormalViewHolder) viewHolder).iv_select.setVisibility(View.GONE);
                }

                viewHolder.itemView.setOnClickListener(new RecyclerClickListener(this, viewHolder, position, 6));
                break;
            }
            case 4: {
                ((NormalViewHolder) viewHolder).iv_thumb.setImageResource(2131165393);
                ((NormalViewHolder) viewHolder).tv_name.setText(fileName);
                ((NormalViewHolder) viewHolder).tv_size.setText(fileSize);

                if (SelectionManager.getInstance().selectedMap.containsKey(fileInfo.getFilePath())) {
                    ((NormalViewHolder) viewHolder).iv_select.setVisibility(View.VISIBLE);
                } else {
                    ((NormalViewHolder) viewHolder).iv_select.setVisibility(View.GONE);
                }

                viewHolder.itemView.setOnClickListener(new RecyclerClickListener(this, viewHolder, position, 2));
                break;
            }
            case 5: {
                ((NormalViewHolder) viewHolder).iv_thumb.setImageResource(2131165369);
                ((NormalViewHolder) viewHolder).tv_name.setText(fileName);
                ((NormalViewHolder) viewHolder).tv_size.setText(fileSize);

                if (SelectionManager.getInstance().selectedMap.containsKey(fileInfo.getFilePath())) {
                    ((NormalViewHolder) viewHolder).iv_select.setVisibility(View.VISIBLE);
                } else {
                    ((NormalViewHolder) viewHolder).iv_select.setVisibility(View.GONE);
                }

                viewHolder.itemView.setOnClickListener(new RecyclerClickListener(this, viewHolder, position, 5));
                break;
            }
            case 6: { // APK
                // A null icon from ApkIconLoader falls back to a bundled drawable resource.
                Drawable drawable = ApkIconLoader.loadIcon(mContext, filePath);
                if (null != drawable) {
                    ((NormalViewHolder) viewHolder).iv_thumb.setImageDrawable(drawable);
                } else {
                    ((NormalViewHolder) viewHolder).iv_thumb.setImageResource(2131165349);
                }

                // Strips the extension for display, so "demo.apk" is shown as "demo".
                fileName = fileName.endsWith(".apk") ? fileName.replace(".apk", "") : fileName;
                ((NormalViewHolder) viewHolder).tv_name.setText(fileName);
                ((NormalViewHolder) viewHolder).tv_size.setText(fileSize);

                if (SelectionManager.getInstance().selectedMap.containsKey(fileInfo.getFilePath())) {
                    ((NormalViewHolder) viewHolder).iv_select.setVisibility(View.VISIBLE);
                } else {
                    ((NormalViewHolder) viewHolder).iv_select.setVisibility(View.GONE);
                }

                viewHolder.itemView.setOnClickListener(new RecyclerClickListener(this, viewHolder, position, 0));
                break;
            }
            case 7: {
                ((NormalViewHolder) viewHolder).iv_thumb.setImageResource(2131165447);
                ((NormalViewHolder) viewHolder).tv_name.setText(fileName);
                ((NormalViewHolder) viewHolder).tv_size.setText(fileSize);

                if (SelectionManager.getInstance().selectedMap.containsKey(fileInfo.getFilePath())) {
                    ((NormalViewHolder) viewHolder).iv_select.setVisibility(View.VISIBLE);
                } else {
                    ((NormalViewHolder) viewHolder).iv_select.setVisibility(View.GONE);
                }

                viewHolder.itemView.setOnClickListener(new RecyclerClickListener(this, viewHolder, position, 4));
                break;
            }
        }

    }

    /**
     * Callback shape for item clicks, giving the clicked view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holder for picture rows. ButterKnife.bind fills the annotated fields through
     * FileInfoAdapter$JpgViewHolder_ViewBinding, which throws if the row layout lacks either id.
     */
    public static class JpgViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_show)
        public CircleImageView iv_show;
        @BindView(R.id.iv_select)
        public ImageView iv_select;

        public JpgViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for rows of types 2 to 7. Its name field maps to the tv_nick id, and binding goes
     * through FileInfoAdapter$NormalViewHolder_ViewBinding.
     */
    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_thumb)
        public ImageView iv_thumb;
        @BindView(R.id.iv_select)
        public ImageView iv_select;
        @BindView(R.id.tv_nick)
        public TextView tv_name;
        @BindView(R.id.tv_size)
        public TextView tv_size;

        public NormalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
// </editor-fold>
