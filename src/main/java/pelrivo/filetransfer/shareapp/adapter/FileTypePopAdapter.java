/*
 * Lists labels for a popup as RecyclerView rows, one per string resource id in typeIds. Each row
 * click goes to AdapterItemClickListener together with the row's position.
 */
package pelrivo.filetransfer.shareapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import pelrivo.filetransfer.shareapp.R;

import app.ui.AdapterItemClickListener;

public class FileTypePopAdapter extends RecyclerView.Adapter {

    public final Context context;
    /**
     * Holds string resource ids, not text; each is resolved with getString at bind time, so an id
     * that is not a string resource fails there.
     */
    public final List<Integer> typeIds;
    public OnTypeSelectListener listener;

    public FileTypePopAdapter(Context context, List<Integer> typeIds) {
        this.context = context;
        this.typeIds = typeIds;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_type_pop, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        ViewHolder holder = (ViewHolder) holder1;
        holder.tv_name.setText(context.getResources().getString(typeIds.get(position)));

        // The position is the one at bind time, captured when the listener is built.
        holder.itemView.setOnClickListener(new AdapterItemClickListener(this,position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return typeIds != null ? typeIds.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_nick)
        public TextView tv_name;
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnTypeSelectListener{

    }
}
