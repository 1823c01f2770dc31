/*
 * Connects AccountRegisterActivity to its layout: the constructor looks up each id in the source
 * view and assigns it to the matching activity field. Six of those views also get a click listener
 * that forwards to the activity's onClick. The binder keeps its own references to those six views
 * so that unbind can detach their listeners after nulling every field. unbind may be called only
 * once; target doubles as the marker that tells whether it has run.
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

public class AccountRegisterActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind call then finds null and throws.
   */
  public AccountRegisterActivity target;

  /**
   * The six clickable views are held here only so unbind can remove their listeners later.
   */
  public View viewCancelEmail;

  public View viewStatePwd;

  public View viewStateConfirm;

  public View viewPolicy;

  public View viewBack;

  public View viewRegister;

  public AccountRegisterActivity_ViewBinding(final AccountRegisterActivity target, View source) {
    this.target = target;

    View view;
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    target.etConfirm = Utils.findRequiredViewAsType(source, R.id.et_confirm, "field 'etConfirm'", EditText.class);
    // Clickable views are found once and then cast, because the same view fills the field and
    // receives the listener. ButterKnife throws if a required id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.fl_cancel_email, "field 'flCancelEmail' and method 'onClick'");
    target.flCancelEmail = Utils.castView(view, R.id.fl_cancel_email, "field 'flCancelEmail'", FrameLayout.class);
    viewCancelEmail = view;
    // ButterKnife's debouncing listener drops a click that arrives right after another one, so one
    // quick double tap cannot start two registration requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_state_pwd, "field 'fl_state_pwd' and method 'onClick'");
    target.fl_state_pwd = Utils.castView(view, R.id.fl_state_pwd, "field 'fl_state_pwd'", FrameLayout.class);
    viewStatePwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivStatePwd = Utils.findRequiredViewAsType(source, R.id.iv_state_pwd, "field 'ivStatePwd'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.fl_state_confirm, "field 'fl_state_confirm' and method 'onClick'");
    target.fl_state_confirm = Utils.castView(view, R.id.fl_state_confirm, "field 'fl_state_confirm'", FrameLayout.class);
    viewStateConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivStatePwdConfirm = Utils.findRequiredViewAsType(source, R.id.iv_state_confirm, "field 'ivStatePwdConfirm'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_policy, "field 'tv_policy' and method 'onClick'");
    target.tv_policy = Utils.castView(view, R.id.tv_policy, "field 'tv_policy'", TextView.class);
    viewPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_back, "field 'fl_back' and method 'onClick'");
    target.fl_back = Utils.castView(view, R.id.fl_back, "field 'fl_back'", FrameLayout.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views that are not clickable are only looked up and typed; no listener is attached to them.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.rl_root = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rl_root'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_register, "field 'tv_register' and method 'onClick'");
    target.tv_register = Utils.castView(view, R.id.tv_register, "field 'tv_register'", TextView.class);
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_error_email = Utils.findRequiredViewAsType(source, R.id.tv_error_email, "field 'tv_error_email'", TextView.class);
    target.tv_error_pwd = Utils.findRequiredViewAsType(source, R.id.tv_error_pwd, "field 'tv_error_pwd'", TextView.class);
    target.tv_error_confirm = Utils.findRequiredViewAsType(source, R.id.tv_error_confirm, "field 'tv_error_confirm'", TextView.class);
    target.rl_confirm = Utils.findRequiredViewAsType(source, R.id.rl_confirm, "field 'rl_confirm'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AccountRegisterActivity target = this.target;
    // Calling unbind a second time fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared so the activity no longer holds onto views after unbinding.
    target.etEmail = null;
    target.etPwd = null;
    target.etConfirm = null;
    target.flCancelEmail = null;
    target.fl_state_pwd = null;
    target.ivStatePwd = null;
    target.fl_state_confirm = null;
    target.ivStatePwdConfirm = null;
    target.tv_policy = null;
    target.fl_back = null;
    target.tv_title = null;
    target.rl_root = null;
    target.tv_register = null;
    target.tv_error_email = null;
    target.tv_error_pwd = null;
    target.tv_error_confirm = null;
    target.rl_confirm = null;

    // Listeners are removed so the detached views can no longer call back into the activity.
    viewCancelEmail.setOnClickListener(null);
    viewCancelEmail = null;
    viewStatePwd.setOnClickListener(null);
    viewStatePwd = null;
    viewStateConfirm.setOnClickListener(null);
    viewStateConfirm = null;
    viewPolicy.setOnClickListener(null);
    viewPolicy = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
  }
}
