/*
 * Connects NearbyFragment to its inflated layout through ButterKnife. The constructor looks up
 * each view by id in the source view and stores it in the fragment's public fields. It also
 * attaches a debounced click listener to tv_cancel that forwards to onViewClicked. unbind()
 * reverses this: it nulls those fields and detaches the listener, and it may run only once per
 * binding.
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

public class NearbyFragment_ViewBinding implements Unbinder {
    public NearbyFragment target;

    /**
     * tv_cancel has no field in the fragment, so its view is kept here; unbind needs it to remove
     * the click listener.
     */
    public View viewCancel;

    public NearbyFragment_ViewBinding(final NearbyFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has the
        // wrong type. The quoted text names the field in that error message.
        target.scroll_connect_ing = Utils.findRequiredViewAsType(source, R.id.scroll_state_ing, "field 'scroll_connect_ing'", NestedScrollView.class);
        target.scroll_connect_failure = Utils.findRequiredViewAsType(source, R.id.scroll_state_failure, "field 'scroll_connect_failure'", NestedScrollView.class);
        target.scroll_connect_success = Utils.findRequiredViewAsType(source, R.id.scroll_state_success, "field 'scroll_connect_success'", NestedScrollView.class);
        target.tvTry = Utils.findRequiredViewAsType(source, R.id.tv_try, "field 'tvTry'", TextView.class);
        target.iv_loading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'iv_loading'", ImageView.class);
        target.tvRecommend1 = Utils.findRequiredViewAsType(source, R.id.tv_recommend_1, "field 'tvRecommend1'", TextView.class);
        target.tvRecommend2 = Utils.findRequiredViewAsType(source, R.id.tv_recommend_2, "field 'tvRecommend2'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
        viewCancel = view;
        // ButterKnife's DebouncingOnClickListener drops a click that arrives before the previous
        // click has been released on the main thread, so a quick double tap calls onViewClicked
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        final NearbyFragment target = this.target;
        // A null target means unbind already ran, so a second call fails loudly instead of
        // touching cleared views.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind call hit the guard above.
        this.target = null;

        target.scroll_connect_ing = null;
        target.scroll_connect_failure = null;
        target.scroll_connect_success = null;
        target.tvTry = null;
        target.iv_loading = null;
        target.tvRecommend1 = null;
        target.tvRecommend2 = null;

        // Removing the listener drops the anonymous class's reference to the fragment, so the view
        // no longer keeps the fragment reachable.
        viewCancel.setOnClickListener(null);
        viewCancel = null;
    }
}
