/*
 * Binds USBFragment's view fields to the inflated layout and routes clicks on three views to
 * onViewClicked, then undoes both in unbind. Each view is looked up by id and cast to the field's
 * type, failing at once if it is missing or of the wrong type. tv_cancel is bound only as a field
 * here, with no listener, unlike in the QR binding. Clickable views are also kept in a view field
 * of this class so unbind can remove their listeners.
 */
package pelrivo.filetransfer.shareapp.fragment.connect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class USBFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a second unbind finds null and throws.
     */
    public USBFragment target;

    /**
     * The three view fields exist only so unbind can clear the listeners.
     */
    public View viewTry;

    public View viewRecommend1;

    public View viewRecommend2;

    public USBFragment_ViewBinding(final USBFragment target, View source) {
        this.target = target;

        View view;
        // Throws if no view with this id exists or it has the wrong type; the quoted text names
        // the field in that error.
        target.scrollGuidance = Utils.findRequiredViewAsType(source, R.id.scroll_guidance, "field 'scrollGuidance'", NestedScrollView.class);
        target.scroll_connect_ing = Utils.findRequiredViewAsType(source, R.id.scroll_state_ing, "field 'scroll_connect_ing'", NestedScrollView.class);
        target.scroll_connect_failure = Utils.findRequiredViewAsType(source, R.id.scroll_state_failure, "field 'scroll_connect_failure'", NestedScrollView.class);
        target.scroll_state_success = Utils.findRequiredViewAsType(source, R.id.scroll_state_success, "field 'scroll_state_success'", NestedScrollView.class);
        // Found and cast in two steps because the same view feeds both the field and the listener.
        view = Utils.findRequiredView(source, R.id.tv_try, "field 'tvTry' and method 'onViewClicked'");
        target.tvTry = Utils.castView(view, R.id.tv_try, "field 'tvTry'", TextView.class);
        viewTry = view;
        // The debouncing listener drops repeated clicks until its re-enable runs on the main
        // thread.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // tv_cancel gets no click listener here, so tapping it does not reach onViewClicked.
        target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        target.iv_loading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'iv_loading'", ImageView.class);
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
    }

    @Override
    public void unbind() {
        // The field is cleared before the fragment's fields, so any later unbind throws.
        USBFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // The fragment's view fields go back to null, so code that uses them after unbind must
        // check first.
        target.scrollGuidance = null;
        target.scroll_connect_ing = null;
        target.scroll_connect_failure = null;
        target.scroll_state_success = null;
        target.tvTry = null;
        target.tvCancel = null;
        target.iv_loading = null;
        target.tvRecommend1 = null;
        target.tvRecommend2 = null;

        // Each listener holds the fragment, so removing it ends the view's reference to the
        // fragment.
        viewTry.setOnClickListener(null);
        viewTry = null;
        viewRecommend1.setOnClickListener(null);
        viewRecommend1 = null;
        viewRecommend2.setOnClickListener(null);
        viewRecommend2 = null;
    }
}
