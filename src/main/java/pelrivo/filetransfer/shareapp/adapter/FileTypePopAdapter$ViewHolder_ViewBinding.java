/*
 * Binds tv_name, the only field of FileTypePopAdapter.ViewHolder, to the tv_nick view of a row and
 * clears it again in unbind, which may run only once.
 */
package pelrivo.filetransfer.shareapp.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class FileTypePopAdapter$ViewHolder_ViewBinding implements Unbinder {
  public FileTypePopAdapter.ViewHolder target;

  @UiThread
  public FileTypePopAdapter$ViewHolder_ViewBinding(FileTypePopAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The field name and the view id differ: tv_name is looked up as R.id.tv_nick.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FileTypePopAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_name = null;
  }
}
