/*
 * Binds the account verification screen's views into fields of the given activity and sends clicks
 * on three of them to its onViewClicked method, and unbind undoes both. The constructor looks each
 * view up by id in the source hierarchy; Butter Knife's required lookups throw if an id is absent
 * or the view has the wrong type. The three clickable views are also kept in this object's own
 * fields so unbind can detach their listeners. unbind works once; a second call throws because
 * target has already been cleared.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class AccountVerifyActivity_ViewBinding implements Unbinder {
    public AccountVerifyActivity target;

    /**
     * The clicked views are held here rather than read back from the activity, because verifyView
     * has no activity field and the activity fields are nulled before the listeners are removed.
     */
    public View backView;

    public View sendView;

    public View verifyView;

    public AccountVerifyActivity_ViewBinding(final AccountVerifyActivity target, View source) {
        this.target = target;

        View view;
        target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
        target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
        // One lookup serves both the field and the click listener; the description string only
        // feeds the error message if the id is missing.
        view = Utils.findRequiredView(source, R.id.tv_send, "field 'tv_send' and method 'onViewClicked'");
        target.tv_send = Utils.castView(view, R.id.tv_send, "field 'tv_send'", TextView.class);
        sendView = view;
        // All three listeners call the same onViewClicked, so the activity must tell the buttons
        // apart by the clicked view, for example by its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_back, "field 'fl_back' and method 'onViewClicked'");
        target.fl_back = Utils.castView(view, R.id.fl_back, "field 'fl_back'", FrameLayout.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_error_email = Utils.findRequiredViewAsType(source, R.id.tv_error_email, "field 'tv_error_email'", TextView.class);
        target.tv_error_code = Utils.findRequiredViewAsType(source, R.id.tv_error_code, "field 'tv_error_code'", TextView.class);
        target.rl_root = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rl_root'", RelativeLayout.class);
        target.ll_code = Utils.findRequiredViewAsType(source, R.id.ll_code, "field 'll_code'", LinearLayout.class);
        // The verify button is bound only for clicks, so verifyView is the sole reference to it
        // kept anywhere in this binding.
        view = Utils.findRequiredView(source, R.id.tv_verify, "method 'onViewClicked'");
        verifyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        AccountVerifyActivity target = this.target;
        // Clearing target first turns any repeated unbind into an immediate exception instead of a
        // null dereference further down.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etEmail = null;
        target.etCode = null;
        target.tv_send = null;
        target.fl_back = null;
        target.tv_title = null;
        target.tv_error_email = null;
        target.tv_error_code = null;
        target.rl_root = null;
        target.ll_code = null;

        // Removing the listeners drops the anonymous classes, which capture the activity, so the
        // views no longer keep it reachable.
        sendView.setOnClickListener(null);
        sendView = null;
        backView.setOnClickListener(null);
        backView = null;
        verifyView.setOnClickListener(null);
        verifyView = null;
    }
}
