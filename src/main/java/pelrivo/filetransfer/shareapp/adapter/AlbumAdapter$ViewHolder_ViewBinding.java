/*
 * Wires the three views of an album row into an AlbumAdapter.ViewHolder by resource id and clears
 * them again on unbind, which can run only once per binding because a second call finds the target
 * already null and throws.
 */
package pelrivo.filetransfer.shareapp.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobie.lib_tool.widget.CircleImageView;

import pelrivo.filetransfer.shareapp.R;

public class AlbumAdapter$ViewHolder_ViewBinding implements Unbinder {
    public AlbumAdapter.ViewHolder target;

    @UiThread
    public AlbumAdapter$ViewHolder_ViewBinding(AlbumAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another class throws with the field
        // name in the message, so the row layout must carry all three ids.
        target.iv_image = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'iv_image'", CircleImageView.class);
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_name'", TextView.class);
        target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tv_count'", TextView.class);
    }

    @Override
    public void unbind() {
        AlbumAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_image = null;
        target.tv_name = null;
        target.tv_count = null;
    }
}
