/*
 * Wires AccountNickActivity to its layout. Each required view is found by id and stored in the
 * activity's fields, and the update, clear and back views get click listeners that forward to
 * onViewClicked. unbind reverses this and can run only once.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class AccountNickActivity_ViewBinding implements Unbinder {
    public AccountNickActivity target;

    public View tvUpdateView;
    public View nickCancelView;
    public View backView;

    /**
     * Each clickable view is looked up once, cast into its activity field, kept in this binding
     * for unbind, and given a DebouncingOnClickListener that calls onViewClicked. The local
     * variable view is reused for all three clickable ids, so each listener must be attached
     * before view is reassigned.
     */
    public AccountNickActivity_ViewBinding(AccountNickActivity target, View source) {
        this.target = target;

        target.etNick = Utils.findRequiredViewAsType(source, R.id.et_nick, "field 'etNick'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.tv_update, "field 'tvUpdate' and method 'onViewClicked'");
        target.tvUpdate = Utils.castView(view, R.id.tv_update, "field 'tvUpdate'", TextView.class);
        tvUpdateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_nick_cancel, "field 'fl_nick_cancel' and method 'onViewClicked'");
        target.fl_nick_cancel = Utils.castView(view, R.id.fl_nick_cancel, "field 'fl_nick_cancel'", FrameLayout.class);
        nickCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_back, "field 'fl_back' and method 'onViewClicked'");
        target.fl_back = Utils.castView(view, R.id.fl_back, "field 'fl_back'", FrameLayout.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_error_nick = Utils.findRequiredViewAsType(source, R.id.tv_error_nick, "field 'tv_error_nick'", TextView.class);
    }

    @Override
    public void unbind() {
        AccountNickActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing the fields
        // again.
        if ( target == null ) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Nulling the activity fields drops the activity's references to the views.
        target.etNick = null;
        target.tvUpdate = null;
        target.fl_nick_cancel = null;
        target.fl_back = null;
        target.tv_title = null;
        target.tv_error_nick = null;
        // The click listeners are detached, so the stored views no longer call back into the
        // activity.
        tvUpdateView.setOnClickListener(null);
        tvUpdateView = null;
        nickCancelView.setOnClickListener(null);
        nickCancelView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
