/*
 * Lists local file categories as rows built from three lists read at the same position: icon
 * resource id, type name and count text. editMode swaps the arrow and spinner for a checkbox.
 * Outside edit mode, the spinner is shown only in an activity whose local class name contains
 * MainActivity, and onBindViewHolder stops and hides it at each position whose LocalFileLoader
 * flag is set. Row clicks and checkbox changes go to RecyclerClickListener and
 * LocalCheckChangeListener with the bound position.
 */
package pelrivo.filetransfer.shareapp.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import pelrivo.filetransfer.shareapp.R;

import app.util2.LocalFileLoader;

import app.base.BaseTransferActivity;

import app.ui.RecyclerClickListener;
import app.ui.LocalCheckChangeListener;

import widget.LoadingDrawable;

public class LocalAdapter extends RecyclerView.Adapter {

    public final BaseTransferActivity activity;
    /**
     * Drawable resource ids, one per row.
     */
    public final List<Integer> iconIds;
    public final List<String> typeNames;
    public final List<String> countTexts;
    /**
     * Read at bind time, so rows change only when they are rebound after it is set.
     */
    public boolean editMode = false;
    public LocalAdapter.OnItemActionListener listener;

    public LocalAdapter(BaseTransferActivity activity, List<Integer> iconIds, List<String> typeNames, List<String> countTexts) {
        this.activity = activity;
        this.iconIds = iconIds;
        this.typeNames = typeNames;
        this.countTexts = countTexts;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LocalAdapter.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_local, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, final int position) {
        final LocalAdapter.ViewHolder holder = (LocalAdapter.ViewHolder) holder1;
        holder.iv_icon.setImageResource(iconIds.get(position));
        holder.tv_type.setText(typeNames.get(position));
        holder.tv_count.setText(countTexts.get(position));
        // Only a count text equal to the permission error string turns red; others take the row's gray.
        if(countTexts.get(position).equals(activity.getResources().getString(R.string.error_permission))){
            holder.tv_count.setTextColor(Color.RED);
        } else {
            holder.tv_count.setTextColor(0xFF9E9E9E);
        }
        // Edit mode shows the checkbox and hides the spinner and arrow as INVISIBLE, so they keep
        // their space.
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.iv_loading.setVisibility(View.INVISIBLE);
            holder.iv_next.setVisibility(View.INVISIBLE);

        } else {
            // Outside edit mode the checkbox is GONE. In any activity whose local class name lacks
            // MainActivity, the spinner's visibility is not set here and keeps what this view had,
            // unless a flag below hides it.
            holder.checkBox.setVisibility(View.GONE);
            if(activity.getLocalClassName().contains("MainActivity")){
                holder.iv_loading.setVisibility(View.VISIBLE);
            }
            
            holder.iv_next.setVisibility(View.VISIBLE);
        }

        // Each bind makes and starts a new drawable, replacing whatever a recycled row held; rows
        // whose flag is set stop it just below.
        LoadingDrawable loadingDrawable = new LoadingDrawable();
        loadingDrawable.paint.setColor(0xFFB2B9C3);
        loadingDrawable.start();
        holder.iv_loading.setImageDrawable(loadingDrawable);
        // hide the spinner on the items whose flag is set
        if(LocalFileLoader.mediaGranted && (position ==0 || position ==1 || position == 3) ){
            loadingDrawable.stop();
            holder.iv_loading.setVisibility(View.GONE);
        }
        // GONE here overrides both the edit-mode INVISIBLE and the VISIBLE set above. The
        // positions for each flag are fixed: media is 0, 1, 3; doc is 4, 5, 6; other is 2.
        if(LocalFileLoader.docGranted && (position ==4 || position ==6) ){
            loadingDrawable.stop();
            holder.iv_loading.setVisibility(View.GONE);
        }
        if(LocalFileLoader.docGranted && (position ==5) ){
            loadingDrawable.stop();
            holder.iv_loading.setVisibility(View.GONE);
        }
        if(LocalFileLoader.otherGranted && (position ==2) ){
            loadingDrawable.stop();
            holder.iv_loading.setVisibility(View.GONE);
        }

        // Both listeners get the position at bind time and replace the ones set by the previous
        // bind of this view.
        holder.itemView.setOnClickListener(new RecyclerClickListener(this,holder,position));
        holder.checkBox.setOnCheckedChangeListener(new LocalCheckChangeListener(this,position));

    }

    @Override
    public int getItemCount() {
        // The size of iconIds alone sets the row count, so typeNames and countTexts need at least
        // as many entries, or get throws for the extra positions.
        return iconIds != null ? iconIds.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_thumb)
        public ImageView iv_icon;
        @BindView(R.id.iv_loading)
        public ImageView iv_loading;
        @BindView(R.id.iv_next)
        public ImageView iv_next;
        @BindView(R.id.tv_nick)
        public TextView tv_type;
        @BindView(R.id.tv_size)
        public TextView tv_count;
        @BindView(R.id.check_del)
        public CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Callbacks by row position: one for a click, one for a checkbox change with its new checked
     * state.
     */
    public interface OnItemActionListener {
        void onItemClick(int position);
        void onItemCheckChange(int position,boolean isChecked);
    }
}
