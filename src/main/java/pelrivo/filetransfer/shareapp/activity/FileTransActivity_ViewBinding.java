/*
 * Butter Knife binding for FileTransActivity: the constructor finds the list, the title and five
 * clickable views in source, assigns them to the target's fields, and sends clicks on clear, sent,
 * history, back and select to the target's single onViewClicked, which tells them apart by view
 * id. The clickable views are also kept in fields here so unbind can remove their listeners, after
 * clearing the target's fields and nulling target.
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

public class FileTransActivity_ViewBinding implements Unbinder {
  public FileTransActivity target;

  /**
   * Each kept view exists only so unbind can detach its click listener.
   */
  public View viewTvClear;

  public View viewTvSent;

  public View viewTvHistory;

  public View viewFlBack;

  public View viewFlSelect;

  /**
   * findRequiredView and findRequiredViewAsType throw when an id is missing from source; the text
   * passed in names the field and method for that error.
   */
  public FileTransActivity_ViewBinding(final FileTransActivity target, View source) {
    this.target = target;

    View view;
    // rlv_data and tv_title take no clicks, so they are only found and cast.
    target.rlv_data = Utils.findRequiredViewAsType(source, R.id.rlv_data, "field 'rlv_data'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_clear, "field 'tv_clear' and method 'onViewClicked'");
    target.tv_clear = Utils.castView(view, R.id.tv_clear, "field 'tv_clear'", TextView.class);
    viewTvClear = view;
    // The debouncing listener drops a repeat click that arrives while an earlier one is still
    // being handled, so one tap starts one action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sent, "field 'tv_sent' and method 'onViewClicked'");
    target.tv_sent = Utils.castView(view, R.id.tv_sent, "field 'tv_sent'", TextView.class);
    viewTvSent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_history, "field 'tv_history' and method 'onViewClicked'");
    target.tv_history = Utils.castView(view, R.id.tv_history, "field 'tv_history'", TextView.class);
    viewTvHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_back, "field 'fl_back' and method 'onViewClicked'");
    target.fl_back = Utils.castView(view, R.id.fl_back, "field 'fl_back'", FrameLayout.class);
    viewFlBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Bound between the clickable views; binding order does not matter because each view is looked
    // up by its own id.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_select, "field 'fl_select' and method 'onViewClicked'");
    target.fl_select = Utils.castView(view, R.id.fl_select, "field 'fl_select'", FrameLayout.class);
    viewFlSelect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FileTransActivity target = this.target;
    // Calling unbind twice throws because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlv_data = null;
    target.tv_clear = null;
    target.tv_sent = null;
    target.tv_history = null;
    target.fl_back = null;
    target.tv_title = null;
    target.fl_select = null;

    // Removing listeners lets the views stop calling back into the activity after unbinding.
    viewTvClear.setOnClickListener(null);
    viewTvClear = null;
    viewTvSent.setOnClickListener(null);
    viewTvSent = null;
    viewTvHistory.setOnClickListener(null);
    viewTvHistory = null;
    viewFlBack.setOnClickListener(null);
    viewFlBack = null;
    viewFlSelect.setOnClickListener(null);
    viewFlSelect = null;
  }
}
