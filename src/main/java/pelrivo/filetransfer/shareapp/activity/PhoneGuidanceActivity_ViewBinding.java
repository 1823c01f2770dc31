/*
 * Binds PhoneGuidanceActivity's views: the constructor fills the title, back, connect,
 * instruction, preview and panel fields from source. It attaches a debouncing click listener to
 * each of back, connect, cancel, copy, URL and contact, and each one forwards to the activity's
 * onClick. Every clickable view is kept in a field so unbind can remove its listener. unbind
 * clears the target first, nulls every field it set on the activity, then detaches the listeners;
 * calling it twice throws.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class PhoneGuidanceActivity_ViewBinding implements Unbinder {

    /**
     * Held only between construction and unbind; null afterwards.
     */
    public PhoneGuidanceActivity target;
    public View flBackView;
    public View tvConnectView;
    public View flCancelView;
    public View tvCopyView;
    public View tvUrlView;
    public View tvContactView;

    public PhoneGuidanceActivity_ViewBinding(final PhoneGuidanceActivity target, View source) {
        this.target = target;
        View view;
        // Each findRequired call fails with the quoted description if the id is absent or the view
        // has the wrong type, so a layout mismatch shows at bind time.
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.fl_back, "field 'fl_back' and method 'onClick'");
        target.fl_back = Utils.castView(view, R.id.fl_back, "field 'fl_back'", FrameLayout.class);
        flBackView = view;
        // The listener passes the clicked view on and onClick switches on its id, so every
        // forwarding listener here can be identical.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_connect, "field 'tvConnect' and method 'onClick'");
        target.tvConnect = Utils.castView(view, R.id.tv_connect, "field 'tvConnect'", TextView.class);
        tvConnectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvFriend = Utils.findRequiredViewAsType(source, R.id.tv_friend, "field 'tvFriend'", TextView.class);
        target.tvHot = Utils.findRequiredViewAsType(source, R.id.tv_hot, "field 'tvHot'", TextView.class);
        target.ivGPPreview = Utils.findRequiredViewAsType(source, R.id.iv_gp_preview, "field 'ivGPPreview'", ImageView.class);
        // Unlike the PC guidance panel, this one is bound by the binder.
        target.rl_gp = Utils.findRequiredViewAsType(source, R.id.rl_gp, "field 'rl_gp'", RelativeLayout.class);
        // Cancel, copy, URL and contact have click handlers but no fields, so only the view is
        // kept for later listener removal.
        view = Utils.findRequiredView(source, R.id.fl_cancel, "method 'onClick'");
        flCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_copy, "method 'onClick'");
        tvCopyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_url, "method 'onClick'");
        tvUrlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_contact, "method 'onClick'");
        tvContactView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        PhoneGuidanceActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so a repeated unbind hits the guard above.
        this.target = null;

        target.tv_title = null;
        target.fl_back = null;
        target.tvConnect = null;
        target.tvFriend = null;
        target.tvHot = null;
        target.ivGPPreview = null;
        target.rl_gp = null;

        // Removing the listeners drops the anonymous classes that capture the activity, so the
        // views no longer reach it.
        flBackView.setOnClickListener(null);
        flBackView = null;
        tvConnectView.setOnClickListener(null);
        tvConnectView = null;
        flCancelView.setOnClickListener(null);
        flCancelView = null;
        tvCopyView.setOnClickListener(null);
        tvCopyView = null;
        tvUrlView.setOnClickListener(null);
        tvUrlView = null;
        tvContactView.setOnClickListener(null);
        tvContactView = null;
    }
}
