/*
 * Binds QRCodeFragment's view fields to the inflated layout and routes clicks on six views to
 * onViewClicked, then undoes both in unbind. The constructor looks up each view by id and casts it
 * to the field's type, failing at once if a view is missing or of the wrong type. Every clickable
 * view is also kept in a view field of this class, so unbind can remove its listener after the
 * fragment's fields are cleared.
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

public class QRCodeFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a second unbind finds null and throws.
     */
    public QRCodeFragment target;

    /**
     * The view fields exist only so unbind can clear the listeners.
     */
    public View viewTry;

    public View viewPelrivoQuit;

    public View viewCancel;

    public View viewQrStart;

    public View viewRecommend1;

    public View viewRecommend2;

    public QRCodeFragment_ViewBinding(final QRCodeFragment target, View source) {
        this.target = target;

        View view;
        // Throws if no view with this id exists or it has the wrong type; the quoted text names
        // the field in that error.
        target.scrollStart = Utils.findRequiredViewAsType(source, R.id.scroll_qr_start, "field 'scrollStart'", NestedScrollView.class);
        target.scroll_connect_ing = Utils.findRequiredViewAsType(source, R.id.scroll_state_ing, "field 'scroll_connect_ing'", NestedScrollView.class);
        target.scroll_connect_failure = Utils.findRequiredViewAsType(source, R.id.scroll_state_failure, "field 'scroll_connect_failure'", NestedScrollView.class);
        target.scroll_state_success = Utils.findRequiredViewAsType(source, R.id.scroll_state_success, "field 'scroll_state_success'", NestedScrollView.class);
        // Found and cast in two steps because the same view feeds both the field and the click
        // listener.
        view = Utils.findRequiredView(source, R.id.tv_try, "field 'tvTry' and method 'onViewClicked'");
        target.tvTry = Utils.castView(view, R.id.tv_try, "field 'tvTry'", TextView.class);
        viewTry = view;
        // ButterKnife's debouncing listener drops further clicks until its re-enable runs on the
        // main thread, so a quick double tap reaches onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // These views are not clickable, so they are only bound to fields.
        target.iv_loading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'iv_loading'", ImageView.class);
        target.tvWhatsappHint = Utils.findRequiredViewAsType(source, R.id.tv_whatsapp_hint, "field 'tvWhatsappHint'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_pelrivo_quit, "field 'tvPelriVoQuit' and method 'onViewClicked'");
        target.tvPelriVoQuit = Utils.castView(view, R.id.tv_pelrivo_quit, "field 'tvPelriVoQuit'", TextView.class);
        viewPelrivoQuit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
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
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
        target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // tv_qr_start has no field in the fragment; it is looked up only to attach the click
        // listener.
        view = Utils.findRequiredView(source, R.id.tv_qr_start, "method 'onViewClicked'");
        viewQrStart = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The field is cleared first, so any later unbind hits the null check and throws.
        QRCodeFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // The fragment's view fields go back to null, so code that uses them after unbind must
        // check first.
        target.scrollStart = null;
        target.scroll_connect_ing = null;
        target.scroll_connect_failure = null;
        target.scroll_state_success = null;
        target.tvTry = null;
        target.iv_loading = null;
        target.tvWhatsappHint = null;
        target.tvPelriVoQuit = null;
        target.tvRecommend1 = null;
        target.tvRecommend2 = null;
        target.tvCancel = null;

        // Each anonymous listener holds the fragment, so removing it ends the view's reference to
        // the fragment.
        viewTry.setOnClickListener(null);
        viewTry = null;
        viewPelrivoQuit.setOnClickListener(null);
        viewPelrivoQuit = null;
        viewRecommend1.setOnClickListener(null);
        viewRecommend1 = null;
        viewRecommend2.setOnClickListener(null);
        viewRecommend2 = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewQrStart.setOnClickListener(null);
        viewQrStart = null;
    }
}
