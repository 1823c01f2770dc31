/*
 * Fills each row of a history list from one HistoryRecord: its name and time as stored, the total
 * size of its files summed from disk and formatted, and previews of up to three files picked by
 * file type, with a "+N" badge when there are more. onCreateViewHolder inflates item_history and
 * the ViewHolder binds its views through ButterKnife; onBindViewHolder then reads the shared
 * histories list by position. The delete frame and the whole row each get a
 * HistoryItemClickListener built from this adapter, the bound position and an action code.
 */
package pelrivo.filetransfer.shareapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobie.lib_tool.bean.FileInfo;

import java.io.File;
import java.util.List;

import pelrivo.filetransfer.shareapp.R;

import model.HistoryRecord;

import app.util2.ApkIconLoader;
import app.util2.FileTypeUtils;
import app.ui.HistoryItemClickListener;
import app.ui.ImageLoader;

public class FileHistoryAdapter extends RecyclerView.Adapter<FileHistoryAdapter.ViewHolder> {
    /**
     * Held by reference and read by position on each bind, so edits to the caller's list appear
     * once the RecyclerView is notified of them.
     */
    public final List<HistoryRecord> histories;
    public final Context context;
    public OnHistoryClickListener listener;

    public FileHistoryAdapter(Context context, List<HistoryRecord> histories) {
        this.context = context;
        this.histories = histories;
    }

    @NonNull
    @Override
    public FileHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the row's root takes layout params
        // suited to the RecyclerView, which attaches the view itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_history, parent, false);
        return new FileHistoryAdapter.ViewHolder(view);
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than throwing.
        return histories != null ? histories.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull FileHistoryAdapter.ViewHolder holder, final int position) {
        // The record at this position supplies every value shown in the row, and its files list
        // drives both the size total and the previews.
        HistoryRecord record = histories.get(position);
        List<FileInfo> files = record.files;
        // The size is summed over every file of the record on each bind, using whatever
        // FileTypeUtils.getFileSize reports for the path; e.g. files of 1,000 and 2,500 bytes give
        // 3,500, which formatFileSize then turns into display text.
        long filesTotalSize = 0;
        for (FileInfo info : files) {
            File file = new File(info.getFilePath());
            long size = FileTypeUtils.getFileSize(file);
            filesTotalSize += size;
        }
        // Every row shows the same fixed drawable resource as its header, whatever the record
        // holds.
        holder.iv_header.setImageResource(2131165371);
        holder.tv_name.setText(record.name);
        holder.tv_size.setText(FileTypeUtils.formatFileSize(filesTotalSize));
        // The time is shown exactly as the record stores it, with no formatting here.
        holder.tv_time.setText(record.time);
        // The two listeners differ only in the action code, 0 for the delete frame and 1 for the
        // row itself; both capture the position passed to this bind.
        holder.fl_del.setOnClickListener(new HistoryItemClickListener(this, position, 0));
        holder.itemView.setOnClickListener(new HistoryItemClickListener(this, position, 1));
        // With more than three files the three preview frames and the overflow badge are all
        // shown, and the badge counts only the files not previewed; e.g. 5 files give previews of
        // files 0, 1 and 2 and the text "+2".
        if (files.size() > 3) {
            holder.fl_more.setVisibility(View.VISIBLE);
            // The badge text is the file count minus three, e.g. 4 files give "+1".
            holder.tv_count.setText("+" + (files.size() - 3));
            holder.fl_type1.setVisibility(View.VISIBLE);
            holder.fl_type2.setVisibility(View.VISIBLE);
            holder.fl_type3.setVisibility(View.VISIBLE);
            // The type tests run in a fixed order and the first that matches decides the preview:
            // image, APK, audio, document, PDF, archive, then video; a path matching none sets no
            // image on this bind.
            String path = files.get(0).getFilePath();
            if (FileTypeUtils.isImage(path)) {
                // Only images show their own content, loaded from the path through ImageLoader
                // with the fixed placeholder resource shown until the load finishes.
                ImageLoader.load(this.context, path)
                        .placeholder(2131165360)
                        .into(holder.iv_type1);
            } else if (FileTypeUtils.isApk(path)) {
                // An APK preview is the icon ApkIconLoader returns for the package file, and
                // ic_app_default stands in when that call gives null.
                Drawable apkIcon = ApkIconLoader.loadIcon(this.context, path);
                if (apkIcon != null) {
                    holder.iv_type1.setImageDrawable(apkIcon);
                } else {
                    holder.iv_type1.setImageResource(R.drawable.ic_app_default);
                }
            } else if (FileTypeUtils.isAudio(path)) {
                // Audio, document, PDF and archive files each get one fixed drawable resource per
                // type rather than a preview of their content.
                holder.iv_type1.setImageResource(2131165337);
            } else if (FileTypeUtils.isDocument(path)) {
                holder.iv_type1.setImageResource(2131165343);
            } else if (FileTypeUtils.isPdf(path)) {
                holder.iv_type1.setImageResource(2131165344);
            } else if (FileTypeUtils.isArchive(path)) {
                holder.iv_type1.setImageResource(2131165339);
            } else if (FileTypeUtils.isVideo(this.context, path)) {
                // Reached only by paths every earlier test rejected, since isVideo, the one test
                // that takes the context, runs last.
                holder.iv_type1.setImageResource(2131165338);
            }

            // The second preview repeats the same type chain for file 1, writing into iv_type2.
            path = files.get(1).getFilePath();
            if (FileTypeUtils.isImage(path)) {
                ImageLoader.load(this.context, path)
                        .placeholder(2131165360)
                        .into(holder.iv_type2);
            } else if (FileTypeUtils.isApk(path)) {
                Drawable apkIcon = ApkIconLoader.loadIcon(this.context, path);
                if (apkIcon != null) {
                    holder.iv_type2.setImageDrawable(apkIcon);
                } else {
                    holder.iv_type2.setImageResource(R.drawable.ic_app_default);
                }
            } else if (FileTypeUtils.isAudio(path)) {
                holder.iv_type2.setImageResource(2131165337);
            } else if (FileTypeUtils.isDocument(path)) {
                holder.iv_type2.setImageResource(2131165343);
            } else if (FileTypeUtils.isPdf(path)) {
                holder.iv_type2.setImageResource(2131165344);
            } else if (FileTypeUtils.isArchive(path)) {
                holder.iv_type2.setImageResource(2131165339);
            } else if (FileTypeUtils.isVideo(this.context, path)) {
                holder.iv_type2.setImageResource(2131165338);
            }

            // The third preview does the same for file 2 into iv_type3; files after index 2 get no
            // preview and are only counted in the badge.
            path = files.get(2).getFilePath();
            if (FileTypeUtils.isImage(path)) {
                ImageLoader.load(this.context, path)
                        .placeholder(2131165360)
                        .into(holder.iv_type3);
            } else if (FileTypeUtils.isApk(path)) {
                Drawable apkIcon = ApkIconLoader.loadIcon(this.context, path);
                if (apkIcon != null) {
                    holder.iv_type3.setImageDrawable(apkIcon);
                } else {
                    holder.iv_type3.setImageResource(R.drawable.ic_app_default);
                }
            } else if (FileTypeUtils.isAudio(path)) {
                holder.iv_type3.setImageResource(2131165337);
            } else if (FileTypeUtils.isDocument(path)) {
                holder.iv_type3.setImageResource(2131165343);
            } else if (FileTypeUtils.isPdf(path)) {
                holder.iv_type3.setImageResource(2131165344);
            } else if (FileTypeUtils.isArchive(path)) {
                holder.iv_type3.setImageResource(2131165339);
            } else if (FileTypeUtils.isVideo(this.context, path)) {
                holder.iv_type3.setImageResource(2131165338);
            }
        } else {
            // Three or fewer files: the badge is made INVISIBLE, not GONE, so it keeps its space
            // and the rest of the row does not shift between records.
            holder.fl_more.setVisibility(View.INVISIBLE);
            // One file: only the first frame is shown, and the other two are made INVISIBLE so a
            // recycled row does not keep frames from a longer record.
            if (files.size() == 1) {
                holder.fl_type1.setVisibility(View.VISIBLE);
                holder.fl_type2.setVisibility(View.INVISIBLE);
                holder.fl_type3.setVisibility(View.INVISIBLE);

                // The single file goes through the same type chain into iv_type1.
                String path = files.get(0).getFilePath();
                if (FileTypeUtils.isImage(path)) {
                    ImageLoader.load(this.context, path)
                            .placeholder(2131165360)
                            .into(holder.iv_type1);
                } else if (FileTypeUtils.isApk(path)) {
                    Drawable apkIcon = ApkIconLoader.loadIcon(this.context, path);
                    if (apkIcon != null) {
                        holder.iv_type1.setImageDrawable(apkIcon);
                    } else {
                        holder.iv_type1.setImageResource(R.drawable.ic_app_default);
                    }
                } else if (FileTypeUtils.isAudio(path)) {
                    holder.iv_type1.setImageResource(2131165337);
                } else if (FileTypeUtils.isDocument(path)) {
                    holder.iv_type1.setImageResource(2131165343);
                } else if (FileTypeUtils.isPdf(path)) {
                    holder.iv_type1.setImageResource(2131165344);
                } else if (FileTypeUtils.isArchive(path)) {
                    holder.iv_type1.setImageResource(2131165339);
                } else if (FileTypeUtils.isVideo(this.context, path)) {
                    holder.iv_type1.setImageResource(2131165338);
                }

            } else if (files.size() == 2) {
                // Two files: the first two frames are shown and the third hidden, with previews
                // for files 0 and 1.
                holder.fl_type1.setVisibility(View.VISIBLE);
                holder.fl_type2.setVisibility(View.VISIBLE);
                holder.fl_type3.setVisibility(View.INVISIBLE);

                String path = files.get(0).getFilePath();
                if (FileTypeUtils.isImage(path)) {
                    ImageLoader.load(this.context, path)
                            .placeholder(2131165360)
                            .into(holder.iv_type1);
                } else if (FileTypeUtils.isApk(path)) {
                    Drawable apkIcon = ApkIconLoader.loadIcon(this.context, path);
                    if (apkIcon != null) {
                        holder.iv_type1.setImageDrawable(apkIcon);
                    } else {
                        holder.iv_type1.setImageResource(R.drawable.ic_app_default);
                    }
                } else if (FileTypeUtils.isAudio(path)) {
                    holder.iv_type1.setImageResource(2131165337);
                } else if (FileTypeUtils.isDocument(path)) {
                    holder.iv_type1.setImageResource(2131165343);
                } else if (FileTypeUtils.isPdf(path)) {
                    holder.iv_type1.setImageResource(2131165344);
                } else if (FileTypeUtils.isArchive(path)) {
                    holder.iv_type1.setImageResource(2131165339);
                } else if (FileTypeUtils.isVideo(this.context, path)) {
                    holder.iv_type1.setImageResource(2131165338);
                }

                // File 1 fills the second frame through the same chain.
                path = files.get(1).getFilePath();
                if (FileTypeUtils.isImage(path)) {
                    ImageLoader.load(this.context, path)
                            .placeholder(2131165360)
                            .into(holder.iv_type2);
                } else if (FileTypeUtils.isApk(path)) {
                    Drawable apkIcon = ApkIconLoader.loadIcon(this.context, path);
                    if (apkIcon != null) {
                        holder.iv_type2.setImageDrawable(apkIcon);
                    } else {
                        holder.iv_type2.setImageResource(R.drawable.ic_app_default);
                    }
                } else if (FileTypeUtils.isAudio(path)) {
                    holder.iv_type2.setImageResource(2131165337);
                } else if (FileTypeUtils.isDocument(path)) {
                    holder.iv_type2.setImageResource(2131165343);
                } else if (FileTypeUtils.isPdf(path)) {
                    holder.iv_type2.setImageResource(2131165344);
                } else if (FileTypeUtils.isArchive(path)) {
                    holder.iv_type2.setImageResource(2131165339);
                } else if (FileTypeUtils.isVideo(this.context, path)) {
                    holder.iv_type2.setImageResource(2131165338);
                }
            } else if (files.size() == 3) {
                // Exactly three files: all frames are shown and each gets a preview, while the
                // badge stays hidden from the step above, so no count text is set.
                holder.fl_type1.setVisibility(View.VISIBLE);
                holder.fl_type2.setVisibility(View.VISIBLE);
                holder.fl_type3.setVisibility(View.VISIBLE);
                String path = files.get(0).getFilePath();
                if (FileTypeUtils.isImage(path)) {
                    ImageLoader.load(this.context, path)
                            .placeholder(2131165360)
                            .into(holder.iv_type1);
                } else if (FileTypeUtils.isApk(path)) {
                    Drawable apkIcon = ApkIconLoader.loadIcon(this.context, path);
                    if (apkIcon != null) {
                        holder.iv_type1.setImageDrawable(apkIcon);
                    } else {
                        holder.iv_type1.setImageResource(R.drawable.ic_app_default);
                    }
                } else if (FileTypeUtils.isAudio(path)) {
                    holder.iv_type1.setImageResource(2131165337);
                } else if (FileTypeUtils.isDocument(path)) {
                    holder.iv_type1.setImageResource(2131165343);
                } else if (FileTypeUtils.isPdf(path)) {
                    holder.iv_type1.setImageResource(2131165344);
                } else if (FileTypeUtils.isArchive(path)) {
                    holder.iv_type1.setImageResource(2131165339);
                } else if (FileTypeUtils.isVideo(this.context, path)) {
                    holder.iv_type1.setImageResource(2131165338);
                }

                // File 1 goes into iv_type2 by the same chain.
                path = files.get(1).getFilePath();
                if (FileTypeUtils.isImage(path)) {
                    ImageLoader.load(this.context, path)
                            .placeholder(2131165360)
                            .into(holder.iv_type2);
                } else if (FileTypeUtils.isApk(path)) {
                    Drawable apkIcon = ApkIconLoader.loadIcon(this.context, path);
                    if (apkIcon != null) {
                        holder.iv_type2.setImageDrawable(apkIcon);
                    } else {
                        holder.iv_type2.setImageResource(R.drawable.ic_app_default);
                    }
                } else if (FileTypeUtils.isAudio(path)) {
                    holder.iv_type2.setImageResource(2131165337);
                } else if (FileTypeUtils.isDocument(path)) {
                    holder.iv_type2.setImageResource(2131165343);
                } else if (FileTypeUtils.isPdf(path)) {
                    holder.iv_type2.setImageResource(2131165344);
                } else if (FileTypeUtils.isArchive(path)) {
                    holder.iv_type2.setImageResource(2131165339);
                } else if (FileTypeUtils.isVideo(this.context, path)) {
                    holder.iv_type2.setImageResource(2131165338);
                }

                // File 2 fills the last frame, completing the three previews.
                path = files.get(2).getFilePath();
                if (FileTypeUtils.isImage(path)) {
                    ImageLoader.load(this.context, path)
                            .placeholder(2131165360)
                            .into(holder.iv_type3);
                } else if (FileTypeUtils.isApk(path)) {
                    Drawable apkIcon = ApkIconLoader.loadIcon(this.context, path);
                    if (apkIcon != null) {
                        holder.iv_type3.setImageDrawable(apkIcon);
                    } else {
                        holder.iv_type3.setImageResource(R.drawable.ic_app_default);
                    }
                } else if (FileTypeUtils.isAudio(path)) {
                    holder.iv_type3.setImageResource(2131165337);
                } else if (FileTypeUtils.isDocument(path)) {
                    holder.iv_type3.setImageResource(2131165343);
                } else if (FileTypeUtils.isPdf(path)) {
                    holder.iv_type3.setImageResource(2131165344);
                } else if (FileTypeUtils.isArchive(path)) {
                    holder.iv_type3.setImageResource(2131165339);
                } else if (FileTypeUtils.isVideo(this.context, path)) {
                    holder.iv_type3.setImageResource(2131165338);
                }

            }
        }
    }

    public interface OnHistoryClickListener {
    }

    /**
     * Holds the thirteen views of one history row; the constructor binds them all, so a holder
     * exists only once every id has been found in its layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each field is filled from the row layout by the id in its annotation.
         */
        @BindView(R.id.iv_header)
        public ImageView iv_header;
        @BindView(R.id.tv_nick)
        public TextView tv_name;
        @BindView(R.id.tv_size)
        public TextView tv_size;
        @BindView(R.id.tv_time)
        public TextView tv_time;
        @BindView(R.id.fl_del)
        public FrameLayout fl_del;
        @BindView(R.id.fl_type1)
        public FrameLayout fl_type1;
        @BindView(R.id.iv_type1)
        public ImageView iv_type1;
        @BindView(R.id.fl_type2)
        public FrameLayout fl_type2;
        @BindView(R.id.iv_type2)
        public ImageView iv_type2;
        @BindView(R.id.fl_type3)
        public FrameLayout fl_type3;
        @BindView(R.id.iv_type3)
        public ImageView iv_type3;
        @BindView(R.id.fl_more)
        public FrameLayout fl_more;
        @BindView(R.id.tv_count)
        public TextView tv_count;

        public ViewHolder(View view) {
            super(view);
            // ButterKnife.bind runs the matching FileHistoryAdapter$ViewHolder_ViewBinding, which
            // throws if any of the ids is missing.
            ButterKnife.bind(this, view);
        }
    }
}
