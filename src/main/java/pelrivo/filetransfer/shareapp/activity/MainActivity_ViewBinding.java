/*
 * Connects MainActivity to its layout. The constructor finds each needed view by id, stores 21 of
 * them in the activity's fields, and gives 20 of them a debouncing click listener that forwards to
 * the activity's single onClick, which therefore has to tell them apart by view id. There are
 * three groups of views: those stored only as fields, those that are both a field and a click
 * target, and click-only views. The click-only views are the back frame and the drawer's device,
 * share, feedback, connect, USB, PIN and identify entries. unbind reverses the work and is allowed
 * once.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mobie.lib_tool.widget.CircleImageView;

import pelrivo.filetransfer.shareapp.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from the constructor until unbind; unbind uses null here to detect a repeated call.
   */
  public MainActivity target;

  /**
   * This field and the following nineteen view fields exist only so unbind can remove the
   * listeners. Nine of them, from viewFlBack on, refer to views the activity itself has no field
   * for.
   */
  public View viewFlSet;

  public View viewFlWays;

  public View viewTvAccount;

  public View viewTvDrawerScanCode;

  public View viewTvDrawerMyCode;

  public View viewRlCache;

  public View viewTvVerify;

  public View viewTvNick;

  public View viewIvHeader;

  public View viewRlHome;

  public View viewRlLocal;

  public View viewFlBack;

  public View viewTvDrawerDevice;

  public View viewTvShare;

  public View viewTvFeedback;

  public View viewTvDrawerConnectPhone;

  public View viewTvDrawerConnectPc;

  public View viewTvDrawerUsb;

  public View viewTvDrawerPin;

  public View viewTvIdentify;

  /**
   * Lookups run in the order written. A required id missing from source throws
   * IllegalStateException at that point, leaving the earlier fields already assigned and the
   * earlier listeners already attached.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Reused for each click target, so the found view can be both cast into a field and stored for
    // unbind.
    View view;
    // findRequiredView puts the description string into its exception if the id is absent;
    // castView then fails if the view is not a FrameLayout.
    view = Utils.findRequiredView(source, R.id.fl_set, "field 'flSet' and method 'onClick'");
    target.flSet = Utils.castView(view, R.id.fl_set, "field 'flSet'", FrameLayout.class);
    viewFlSet = view;
    // The anonymous listener captures target, which is why unbind must detach it; otherwise the
    // view would keep the activity reachable.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_ways, "field 'flWays' and method 'onClick'");
    target.flWays = Utils.castView(view, R.id.fl_ways, "field 'flWays'", FrameLayout.class);
    viewFlWays = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Field-only views get no listener and so need no view field here; unbind just nulls them on
    // the activity.
    target.ivWays = Utils.findRequiredViewAsType(source, R.id.iv_ways, "field 'ivWays'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.layoutDrawer = Utils.findRequiredViewAsType(source, R.id.layout_drawer, "field 'layoutDrawer'", DrawerLayout.class);
    // The view with id tv_account is stored in the activity's tvEmail field, so code reading
    // tvEmail is reading this view.
    view = Utils.findRequiredView(source, R.id.tv_account, "field 'tvEmail' and method 'onClick'");
    target.tvEmail = Utils.castView(view, R.id.tv_account, "field 'tvEmail'", TextView.class);
    viewTvAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Both drawer code entries are a field and a click target, unlike the drawer entries bound
    // later with no field.
    view = Utils.findRequiredView(source, R.id.tv_drawer_scan_code, "field 'tvScanCode' and method 'onClick'");
    target.tvScanCode = Utils.castView(view, R.id.tv_drawer_scan_code, "field 'tvScanCode'", TextView.class);
    viewTvDrawerScanCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_drawer_my_code, "field 'tvMyCode' and method 'onClick'");
    target.tvMyCode = Utils.castView(view, R.id.tv_drawer_my_code, "field 'tvMyCode'", TextView.class);
    viewTvDrawerMyCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // tvSelect and tvCache carry no listener; rl_cache, bound next, is the click target.
    target.tvSelect = Utils.findRequiredViewAsType(source, R.id.tv_select, "field 'tvSelect'", TextView.class);
    target.tvCache = Utils.findRequiredViewAsType(source, R.id.tv_cache, "field 'tvCache'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_cache, "field 'rlCache' and method 'onClick'");
    target.rlCache = Utils.castView(view, R.id.rl_cache, "field 'rlCache'", RelativeLayout.class);
    viewRlCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_verify, "field 'tvVerify' and method 'onClick'");
    target.tvVerify = Utils.castView(view, R.id.tv_verify, "field 'tvVerify'", TextView.class);
    viewTvVerify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Likewise, id tv_nick ends up in tvName.
    view = Utils.findRequiredView(source, R.id.tv_nick, "field 'tvName' and method 'onClick'");
    target.tvName = Utils.castView(view, R.id.tv_nick, "field 'tvName'", TextView.class);
    viewTvNick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Cast to the library's CircleImageView, so the layout must declare that class for this id.
    view = Utils.findRequiredView(source, R.id.iv_header, "field 'iv_header' and method 'onClick'");
    target.iv_header = Utils.castView(view, R.id.iv_header, "field 'iv_header'", CircleImageView.class);
    viewIvHeader = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // rl_home is the click target, while the views with ids iv_menu_home and tv_menu_home are
    // bound below as plain fields ivHome and tvHome.
    view = Utils.findRequiredView(source, R.id.rl_home, "field 'rl_home' and method 'onClick'");
    target.rl_home = Utils.castView(view, R.id.rl_home, "field 'rl_home'", RelativeLayout.class);
    viewRlHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivHome = Utils.findRequiredViewAsType(source, R.id.iv_menu_home, "field 'ivHome'", ImageView.class);
    target.tvHome = Utils.findRequiredViewAsType(source, R.id.tv_menu_home, "field 'tvHome'", TextView.class);
    // Same pattern for the local entry: rl_local takes clicks, and ivLocal and tvLocal are plain
    // fields.
    view = Utils.findRequiredView(source, R.id.rl_local, "field 'rl_local' and method 'onClick'");
    target.rl_local = Utils.castView(view, R.id.rl_local, "field 'rl_local'", RelativeLayout.class);
    viewRlLocal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivLocal = Utils.findRequiredViewAsType(source, R.id.iv_menu_local, "field 'ivLocal'", ImageView.class);
    target.tvLocal = Utils.findRequiredViewAsType(source, R.id.tv_menu_local, "field 'tvLocal'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    // From here on each view only carries a click listener. The activity gets no field, so the
    // reference kept in this class is the only way unbind can reach the view.
    view = Utils.findRequiredView(source, R.id.fl_back, "method 'onClick'");
    viewFlBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_drawer_device, "method 'onClick'");
    viewTvDrawerDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share, "method 'onClick'");
    viewTvShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'onClick'");
    viewTvFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_drawer_connect_phone, "method 'onClick'");
    viewTvDrawerConnectPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_drawer_connect_pc, "method 'onClick'");
    viewTvDrawerConnectPc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_drawer_usb, "method 'onClick'");
    viewTvDrawerUsb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_drawer_pin, "method 'onClick'");
    viewTvDrawerPin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Last of the click targets; unbind releases them in this same order.
    view = Utils.findRequiredView(source, R.id.tv_identify, "method 'onClick'");
    viewTvIdentify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Nulls the 21 activity fields first, then detaches each of the 20 listeners and drops the view
   * reference.
   */
  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call finds target null and throws, since the views below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so the guard above holds even if a later step throws.
    this.target = null;

    target.flSet = null;
    target.flWays = null;
    target.ivWays = null;
    target.tvTitle = null;
    target.layoutDrawer = null;
    target.tvEmail = null;
    target.tvScanCode = null;
    target.tvMyCode = null;
    target.tvSelect = null;
    target.tvCache = null;
    target.rlCache = null;
    target.tvVerify = null;
    target.tvName = null;
    target.iv_header = null;
    target.rl_home = null;
    target.ivHome = null;
    target.tvHome = null;
    target.rl_local = null;
    target.ivLocal = null;
    target.tvLocal = null;
    target.tvVersion = null;

    // setOnClickListener(null) breaks the link from the view back to the listener and thus to the
    // activity; nulling the field then lets this binding drop the view too.
    viewFlSet.setOnClickListener(null);
    viewFlSet = null;
    viewFlWays.setOnClickListener(null);
    viewFlWays = null;
    viewTvAccount.setOnClickListener(null);
    viewTvAccount = null;
    viewTvDrawerScanCode.setOnClickListener(null);
    viewTvDrawerScanCode = null;
    viewTvDrawerMyCode.setOnClickListener(null);
    viewTvDrawerMyCode = null;
    viewRlCache.setOnClickListener(null);
    viewRlCache = null;
    viewTvVerify.setOnClickListener(null);
    viewTvVerify = null;
    viewTvNick.setOnClickListener(null);
    viewTvNick = null;
    viewIvHeader.setOnClickListener(null);
    viewIvHeader = null;
    viewRlHome.setOnClickListener(null);
    viewRlHome = null;
    viewRlLocal.setOnClickListener(null);
    viewRlLocal = null;
    // Click-only views are cleared here even though the activity never held them.
    viewFlBack.setOnClickListener(null);
    viewFlBack = null;
    viewTvDrawerDevice.setOnClickListener(null);
    viewTvDrawerDevice = null;
    viewTvShare.setOnClickListener(null);
    viewTvShare = null;
    viewTvFeedback.setOnClickListener(null);
    viewTvFeedback = null;
    viewTvDrawerConnectPhone.setOnClickListener(null);
    viewTvDrawerConnectPhone = null;
    viewTvDrawerConnectPc.setOnClickListener(null);
    viewTvDrawerConnectPc = null;
    viewTvDrawerUsb.setOnClickListener(null);
    viewTvDrawerUsb = null;
    viewTvDrawerPin.setOnClickListener(null);
    viewTvDrawerPin = null;
    viewTvIdentify.setOnClickListener(null);
    viewTvIdentify = null;
  }
}
