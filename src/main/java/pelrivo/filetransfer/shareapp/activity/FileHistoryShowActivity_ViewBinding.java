/*
 * Wires the history-show screen's views to FileHistoryShowActivity. The constructor looks up each
 * required view by id in source and casts it into the activity's field, twelve in all. It gives
 * each of the eight clickable ones a debouncing listener that forwards to onViewClicked, and keeps
 * that view so unbind can detach it. unbind works in reverse: it nulls the fields, removes the
 * listeners, and throws if called twice.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class FileHistoryShowActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which is how a second unbind call is detected.
   */
  public FileHistoryShowActivity target;

  /**
   * The clickable views are kept only so unbind can remove their listeners after the target's
   * fields are nulled.
   */
  public View flBackView;

  public View checkView;

  public View clearView;

  public View allSelectView;

  public View typeAllView;
  public View typeReceiveView;
  public View typeSendView;
  public View typeFailureView;

  public FileHistoryShowActivity_ViewBinding(final FileHistoryShowActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception that uses the description string when the layout
    // lacks this id, so a missing view shows up at bind time.
    view = Utils.findRequiredView(source, R.id.fl_back, "field 'flBack' and method 'onViewClicked'");
    target.flBack = Utils.castView(view, R.id.fl_back, "field 'flBack'", FrameLayout.class);
    flBackView = view;
    // DebouncingOnClickListener ignores rapid repeated taps; every clickable view routes to the
    // same onViewClicked, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Views without click handling are looked up and cast in one call, and no reference is kept
    // for them.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlvHistoryShow = Utils.findRequiredViewAsType(source, R.id.rlv_history_show, "field 'rlvHistoryShow'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_check, "field 'tv_check' and method 'onViewClicked'");
    target.tv_check = Utils.castView(view, R.id.tv_check, "field 'tv_check'", TextView.class);
    checkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_clear, "field 'tv_clear' and method 'onViewClicked'");
    target.tv_clear = Utils.castView(view, R.id.tv_clear, "field 'tv_clear'", TextView.class);
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_all_select, "field 'tv_all_select' and method 'onViewClicked'");
    target.tv_all_select = Utils.castView(view, R.id.tv_all_select, "field 'tv_all_select'", TextView.class);
    allSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.ll_bottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'll_bottom'", LinearLayout.class);
    target.ll_top = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'll_top'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_type_all, "field 'tv_type_all' and method 'onViewClicked'");
    target.tv_type_all = Utils.castView(view, R.id.tv_type_all, "field 'tv_type_all'", TextView.class);
    typeAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_type_receive, "field 'tv_type_receive' and method 'onViewClicked'");
    target.tv_type_receive = Utils.castView(view, R.id.tv_type_receive, "field 'tv_type_receive'", TextView.class);
    typeReceiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_type_send, "field 'tv_type_send' and method 'onViewClicked'");
    target.tv_type_send = Utils.castView(view, R.id.tv_type_send, "field 'tv_type_send'", TextView.class);
    typeSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_type_failure, "field 'tv_type_failure' and method 'onViewClicked'");
    target.tv_type_failure = Utils.castView(view, R.id.tv_type_failure, "field 'tv_type_failure'", TextView.class);
    typeFailureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    FileHistoryShowActivity target = this.target;
    // A null target means unbind already ran; the second call fails here instead of nulling fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first keeps a reference from being held if a later step throws.
    this.target = null;

    target.flBack = null;
    target.tvTitle = null;
    target.rlvHistoryShow = null;
    target.tv_check = null;
    target.tv_clear = null;
    target.tv_all_select = null;
    target.ll_bottom = null;
    target.ll_top = null;
    target.tv_type_all = null;
    target.tv_type_receive = null;
    target.tv_type_send = null;
    target.tv_type_failure = null;

    // Clearing the listeners stops a late tap from reaching an activity whose fields are now null.
    flBackView.setOnClickListener(null);
    flBackView = null;
    checkView.setOnClickListener(null);
    checkView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    allSelectView.setOnClickListener(null);
    allSelectView = null;
    typeAllView.setOnClickListener(null);
    typeAllView = null;
    typeReceiveView.setOnClickListener(null);
    typeReceiveView = null;
    typeSendView.setOnClickListener(null);
    typeSendView = null;
    typeFailureView.setOnClickListener(null);
    typeFailureView = null;
  }
}
