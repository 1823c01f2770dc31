/*
 * Connects AccountDelActivity's views and click handlers in the ButterKnife binding style. The
 * constructor looks up each required view in the source layout and assigns it to the activity's
 * fields. It also wires the back, OK and delete views to onViewClicked. unbind reverses all of
 * this and may be called only once.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class AccountDelActivity_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, which is how a second unbind call is detected.
     */
    public AccountDelActivity target;

    /**
     * Kept so unbind can remove the listeners after the target's fields have been cleared.
     */
    public View backView;
    public View okView;
    public View deleteView;

    public AccountDelActivity_ViewBinding(AccountDelActivity target, View source) {
        this.target = target;

        // A required lookup throws if the id is missing from the layout, and the description
        // string names the field in that error.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // fl_back is both a field and a click source. It is looked up once as a plain View, cast
        // for the field, and kept for its listener.
        View view = Utils.findRequiredView(source, R.id.fl_back, "field 'fl_back' and method 'onViewClicked'");
        target.fl_back = Utils.castView(view, R.id.fl_back, "field 'fl_back'", FrameLayout.class);
        backView = view;
        // DebouncingOnClickListener ignores clicks that follow too closely, so a quick double tap
        // on delete sends one request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.llDel = Utils.findRequiredViewAsType(source, R.id.ll_del, "field 'llDel'", LinearLayout.class);
        target.llDelSuccess = Utils.findRequiredViewAsType(source, R.id.ll_del_success, "field 'llDelSuccess'", LinearLayout.class);
        target.tvDelHint = Utils.findRequiredViewAsType(source, R.id.tv_del_hint, "field 'tvDelHint'", TextView.class);
        target.tvDelSuccessHint = Utils.findRequiredViewAsType(source, R.id.tv_del_success_hint, "field 'tvDelSuccessHint'", TextView.class);
        target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
        target.tvInputHint = Utils.findRequiredViewAsType(source, R.id.tv_input_hint, "field 'tvInputHint'", TextView.class);

        // tv_ok and tv_del are only click sources, not fields, so only their listeners and view
        // references are kept.
        View view2 = Utils.findRequiredView(source, R.id.tv_ok, "method 'onViewClicked'");
        okView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });

        View view3 = Utils.findRequiredView(source, R.id.tv_del, "method 'onViewClicked'");
        deleteView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        AccountDelActivity target = this.target;
        if (null == target) {
            // A second unbind fails with this exception instead of going on to touch views that
            // were already cleared.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.tvTitle = null;
            target.fl_back = null;
            target.llDel = null;
            target.llDelSuccess = null;
            target.tvDelHint = null;
            target.tvDelSuccessHint = null;
            target.etPwd = null;
            target.tvInputHint = null;

            // Removing the listeners drops the anonymous classes that capture target, so the views
            // no longer keep the activity reachable.
            backView.setOnClickListener(null);
            backView = null;
            okView.setOnClickListener(null);
            okView = null;
            deleteView.setOnClickListener(null);
            deleteView = null;
        }
    }
}
