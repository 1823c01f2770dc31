/*
 * Binds PcGuidanceActivity's views: the constructor looks up each required view in source, assigns
 * it to the activity field, and routes clicks on back, connect and contact to the activity's
 * onClick through debouncing listeners. The clicked views are kept so unbind can detach their
 * listeners, and it also clears every field it set. rlPc is not bound here.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class PcGuidanceActivity_ViewBinding implements Unbinder {
    public PcGuidanceActivity target;

    public View flBackView;
    public View tvConnectView;
    public View tvContactView;

    public PcGuidanceActivity_ViewBinding(final PcGuidanceActivity target, View source) {
        this.target = target;
        View view;
        // findRequiredView fails with the quoted description if the id is missing from source, so
        // a layout without one of these views fails at binding time rather than later.
        view = Utils.findRequiredView(source, R.id.fl_back, "field 'flBack' and method 'onClick'");
        target.flBack = Utils.castView(view, R.id.fl_back, "field 'flBack'", FrameLayout.class);
        flBackView = view;
        // DebouncingOnClickListener drops a click that comes right after another debounced click,
        // so a double tap runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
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
        // Contact has only a click handler and no field, so just the view reference is kept for
        // unbind.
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
        PcGuidanceActivity target = this.target;
        // target is cleared right below, so a second unbind fails here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.flBack = null;
        target.tvTitle = null;
        target.tvConnect = null;
        target.tvFriend = null;
        target.tvHot = null;

        flBackView.setOnClickListener(null);
        flBackView = null;
        tvConnectView.setOnClickListener(null);
        tvConnectView = null;
        tvContactView.setOnClickListener(null);
        tvContactView = null;
    }
}
