/*
 * Binds the device-name text field of a device-list row to its holder and clears it on unbind; the
 * constructor must run before tvDevice is read.
 */
package pelrivo.filetransfer.shareapp.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class OuterShareDeviceAdapter$ViewHolder_ViewBinding implements Unbinder {
  public OuterShareDeviceAdapter.ViewHolder target;

  @UiThread
  public OuterShareDeviceAdapter$ViewHolder_ViewBinding(OuterShareDeviceAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws with the field named in the message if tv_name is missing or is not a TextView.
    target.tvDevice = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvDevice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OuterShareDeviceAdapter.ViewHolder target = this.target;
    // A repeated unbind throws here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDevice = null;
  }
}
