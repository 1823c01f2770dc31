/*
 * Binds AccountPwdUpdateActivity's annotated fields to views in the inflated layout and routes
 * clicks on the four frames and the update button to onViewClicked. The constructor does every
 * lookup and listener setup in one pass, keeping its own references to the clickable views. unbind
 * reverses this, clearing the activity's fields and detaching every listener. It may run only once
 * per binding.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class AccountPwdUpdateActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, which sets it to null so a second unbind can be detected.
   */
  public AccountPwdUpdateActivity target;

  /**
   * These references let unbind detach listeners later; tv_update has no target field, so this is
   * its only reference.
   */
  public View fl_state_oldView;

  public View fl_state_newView;

  public View fl_state_confirmView;

  public View fl_backView;

  public View tv_updateView;

  /**
   * Required lookups throw if an id is absent or has the wrong view type. The description strings
   * name the field or method that needed the view, for that error message.
   */
  public AccountPwdUpdateActivity_ViewBinding(final AccountPwdUpdateActivity target, View source) {
    this.target = target;

    View view;
    target.etPwdOld = Utils.findRequiredViewAsType(source, R.id.et_pwd_old, "field 'etPwdOld'", EditText.class);
    target.etPwdNew = Utils.findRequiredViewAsType(source, R.id.et_pwd_new, "field 'etPwdNew'", EditText.class);
    target.etPwdConfirm = Utils.findRequiredViewAsType(source, R.id.et_pwd_confirm, "field 'etPwdConfirm'", EditText.class);
    target.rl_old = Utils.findRequiredViewAsType(source, R.id.rl_old, "field 'rl_old'", RelativeLayout.class);
    // Views that are both fields and click targets are fetched once as plain Views, cast for the
    // field, then given a listener.
    view = Utils.findRequiredView(source, R.id.fl_state_old, "field 'fl_state_old' and method 'onViewClicked'");
    target.fl_state_old = Utils.castView(view, R.id.fl_state_old, "field 'fl_state_old'", FrameLayout.class);
    fl_state_oldView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before handing the view to
    // onViewClicked, which uses its id to pick the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivStateOld = Utils.findRequiredViewAsType(source, R.id.iv_state_old, "field 'ivStateOld'", ImageView.class);
    target.tvErrorOld = Utils.findRequiredViewAsType(source, R.id.tv_error_old, "field 'tvErrorOld'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_state_new, "field 'fl_state_new' and method 'onViewClicked'");
    target.fl_state_new = Utils.castView(view, R.id.fl_state_new, "field 'fl_state_new'", FrameLayout.class);
    fl_state_newView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivStateNew = Utils.findRequiredViewAsType(source, R.id.iv_state_new, "field 'ivStateNew'", ImageView.class);
    target.tvErrorNew = Utils.findRequiredViewAsType(source, R.id.tv_error_new, "field 'tvErrorNew'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_state_confirm, "field 'fl_state_confirm' and method 'onViewClicked'");
    target.fl_state_confirm = Utils.castView(view, R.id.fl_state_confirm, "field 'fl_state_confirm'", FrameLayout.class);
    fl_state_confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivStateConfirm = Utils.findRequiredViewAsType(source, R.id.iv_state_confirm, "field 'ivStateConfirm'", ImageView.class);
    target.tvErrorConfirm = Utils.findRequiredViewAsType(source, R.id.tv_error_confirm, "field 'tvErrorConfirm'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_back, "field 'fl_back' and method 'onViewClicked'");
    target.fl_back = Utils.castView(view, R.id.fl_back, "field 'fl_back'", FrameLayout.class);
    fl_backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // tv_update is only a click target, so it gets a listener but is not assigned to any activity
    // field.
    view = Utils.findRequiredView(source, R.id.tv_update, "method 'onViewClicked'");
    tv_updateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * After this call the activity's view fields are null, so any later access to them, such as from
   * a pending OkHttp callback, would see null.
   */
  @Override
  public void unbind() {
    AccountPwdUpdateActivity target = this.target;
    // A second unbind throws, because the first already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPwdOld = null;
    target.etPwdNew = null;
    target.etPwdConfirm = null;
    target.rl_old = null;
    target.fl_state_old = null;
    target.ivStateOld = null;
    target.tvErrorOld = null;
    target.fl_state_new = null;
    target.ivStateNew = null;
    target.tvErrorNew = null;
    target.fl_state_confirm = null;
    target.ivStateConfirm = null;
    target.tvErrorConfirm = null;
    target.fl_back = null;
    target.tv_title = null;

    // Listeners are removed before the references are dropped, so the views no longer route clicks
    // into the activity.
    fl_state_oldView.setOnClickListener(null);
    fl_state_oldView = null;
    fl_state_newView.setOnClickListener(null);
    fl_state_newView = null;
    fl_state_confirmView.setOnClickListener(null);
    fl_state_confirmView = null;
    fl_backView.setOnClickListener(null);
    fl_backView = null;
    tv_updateView.setOnClickListener(null);
    tv_updateView = null;
  }
}
