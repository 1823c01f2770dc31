/*
 * Butter Knife binding for FileHistoryTypeActivity: the constructor finds each required view in
 * source, assigns it to the target's field, and routes clicks on back, check and delete to the
 * target's onViewClicked. The three clickable views are also kept here so unbind can detach their
 * listeners after clearing the target's fields.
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

public class FileHistoryTypeActivity_ViewBinding implements Unbinder {
  public FileHistoryTypeActivity target;

  /**
   * Held only so unbind can remove the click listener from this view.
   */
  public View viewFlBack;

  public View viewTvCheck;

  public View viewTvDel;

  /**
   * findRequiredView throws if an id is missing from source; the text argument names the field and
   * method for that error.
   */
  public FileHistoryTypeActivity_ViewBinding(final FileHistoryTypeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fl_back, "field 'flBack' and method 'onViewClicked'");
    target.flBack = Utils.castView(view, R.id.fl_back, "field 'flBack'", FrameLayout.class);
    viewFlBack = view;
    // A debouncing listener ignores a repeat click that arrives while an earlier click is still
    // being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without click handling are found and cast in one call and are not kept by this
    // binding.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlvHistoryType = Utils.findRequiredViewAsType(source, R.id.rlv_history_type, "field 'rlvHistoryType'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_check, "field 'tv_check' and method 'onViewClicked'");
    target.tv_check = Utils.castView(view, R.id.tv_check, "field 'tv_check'", TextView.class);
    viewTvCheck = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_del, "field 'tv_del' and method 'onViewClicked'");
    target.tv_del = Utils.castView(view, R.id.tv_del, "field 'tv_del'", TextView.class);
    viewTvDel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FileHistoryTypeActivity target = this.target;
    // A second unbind throws, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to the views once the bindings are
    // released.
    target.flBack = null;
    target.tvTitle = null;
    target.rlvHistoryType = null;
    target.tv_check = null;
    target.tv_del = null;

    viewFlBack.setOnClickListener(null);
    viewFlBack = null;
    viewTvCheck.setOnClickListener(null);
    viewTvCheck = null;
    viewTvDel.setOnClickListener(null);
    viewTvDel = null;
  }
}
