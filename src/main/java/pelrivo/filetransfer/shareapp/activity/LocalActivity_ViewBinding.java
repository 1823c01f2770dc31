/*
 * Connects LocalActivity to its inflated layout. The constructor looks up the title text, the back
 * frame and the file-type list by id, stores them in the activity's fields, and routes back-frame
 * clicks to the activity's onClick. unbind undoes both and may run only once.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class LocalActivity_ViewBinding implements Unbinder {
  public LocalActivity target;

  public View viewFlBack;

  public LocalActivity_ViewBinding(final LocalActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // This view is kept in viewFlBack as well as in the activity's field, so unbind can still
    // remove its listener after it has nulled fl_back.
    view = Utils.findRequiredView(source, R.id.fl_back, "field 'fl_back' and method 'onClick'");
    target.fl_back = Utils.castView(view, R.id.fl_back, "field 'fl_back'", FrameLayout.class);
    viewFlBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rlvFileType = Utils.findRequiredViewAsType(source, R.id.rlv_file_type, "field 'rlvFileType'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LocalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.fl_back = null;
    target.rlvFileType = null;

    viewFlBack.setOnClickListener(null);
    viewFlBack = null;
  }
}
