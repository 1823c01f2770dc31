/*
 * Connects PinFragment to its layout through ButterKnife. The constructor fills each view field
 * and attaches debounced click listeners to five ids, all forwarding to onViewClicked, whose
 * switch picks the action by view id. tv_try, tv_recommend_1 and tv_recommend_2 are both fields
 * and click targets, while tv_code_start and tv_cancel are click targets only. Each clickable view
 * is also kept in this class so unbind can detach its listener. unbind nulls the fragment's fields
 * and listeners, and may run only once per binding.
 */
package pelrivo.filetransfer.shareapp.fragment.connect;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.widget.PhoneCode;

public class PinFragment_ViewBinding implements Unbinder {
    public PinFragment target;

    /**
     * Each clickable view is held here only so that unbind can call setOnClickListener(null) on
     * it.
     */
    public View viewTry;

    public View viewCodeStart;

    public View viewCancel;

    public View viewRecommend1;

    public View viewRecommend2;

    public PinFragment_ViewBinding(final PinFragment target, View source) {
        this.target = target;

        View view;
        target.scrollCodeStart = Utils.findRequiredViewAsType(source, R.id.scroll_code_start, "field 'scrollCodeStart'", NestedScrollView.class);
        target.scroll_connect_ing = Utils.findRequiredViewAsType(source, R.id.scroll_state_ing, "field 'scroll_connect_ing'", NestedScrollView.class);
        target.scroll_connect_failure = Utils.findRequiredViewAsType(source, R.id.scroll_state_failure, "field 'scroll_connect_failure'", NestedScrollView.class);
        target.scroll_connect_success = Utils.findRequiredViewAsType(source, R.id.scroll_state_success, "field 'scroll_connect_success'", NestedScrollView.class);
        // A single lookup serves both the tvTry field and the click listener; the text names both
        // uses for the error thrown if the id is missing.
        view = Utils.findRequiredView(source, R.id.tv_try, "field 'tvTry' and method 'onViewClicked'");
        // castView checks that the view found above is a TextView before it is stored in the
        // field.
        target.tvTry = Utils.castView(view, R.id.tv_try, "field 'tvTry'", TextView.class);
        viewTry = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.iv_loading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'iv_loading'", ImageView.class);
        target.etCode = Utils.findRequiredViewAsType(source, R.id.view_code, "field 'etCode'", PhoneCode.class);
        target.llRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'llRoot'", LinearLayout.class);
        // viewPerch is declared as a plain View, so it needs no cast and takes no click listener.
        target.viewPerch = Utils.findRequiredView(source, R.id.view_perch, "field 'viewPerch'");
        view = Utils.findRequiredView(source, R.id.tv_recommend_1, "field 'tvRecommend1' and method 'onViewClicked'");
        target.tvRecommend1 = Utils.castView(view, R.id.tv_recommend_1, "field 'tvRecommend1'", TextView.class);
        viewRecommend1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_recommend_2, "field 'tvRecommend2' and method 'onViewClicked'");
        target.tvRecommend2 = Utils.castView(view, R.id.tv_recommend_2, "field 'tvRecommend2'", TextView.class);
        viewRecommend2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // tv_code_start has no field in the fragment; the view is kept only for its listener and
        // for unbind.
        view = Utils.findRequiredView(source, R.id.tv_code_start, "method 'onViewClicked'");
        viewCodeStart = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Cancel, like code start, is bound for clicks only, and onViewClicked sends it to
        // resetToCodeInput.
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        final PinFragment target = this.target;
        // A null target means bindings were already cleared, and a second unbind throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields makes any repeated call fail at the guard.
        this.target = null;

        target.scrollCodeStart = null;
        target.scroll_connect_ing = null;
        target.scroll_connect_failure = null;
        target.scroll_connect_success = null;
        target.tvTry = null;
        target.iv_loading = null;
        target.etCode = null;
        target.llRoot = null;
        target.viewPerch = null;
        target.tvRecommend1 = null;
        target.tvRecommend2 = null;

        // Removing each listener drops the anonymous class's reference to the fragment held by
        // these views.
        viewTry.setOnClickListener(null);
        viewTry = null;
        viewRecommend1.setOnClickListener(null);
        viewRecommend1 = null;
        viewRecommend2.setOnClickListener(null);
        viewRecommend2 = null;
        viewCodeStart.setOnClickListener(null);
        viewCodeStart = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
    }
}
