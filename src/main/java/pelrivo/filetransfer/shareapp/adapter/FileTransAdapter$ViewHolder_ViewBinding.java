/*
 * Wires a FileTransAdapter.ViewHolder to the views of one inflated row and later releases them.
 * The constructor looks up each of the holder's twenty-two view fields by id under source, receive
 * half first and then send half, and stores the holder in target. unbind clears target and every
 * field. The pair works once only: after unbind has run, target is null and a second call throws.
 */
package pelrivo.filetransfer.shareapp.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobie.lib_tool.widget.CircleImageView;

import pelrivo.filetransfer.shareapp.R;

/**
 * ButterKnife.bind in the holder's constructor finds this class by the holder's binary class name
 * plus _ViewBinding, so this name must stay in step with the nested class.
 */
public class FileTransAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The bound holder; it is null once unbind has run, and that is how a repeated unbind is
   * detected.
   */
  public FileTransAdapter.ViewHolder target;

  @UiThread
  public FileTransAdapter$ViewHolder_ViewBinding(FileTransAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at once when the id is missing under source or its view is not
    // of the given class; the quoted field name is used only in that failure's message.
    target.rl_receive = Utils.findRequiredViewAsType(source, R.id.rl_receive, "field 'rl_receive'", RelativeLayout.class);
    target.iv_receive_show = Utils.findRequiredViewAsType(source, R.id.iv_receive_show, "field 'iv_receive_show'", CircleImageView.class);
    target.rl_receive_show = Utils.findRequiredViewAsType(source, R.id.rl_receive_show, "field 'rl_receive_show'", RelativeLayout.class);
    target.iv_type_receive = Utils.findRequiredViewAsType(source, R.id.iv_type_receive, "field 'iv_type_receive'", ImageView.class);
    target.tv_name_receive = Utils.findRequiredViewAsType(source, R.id.tv_name_receive, "field 'tv_name_receive'", TextView.class);
    target.tv_size_receive = Utils.findRequiredViewAsType(source, R.id.tv_size_receive, "field 'tv_size_receive'", TextView.class);
    target.iv_state_receive = Utils.findRequiredViewAsType(source, R.id.iv_state_receive, "field 'iv_state_receive'", ImageView.class);
    target.bar_receive = Utils.findRequiredViewAsType(source, R.id.bar_receive, "field 'bar_receive'", ProgressBar.class);
    target.tv_progress_receive = Utils.findRequiredViewAsType(source, R.id.tv_progress_receive, "field 'tv_progress_receive'", TextView.class);
    target.ll_progress_receive = Utils.findRequiredViewAsType(source, R.id.ll_progress_receive, "field 'll_progress_receive'", LinearLayout.class);
    target.check_receive = Utils.findRequiredViewAsType(source, R.id.check_receive, "field 'check_receive'", CheckBox.class);
    // The send half repeats the receive half's eleven ids with a send suffix, in the same order.
    target.rl_send = Utils.findRequiredViewAsType(source, R.id.rl_send, "field 'rl_send'", RelativeLayout.class);
    target.iv_send_show = Utils.findRequiredViewAsType(source, R.id.iv_send_show, "field 'iv_send_show'", CircleImageView.class);
    target.rl_send_show = Utils.findRequiredViewAsType(source, R.id.rl_send_show, "field 'rl_send_show'", RelativeLayout.class);
    target.iv_type_send = Utils.findRequiredViewAsType(source, R.id.iv_type_send, "field 'iv_type_send'", ImageView.class);
    target.tv_name_send = Utils.findRequiredViewAsType(source, R.id.tv_name_send, "field 'tv_name_send'", TextView.class);
    target.tv_size_send = Utils.findRequiredViewAsType(source, R.id.tv_size_send, "field 'tv_size_send'", TextView.class);
    target.iv_state_send = Utils.findRequiredViewAsType(source, R.id.iv_state_send, "field 'iv_state_send'", ImageView.class);
    target.bar_send = Utils.findRequiredViewAsType(source, R.id.bar_send, "field 'bar_send'", ProgressBar.class);
    target.tv_progress_send = Utils.findRequiredViewAsType(source, R.id.tv_progress_send, "field 'tv_progress_send'", TextView.class);
    target.ll_progress_send = Utils.findRequiredViewAsType(source, R.id.ll_progress_send, "field 'll_progress_send'", LinearLayout.class);
    target.check_send = Utils.findRequiredViewAsType(source, R.id.check_send, "field 'check_send'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FileTransAdapter.ViewHolder target = this.target;
    // Checked before any field is touched, so a second unbind throws and changes nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the holder stop referring to the row's views; any code reading them
    // afterwards sees null.
    target.rl_receive = null;
    target.iv_receive_show = null;
    target.rl_receive_show = null;
    target.iv_type_receive = null;
    target.tv_name_receive = null;
    target.tv_size_receive = null;
    target.iv_state_receive = null;
    target.bar_receive = null;
    target.tv_progress_receive = null;
    target.ll_progress_receive = null;
    target.check_receive = null;
    target.rl_send = null;
    target.iv_send_show = null;
    target.rl_send_show = null;
    target.iv_type_send = null;
    target.tv_name_send = null;
    target.tv_size_send = null;
    target.iv_state_send = null;
    target.bar_send = null;
    target.tv_progress_send = null;
    target.ll_progress_send = null;
    target.check_send = null;
  }
}
