/*
 * Binds MoreConnectWaysActivity to its layout. The constructor fills the activity's title, back
 * frame and five label fields by id, and attaches debouncing click listeners to the back frame and
 * the five option rows, all of which call the activity's onViewClicked. unbind clears the
 * activity's fields, then detaches and drops each listener, and fails if called a second time.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class MoreConnectWaysActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  public MoreConnectWaysActivity target;

  public View viewFlBack;

  /**
   * The five row fields hold views that only carry a click listener and have no field on the
   * activity; without them, unbind would have no reference to detach from.
   */
  public View viewLlCodeScan;

  public View viewLlCodeShow;

  public View viewLlUsb;

  public View viewLlPin;

  public View viewLlCode;

  public MoreConnectWaysActivity_ViewBinding(final MoreConnectWaysActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // Throws IllegalStateException naming 'flBack' and 'onViewClicked' if the layout lacks this
    // id; castView then checks that the view is a FrameLayout.
    view = Utils.findRequiredView(source, R.id.fl_back, "field 'flBack' and method 'onViewClicked'");
    target.flBack = Utils.castView(view, R.id.fl_back, "field 'flBack'", FrameLayout.class);
    viewFlBack = view;
    // Butter Knife's debouncing listener ignores a click that arrives before the previous one's
    // re-enable has run on the main thread, which keeps a quick double tap from calling
    // onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvCodeScan = Utils.findRequiredViewAsType(source, R.id.tv_code_scan, "field 'tvCodeScan'", TextView.class);
    target.tvCodeShow = Utils.findRequiredViewAsType(source, R.id.tv_code_show, "field 'tvCodeShow'", TextView.class);
    target.tvUsb = Utils.findRequiredViewAsType(source, R.id.tv_usb, "field 'tvUsb'", TextView.class);
    target.tvPin = Utils.findRequiredViewAsType(source, R.id.tv_pin, "field 'tvPin'", TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_code_scan, "method 'onViewClicked'");
    viewLlCodeScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_code_show, "method 'onViewClicked'");
    viewLlCodeShow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_usb, "method 'onViewClicked'");
    viewLlUsb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_pin, "method 'onViewClicked'");
    viewLlPin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_code, "method 'onViewClicked'");
    viewLlCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    MoreConnectWaysActivity target = this.target;
    // Clearing target first makes a repeated unbind hit this check instead of touching views a
    // second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.flBack = null;
    target.tvCodeScan = null;
    target.tvCodeShow = null;
    target.tvUsb = null;
    target.tvPin = null;
    target.tvCode = null;

    // Listeners are removed so the views no longer hold the anonymous classes, which capture the
    // activity.
    viewFlBack.setOnClickListener(null);
    viewFlBack = null;
    viewLlCodeScan.setOnClickListener(null);
    viewLlCodeScan = null;
    viewLlCodeShow.setOnClickListener(null);
    viewLlCodeShow = null;
    viewLlUsb.setOnClickListener(null);
    viewLlUsb = null;
    viewLlPin.setOnClickListener(null);
    viewLlPin = null;
    viewLlCode.setOnClickListener(null);
    viewLlCode = null;
  }
}
