/*
 * Fills the icon field of a share-list row holder from the row view and clears it on unbind, which
 * may run only once.
 */
package pelrivo.filetransfer.shareapp.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobie.lib_tool.widget.CircleImageView;

import pelrivo.filetransfer.shareapp.R;

public class OuterShareAdapter$ViewHolder_ViewBinding implements Unbinder {
  public OuterShareAdapter.ViewHolder target;

  @UiThread
  public OuterShareAdapter$ViewHolder_ViewBinding(OuterShareAdapter.ViewHolder target, View source) {
    this.target = target;

    // Fails with an exception naming the field if iv_show is missing from source or is not a
    // CircleImageView.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_show, "field 'ivIcon'", CircleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OuterShareAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
  }
}
