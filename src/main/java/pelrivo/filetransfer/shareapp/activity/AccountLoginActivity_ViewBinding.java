/*
 * Ties AccountLoginActivity's fields to views in an inflated layout and sends clicks back into it,
 * following ButterKnife's binding pattern. The constructor looks up each id in source, casts it
 * into the matching target field, and on the six clickable views installs a
 * DebouncingOnClickListener that calls target.onClick with the clicked view. Those six views are
 * also kept here so that unbind can detach their listeners after clearing every bound field.
 * unbind is meant to run once after construction; a second call throws IllegalStateException.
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

public class AccountLoginActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as already released.
     */
    public AccountLoginActivity target;

    /**
     * Kept only for unbind, which takes the click listener off each of these six views.
     */
    public View viewFlBack;

    public View viewTvForget;

    public View viewTvRegister;

    public View viewTvLogin;

    public View viewFlEmailCancel;

    public View viewFlPwdState;

    public AccountLoginActivity_ViewBinding(final AccountLoginActivity target, View source) {
        this.target = target;

        View view;
        // Each description string names the field and method that ButterKnife reports if the id is
        // missing from the layout or the view has the wrong type.
        view = Utils.findRequiredView(source, R.id.fl_back, "field 'fl_back' and method 'onClick'");
        target.fl_back = Utils.castView(view, R.id.fl_back, "field 'fl_back'", FrameLayout.class);
        viewFlBack = view;
        // The debouncing listener suppresses rapid repeat clicks before forwarding to doClick;
        // every clickable view here forwards to the same target.onClick, which branches on the
        // view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // Views with no click handler are found and cast in one call and need nothing kept for
        // unbind.
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
        target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_forget, "field 'tvForget' and method 'onClick'");
        target.tvForget = Utils.castView(view, R.id.tv_forget, "field 'tvForget'", TextView.class);
        viewTvForget = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_register, "field 'tvRegister' and method 'onClick'");
        target.tvRegister = Utils.castView(view, R.id.tv_register, "field 'tvRegister'", TextView.class);
        viewTvRegister = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onClick'");
        target.tvLogin = Utils.castView(view, R.id.tv_login, "field 'tvLogin'", TextView.class);
        viewTvLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_email_cancel, "field 'fl_email_cancel' and method 'onClick'");
        target.fl_email_cancel = Utils.castView(view, R.id.fl_email_cancel, "field 'fl_email_cancel'", FrameLayout.class);
        viewFlEmailCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_pwd_state, "field 'fl_pwd_state' and method 'onClick'");
        target.fl_pwd_state = Utils.castView(view, R.id.fl_pwd_state, "field 'fl_pwd_state'", FrameLayout.class);
        viewFlPwdState = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.iv_pwd_state = Utils.findRequiredViewAsType(source, R.id.iv_pwd_state, "field 'iv_pwd_state'", ImageView.class);
        target.rl_root = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rl_root'", RelativeLayout.class);
        target.tv_error_email = Utils.findRequiredViewAsType(source, R.id.tv_error_email, "field 'tv_error_email'", TextView.class);
        target.tv_error_pwd = Utils.findRequiredViewAsType(source, R.id.tv_error_pwd, "field 'tv_error_pwd'", TextView.class);
        target.rl_pwd = Utils.findRequiredViewAsType(source, R.id.rl_pwd, "field 'rl_pwd'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        AccountLoginActivity target = this.target;
        // Guards against a second unbind; the target reference is dropped before its fields are
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fl_back = null;
        target.tv_title = null;
        target.etEmail = null;
        target.etPwd = null;
        target.tvForget = null;
        target.tvRegister = null;
        target.tvLogin = null;
        target.fl_email_cancel = null;
        target.fl_pwd_state = null;
        target.iv_pwd_state = null;
        target.rl_root = null;
        target.tv_error_email = null;
        target.tv_error_pwd = null;
        target.rl_pwd = null;

        // Listeners are removed through the views kept here, because the target's fields were
        // already nulled above.
        viewFlBack.setOnClickListener(null);
        viewFlBack = null;
        viewTvForget.setOnClickListener(null);
        viewTvForget = null;
        viewTvRegister.setOnClickListener(null);
        viewTvRegister = null;
        viewTvLogin.setOnClickListener(null);
        viewTvLogin = null;
        viewFlEmailCancel.setOnClickListener(null);
        viewFlEmailCancel = null;
        viewFlPwdState.setOnClickListener(null);
        viewFlPwdState = null;
    }
}
