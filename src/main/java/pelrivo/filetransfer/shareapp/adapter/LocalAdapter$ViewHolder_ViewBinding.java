/*
 * Binds the six view fields of LocalAdapter.ViewHolder to a row's views by id and clears them in
 * unbind, which throws if it runs twice.
 */
package pelrivo.filetransfer.shareapp.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class LocalAdapter$ViewHolder_ViewBinding implements Unbinder {
  public LocalAdapter.ViewHolder target;

  @UiThread
  public LocalAdapter$ViewHolder_ViewBinding(LocalAdapter.ViewHolder target, View source) {
    this.target = target;

    // Several field names differ from their ids: iv_icon reads iv_thumb, tv_type reads tv_nick,
    // tv_count reads tv_size and checkBox reads check_del. A missing id or a wrong view class
    // fails here.
    target.iv_icon = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'iv_icon'", ImageView.class);
    target.iv_loading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'iv_loading'", ImageView.class);
    target.iv_next = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'iv_next'", ImageView.class);
    target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_type'", TextView.class);
    target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tv_count'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_del, "field 'checkBox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalAdapter.ViewHolder target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_icon = null;
    target.iv_loading = null;
    target.iv_next = null;
    target.tv_type = null;
    target.tv_count = null;
    target.checkBox = null;
  }
}
