/*
 * Connects AccountResetActivity to its layout. The constructor looks up each view under source,
 * stores it in the activity's field, and gives five of them a click listener that forwards to
 * onViewClicked. Those five views are also kept here so unbind can detach their listeners. Unbind
 * clears every field it set and drops the target, so it succeeds only once.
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

public class AccountResetActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses the null check to detect a second call.
   */
  public AccountResetActivity target;

  /**
   * The clickable views are kept only so unbind can remove their listeners.
   */
  public View tvSendView;

  public View flCodeCancelView;

  public View flStatePwdView;

  public View flBackView;

  public View tvResetView;

  /**
   * Every lookup is required: a missing id or a view of the wrong type makes the ButterKnife
   * utility throw, with the named field in the message.
   */
  public AccountResetActivity_ViewBinding(final AccountResetActivity target, View source) {
    this.target = target;

    View view;
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
    target.etPwdNew = Utils.findRequiredViewAsType(source, R.id.et_pwd_new, "field 'etPwdNew'", EditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
    // Views that have both a field and a click method are found as a plain View first and then
    // cast, so the same object gets the field and the listener.
    view = Utils.findRequiredView(source, R.id.tv_send, "field 'tv_send' and method 'onViewClicked'");
    target.tv_send = Utils.castView(view, R.id.tv_send, "field 'tv_send'", TextView.class);
    tvSendView = view;
    // The debouncing listener ignores clicks that arrive before its posted re-enable runs on the
    // main thread, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_code_cancel, "field 'fl_code_cancel' and method 'onViewClicked'");
    target.fl_code_cancel = Utils.castView(view, R.id.fl_code_cancel, "field 'fl_code_cancel'", FrameLayout.class);
    flCodeCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_state_pwd, "field 'fl_state_pwd' and method 'onViewClicked'");
    target.fl_state_pwd = Utils.castView(view, R.id.fl_state_pwd, "field 'fl_state_pwd'", FrameLayout.class);
    flStatePwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Views without a click method are looked up and cast in one call.
    target.iv_state_pwd = Utils.findRequiredViewAsType(source, R.id.iv_state_pwd, "field 'iv_state_pwd'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.fl_back, "field 'fl_back' and method 'onViewClicked'");
    target.fl_back = Utils.castView(view, R.id.fl_back, "field 'fl_back'", FrameLayout.class);
    flBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_error_email = Utils.findRequiredViewAsType(source, R.id.tv_error_email, "field 'tv_error_email'", TextView.class);
    target.tv_error_code = Utils.findRequiredViewAsType(source, R.id.tv_error_code, "field 'tv_error_code'", TextView.class);
    target.tv_error_pwd = Utils.findRequiredViewAsType(source, R.id.tv_error_pwd, "field 'tv_error_pwd'", TextView.class);
    target.rl_root = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rl_root'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_reset, "field 'tv_reset' and method 'onViewClicked'");
    target.tv_reset = Utils.castView(view, R.id.tv_reset, "field 'tv_reset'", TextView.class);
    tvResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  /**
   * Throws on a second call; otherwise it nulls the activity's view fields first, then detaches
   * and drops the five clickable views.
   */
  @Override
  public void unbind() {
    AccountResetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etEmail = null;
    target.etPwdNew = null;
    target.etCode = null;
    target.tv_send = null;
    target.fl_code_cancel = null;
    target.fl_state_pwd = null;
    target.iv_state_pwd = null;
    target.fl_back = null;
    target.tv_title = null;
    target.tv_error_email = null;
    target.tv_error_code = null;
    target.tv_error_pwd = null;
    target.rl_root = null;
    target.tv_reset = null;

    // Removing the listeners lets the anonymous listeners, which hold the activity, be released
    // along with the views.
    tvSendView.setOnClickListener(null);
    tvSendView = null;
    flCodeCancelView.setOnClickListener(null);
    flCodeCancelView = null;
    flStatePwdView.setOnClickListener(null);
    flStatePwdView = null;
    flBackView.setOnClickListener(null);
    flBackView = null;
    tvResetView.setOnClickListener(null);
    tvResetView = null;
  }
}
