/*
 * Connects HomeFragment's annotated fields and click handler to the inflated home layout, and
 * undoes this on unbind. The constructor finds ten views and stores them in the fragment. It
 * attaches a debouncing click listener to six views, all of which call the fragment's single
 * onClick, and keeps those six views so unbind can detach their listeners. unbind clears the
 * fragment's fields and the listeners, and may run only once.
 */
package pelrivo.filetransfer.shareapp.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.widget.WifiRadarViewGroup;

public class HomeFragment_ViewBinding implements Unbinder {
  public HomeFragment target;

  /**
   * Click source for tv_know; it is kept only so unbind can remove its listener.
   */
  public View viewKnow;

  public View viewRefresh;

  public View viewMore;

  public View viewQuestion;

  public View viewGuiPhone;

  public View viewGuiPc;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with the field name in its message if the id is missing from source or
    // the view has another type. A layout lacking any of these views therefore fails here rather
    // than later with a null.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_home, "field 'scrollView'", NestedScrollView.class);
    target.ll_history = Utils.findRequiredViewAsType(source, R.id.ll_history, "field 'll_history'", LinearLayout.class);
    target.rlv_history = Utils.findRequiredViewAsType(source, R.id.rlv_history, "field 'rlv_history'", RecyclerView.class);
    target.rl_gui = Utils.findRequiredViewAsType(source, R.id.rl_gui, "field 'rl_gui'", RelativeLayout.class);
    target.rlRadar = Utils.findRequiredViewAsType(source, R.id.rl_radar, "field 'rlRadar'", RelativeLayout.class);
    target.radarViewGroup = Utils.findRequiredViewAsType(source, R.id.view_radar, "field 'radarViewGroup'", WifiRadarViewGroup.class);
    target.ivScanning = Utils.findRequiredViewAsType(source, R.id.id_scan_circle, "field 'ivScanning'", ImageView.class);
    target.llRadarHint = Utils.findRequiredViewAsType(source, R.id.ll_radar_hint, "field 'llRadarHint'", LinearLayout.class);
    // ivRefresh is both a field and a click source, so the view is found once and then cast, and
    // one lookup serves both uses.
    view = Utils.findRequiredView(source, R.id.iv_refresh, "field 'ivRefresh' and method 'onClick'");
    target.ivRefresh = Utils.castView(view, R.id.iv_refresh, "field 'ivRefresh'", ImageView.class);
    viewRefresh = view;
    // DebouncingOnClickListener drops further clicks that arrive right after one it has passed on,
    // so a quick double tap does not open a page twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_question, "field 'ivQuestion' and method 'onClick'");
    target.ivQuestion = Utils.castView(view, R.id.iv_question, "field 'ivQuestion'", ImageView.class);
    viewQuestion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These four views have no field in the fragment and are kept here only for unbinding.
    view = Utils.findRequiredView(source, R.id.rl_gui_phone, "method 'onClick'");
    viewGuiPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_gui_pc, "method 'onClick'");
    viewGuiPc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more, "method 'onClick'");
    viewMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_know, "method 'onClick'");
    viewKnow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets code such as the refresh handler see that the views are
    // gone.
    target.scrollView = null;
    target.ll_history = null;
    target.rlv_history = null;
    target.rl_gui = null;
    target.rlRadar = null;
    target.radarViewGroup = null;
    target.ivScanning = null;
    target.llRadarHint = null;
    target.ivRefresh = null;
    target.ivQuestion = null;

    // Listeners are detached before the references are dropped, so the views stop calling into the
    // fragment.
    viewRefresh.setOnClickListener(null);
    viewRefresh = null;
    viewQuestion.setOnClickListener(null);
    viewQuestion = null;
    viewGuiPhone.setOnClickListener(null);
    viewGuiPhone = null;
    viewGuiPc.setOnClickListener(null);
    viewGuiPc = null;
    viewMore.setOnClickListener(null);
    viewMore = null;
    viewKnow.setOnClickListener(null);
    viewKnow = null;
  }
}
