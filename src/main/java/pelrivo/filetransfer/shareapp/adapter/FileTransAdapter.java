/*
 * Shows the files of a transfer as RecyclerView rows, one FileInfo per position of the shared
 * list. Every row layout holds a receive half and a send half. onBindViewHolder shows the half
 * that matches the file's type, 0 or 1, then fills its preview or type icon, name, size, state
 * icon or progress, and checkbox. Unfinished rows take their percentage from the adapter-wide
 * receiveProgress or sendProgress, and editMode decides whether checkboxes show. Changes to these
 * public fields appear only when rows are rebound.
 */
package pelrivo.filetransfer.shareapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mobie.lib_tool.bean.FileInfo;
import com.mobie.lib_tool.widget.CircleImageView;

import java.io.File;
import java.util.List;

import pelrivo.filetransfer.shareapp.R;

import app.util2.ApkIconLoader;
import app.util2.FileTypeUtils;

import app.ui.FileCheckChangeListener;
import app.ui.FileTransItemClickListener;
import app.ui.ImageLoader;

public class FileTransAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows, start Glide loads, read resources and load APK icons.
     */
    public final Context context;
    /**
     * The caller's list, kept by reference; rows read it by position at bind time, so changes show
     * only after the adapter is notified.
     */
    public final List<FileInfo> fileList;
    /**
     * One value for every unfinished send row; e.g. 42 sets each such bar to 42 and its text to
     * "42%".
     */
    public int sendProgress = 0;
    /**
     * Plays the same role for unfinished receive rows.
     */
    public int receiveProgress = 0;
    /**
     * When true, each row's checkbox is VISIBLE; otherwise it is INVISIBLE and keeps its space.
     */
    public boolean editMode = false;

    public FileTransAdapter(Context context, List<FileInfo> fileList) {
        this.context = context;
        this.fileList = fileList;
    }

    /**
     * viewType is not read: every row uses the one layout that holds both halves.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the RecyclerView so the item root's layout_ attributes apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file_trans, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
        // The cast holds because onCreateViewHolder only ever returns this class's ViewHolder.
        ViewHolder holder = (ViewHolder) holder1;
        FileInfo fileInfo = fileList.get(position);
        int state = fileInfo.getState();
        String filePath = fileInfo.getFilePath();
        String fileName = fileInfo.getName();
        // Stays empty unless a udid name is split below; the click listener gets it either way.
        String[] udidArray = new String[0];
        // Only rows that are neither images nor udid files display this value, through
        // formatFileSize.
        long size = FileTypeUtils.getFileSize(new File(filePath));//文件字节数
        // Set true only when a udid file's name is split, and then passed to the click listener.
        boolean isUdid = false;

        // Type 0 shows the receive half and hides the send half; both must be set, since a
        // recycled row may have shown the other direction.
        if (fileInfo.getType() == 0) {//接收
            holder.rl_receive.setVisibility(View.VISIBLE);
            holder.rl_send.setVisibility(View.GONE);
            holder.check_receive.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);

            if (FileTypeUtils.isImage(fileName)) {//图片
                // Image rows show the round preview and hide the icon block. The Glide load below
                // reads filePath only in state 6; in every other state it loads the placeholder
                // drawable itself.
                holder.iv_receive_show.setVisibility(View.VISIBLE);
                holder.rl_receive_show.setVisibility(View.GONE);
                // 2131165360: image placeholder drawable
                Glide.with(context)
                    .asDrawable()
                    .load(state == 6 ? filePath : (Object) 2131165360)
                    .centerCrop()
                    .placeholder(2131165360)
                    .into(holder.iv_receive_show);
            } else {//文件
                // The checks run in order and the first match picks the icon; for a file that
                // matches none, iv_type_receive keeps whatever this view last showed.
                holder.iv_receive_show.setVisibility(View.GONE);
                holder.rl_receive_show.setVisibility(View.VISIBLE);
                if (FileTypeUtils.isAudio(fileName)) {
                    holder.iv_type_receive.setImageResource(2131165339);
                } else if (FileTypeUtils.isVideo(fileName)) {
                    holder.iv_type_receive.setImageResource(2131165344);
                } else if (FileTypeUtils.isDocument(fileName)) {
                    holder.iv_type_receive.setImageResource(2131165337);
                } else if (FileTypeUtils.isArchive(fileName)) {
                    holder.iv_type_receive.setImageResource(2131165343);
                } else if (FileTypeUtils.isApk(fileName)) {
                    //加载apk icon
					Drawable icon = ApkIconLoader.loadIcon(context, filePath);
					// When loadIcon returns null, the row falls back to ic_app_default.
					if(icon != null){
						holder.iv_type_receive.setImageDrawable(icon);
					}else{
						holder.iv_type_receive.setImageResource(R.drawable.ic_app_default);
					}
                    // Only the displayed name drops the extension, e.g. "game.apk" shows as
                    // "game"; filePath keeps it.
                    if(fileName.endsWith(".apk")){
                        fileName = fileName.replace(".apk", "");
                    }
                } else if (FileTypeUtils.isUdidFile(context, filePath)) {
                    holder.iv_type_receive.setImageResource(2131165338);
                }


                // A udid file's name is split on the str_normal_udid string, which split reads as
                // a regular expression. With exactly two parts, the first fills the name field and
                // the second the size field; otherwise both texts keep what this view showed
                // before.
                if (FileTypeUtils.isUdidFile(context, filePath)) {
                    udidArray = fileInfo.getName().split(context.getResources().getString(R.string.str_normal_udid));
                    if (udidArray.length == 2) {
                        holder.tv_name_receive.setText(udidArray[0]);
                        holder.tv_size_receive.setText(udidArray[1]);
                    }
                    isUdid = FileTypeUtils.isUdidFile(context, filePath);
                } else {
                    holder.tv_name_receive.setText(fileName);
                    holder.tv_size_receive.setText(FileTypeUtils.formatFileSize(size));
                }

            }
            // States 6 and 7 replace the progress row with a state icon; the icons are the same
            // resources the send side uses for states 3 and 4.
            if (state == 6) {
                holder.iv_state_receive.setVisibility(View.VISIBLE);
                holder.iv_state_receive.setImageResource(2131165431);
                holder.ll_progress_receive.setVisibility(View.GONE);
            } else if (state == 7) {
                holder.iv_state_receive.setVisibility(View.VISIBLE);
                holder.iv_state_receive.setImageResource(2131165366);
                holder.ll_progress_receive.setVisibility(View.GONE);
            } else {
                // Every other state shows the shared receiveProgress; INVISIBLE keeps the state
                // icon's space, so the row's layout does not shift.
                holder.ll_progress_receive.setVisibility(View.VISIBLE);
                holder.bar_receive.setProgress(receiveProgress);
                holder.tv_progress_receive.setText(receiveProgress + "%");
                holder.iv_state_receive.setVisibility(View.INVISIBLE);
            }
            // the recycled row's listener goes first, or the box's new state would land on its earlier file
            holder.check_receive.setOnCheckedChangeListener(null);
            holder.check_receive.setChecked(fileInfo.isChecked());
            // The 0 passed matches this branch's type.
            holder.check_receive.setOnCheckedChangeListener(new FileCheckChangeListener(fileInfo, 0));
        } else if (fileInfo.getType() == 1) {
            holder.rl_receive.setVisibility(View.GONE);
            holder.rl_send.setVisibility(View.VISIBLE);
            holder.check_send.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);

            // Unlike the receive side, the send preview loads filePath through ImageLoader
            // whatever the state.
            if (FileTypeUtils.isImage(fileName)) {
                holder.iv_send_show.setVisibility(View.VISIBLE);
                holder.rl_send_show.setVisibility(View.GONE);
                ImageLoader.load(context, filePath)
                    .placeholder(2131165360)
                    .into(holder.iv_send_show);
            } else {
                holder.iv_send_show.setVisibility(View.GONE);
                holder.rl_send_show.setVisibility(View.VISIBLE);
                if (FileTypeUtils.isAudio(fileName)) {
                    holder.iv_type_send.setImageResource(2131165339);
                } else if (FileTypeUtils.isVideo(fileName)) {
                    holder.iv_type_send.setImageResource(2131165344);
                } else if (FileTypeUtils.isDocument(fileName)) {
                    holder.iv_type_send.setImageResource(2131165337);
                } else if (FileTypeUtils.isArchive(fileName)) {
                    holder.iv_type_send.setImageResource(2131165343);
                }  else if (FileTypeUtils.isApk(fileName)) {
                    //加载apk icon
					Drawable icon = ApkIconLoader.loadIcon(context, filePath);
					if(icon != null){
						holder.iv_type_send.setImageDrawable(icon);
					}else{
						holder.iv_type_send.setImageResource(R.drawable.ic_app_default);
					}
                    if(fileName.endsWith(".apk")){
                        fileName = fileName.replace(".apk", "");
                    }
                } else if (FileTypeUtils.isUdidFile(context, filePath)) {
                    holder.iv_type_send.setImageResource(2131165338);
                }


                // Uses the same two-part split as the receive side, written to the send views.
                if (FileTypeUtils.isUdidFile(context, filePath)) {
                    udidArray = fileInfo.getName().split(context.getResources().getString(R.string.str_normal_udid));
                    if (udidArray.length == 2) {
                        holder.tv_name_send.setText(udidArray[0]);
                        holder.tv_size_send.setText(udidArray[1]);
                    }
                    isUdid = FileTypeUtils.isUdidFile(context, filePath);
                } else {
                    holder.tv_name_send.setText(fileName);
                    holder.tv_size_send.setText(FileTypeUtils.formatFileSize(size));

                }

            }
            // Send rows use codes 3 and 4 where receive rows use 6 and 7; both pairs show the same
            // two icons.
            if (state == 3) {//send sucess
                holder.iv_state_send.setVisibility(View.VISIBLE);
                holder.iv_state_send.setImageResource(2131165431);
                holder.ll_progress_send.setVisibility(View.GONE);
            } else if (state == 4) {//cancel
                holder.iv_state_send.setVisibility(View.VISIBLE);
                holder.iv_state_send.setImageResource(2131165366);
                holder.ll_progress_send.setVisibility(View.GONE);
            } else { //not complete or cancel
                // All unfinished send rows share sendProgress, so they all show the same
                // percentage.
                holder.ll_progress_send.setVisibility(View.VISIBLE);
                holder.bar_send.setProgress(sendProgress);
                holder.tv_progress_send.setText(sendProgress + "%");
                holder.iv_state_send.setVisibility(View.INVISIBLE);
            }
            // the recycled row's listener goes first, or the box's new state would land on its earlier file
            holder.check_send.setOnCheckedChangeListener(null);
            holder.check_send.setChecked(fileInfo.isChecked());
            // The 1 passed matches this branch's type.
            holder.check_send.setOnCheckedChangeListener(new FileCheckChangeListener(fileInfo, 1));
        }

        // Runs for every row, whatever its type; udidArray is the empty array unless the udid
        // split ran.
        holder.itemView.setOnClickListener(new FileTransItemClickListener(this,holder,isUdid,udidArray,filePath));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder, which reads fileList without a
        // null check, is not reached.
        return fileList != null ? fileList.size() : 0;
    }

    /**
     * Holds the views of both halves; ButterKnife.bind fills every field in the constructor, and
     * they stay non-null until the binding is unbound.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Receive-half views, shown for type 0 rows.
         */
        @BindView(R.id.rl_receive)
        public RelativeLayout rl_receive;
        @BindView(R.id.iv_receive_show)
        public CircleImageView iv_receive_show;
        @BindView(R.id.rl_receive_show)
        public RelativeLayout rl_receive_show;
        @BindView(R.id.iv_type_receive)
        public ImageView iv_type_receive;
        @BindView(R.id.tv_name_receive)
        public TextView tv_name_receive;
        @BindView(R.id.tv_size_receive)
        public TextView tv_size_receive;
        @BindView(R.id.iv_state_receive)
        public ImageView iv_state_receive;
        @BindView(R.id.bar_receive)
        public ProgressBar bar_receive;
        @BindView(R.id.tv_progress_receive)
        public TextView tv_progress_receive;
        @BindView(R.id.ll_progress_receive)
        public LinearLayout ll_progress_receive;
        @BindView(R.id.check_receive)
        public CheckBox check_receive;

        /**
         * Send-half views, shown for type 1 rows.
         */
        @BindView(R.id.rl_send)
        public RelativeLayout rl_send;
        @BindView(R.id.iv_send_show)
        public CircleImageView iv_send_show;
        @BindView(R.id.rl_send_show)
        public RelativeLayout rl_send_show;
        @BindView(R.id.iv_type_send)
        public ImageView iv_type_send;
        @BindView(R.id.tv_name_send)
        public TextView tv_name_send;
        @BindView(R.id.tv_size_send)
        public TextView tv_size_send;
        @BindView(R.id.iv_state_send)
        public ImageView iv_state_send;
        @BindView(R.id.bar_send)
        public ProgressBar bar_send;
        @BindView(R.id.tv_progress_send)
        public TextView tv_progress_send;
        @BindView(R.id.ll_progress_send)
        public LinearLayout ll_progress_send;
        @BindView(R.id.check_send)
        public CheckBox check_send;

        public ViewHolder(View itemView) {
            super(itemView);
            // bind fails at once if the item_file_trans layout lacks any of the ids above.
            ButterKnife.bind(this, itemView);
        }
    }
}
