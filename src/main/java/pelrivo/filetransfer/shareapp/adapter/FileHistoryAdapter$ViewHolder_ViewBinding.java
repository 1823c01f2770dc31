/*
 * Connects the views of a history row to a FileHistoryAdapter.ViewHolder by resource id and nulls
 * them again on unbind: header, name, size and time, the delete frame, three preview frames each
 * with an image inside, and the overflow frame with its count. The fields filled and the fields
 * cleared are the same thirteen, so a field added to one list has to be added to the other.
 */
package pelrivo.filetransfer.shareapp.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class FileHistoryAdapter$ViewHolder_ViewBinding implements Unbinder {
    public FileHistoryAdapter.ViewHolder target;

    @UiThread
    public FileHistoryAdapter$ViewHolder_ViewBinding(FileHistoryAdapter.ViewHolder target, View source) {
        this.target = target;

        // Every lookup is required: a missing id or a view of another class throws with the field
        // name in the message, so the row layout must define all thirteen ids.
        target.iv_header = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'iv_header'", ImageView.class);
        // The name comes from tv_nick, the same id the album row binds for its name.
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_name'", TextView.class);
        target.tv_size = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tv_size'", TextView.class);
        target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
        target.fl_del = Utils.findRequiredViewAsType(source, R.id.fl_del, "field 'fl_del'", FrameLayout.class);
        target.fl_type1 = Utils.findRequiredViewAsType(source, R.id.fl_type1, "field 'fl_type1'", FrameLayout.class);
        target.iv_type1 = Utils.findRequiredViewAsType(source, R.id.iv_type1, "field 'iv_type1'", ImageView.class);
        target.fl_type2 = Utils.findRequiredViewAsType(source, R.id.fl_type2, "field 'fl_type2'", FrameLayout.class);
        target.iv_type2 = Utils.findRequiredViewAsType(source, R.id.iv_type2, "field 'iv_type2'", ImageView.class);
        target.fl_type3 = Utils.findRequiredViewAsType(source, R.id.fl_type3, "field 'fl_type3'", FrameLayout.class);
        target.iv_type3 = Utils.findRequiredViewAsType(source, R.id.iv_type3, "field 'iv_type3'", ImageView.class);
        target.fl_more = Utils.findRequiredViewAsType(source, R.id.fl_more, "field 'fl_more'", FrameLayout.class);
        target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_count'", TextView.class);
    }

    @Override
    public void unbind() {
        FileHistoryAdapter.ViewHolder target = this.target;
        // unbind works once: the target is dropped before its fields are nulled, and a later call
        // throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_header = null;
        target.tv_name = null;
        target.tv_size = null;
        target.tv_time = null;
        target.fl_del = null;
        target.fl_type1 = null;
        target.iv_type1 = null;
        target.fl_type2 = null;
        target.iv_type2 = null;
        target.fl_type3 = null;
        target.iv_type3 = null;
        target.fl_more = null;
        target.tv_count = null;
    }
}
