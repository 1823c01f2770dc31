/*
 * Lists nearby devices by name in a RecyclerView and gives each row a click handler. Rows are
 * inflated in onCreateViewHolder, whose holder binds the name view. onBindViewHolder then writes
 * the device name and attaches a new click listener built from this adapter and the row position.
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

import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import java.util.List;

import pelrivo.filetransfer.shareapp.R;

import app.ui.AdapterItemClickListener;

public class OuterShareDeviceAdapter extends RecyclerView.Adapter {

    public final List<SubCmdDeviceInfo> devices;
    public final Context context;
    /**
     * Callback for row taps; this class never assigns it, so it stays null until a caller sets it.
     */
    public OnItemClickListener itemClickListener;

    public OuterShareDeviceAdapter(Context context, List<SubCmdDeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getItemCount() {
        // A null device list means zero rows.
        return devices != null ? devices.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int i) {
        ViewHolder holder = (ViewHolder) vh;
        SubCmdDeviceInfo d = devices.get(i);
        holder.tvDevice.setText(d.getDeviceName());
        // The listener is replaced on every bind, so a recycled row reports the position it now
        // shows rather than its earlier one.
        holder.itemView.setOnClickListener(new AdapterItemClickListener(this, i));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_outer_share_device, null));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        public TextView tvDevice;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
