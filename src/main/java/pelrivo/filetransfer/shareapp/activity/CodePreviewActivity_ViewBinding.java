/*
 * Binds the views of CodePreviewActivity into its fields and sends clicks on six views to its
 * single onClick method, and unbind reverses both. The constructor resolves every view by id in
 * the source hierarchy through Butter Knife's required lookups, which throw if an id is absent or
 * a view has the wrong type. Only fl_back is both a field and a click target; the other five
 * clickable views are kept solely in this object's fields. Those six fields exist so unbind can
 * remove each listener; a second unbind throws because target is already null.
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

public class CodePreviewActivity_ViewBinding implements Unbinder {
    public CodePreviewActivity target;

    /**
     * These six fields are the only references this binding keeps to the views it must detach
     * listeners from later.
     */
    public View backView;

    public View gpView;

    public View cancelView;

    public View qrScanView;

    public View copyView;

    public View urlView;

    public CodePreviewActivity_ViewBinding(final CodePreviewActivity target, View source) {
        this.target = target;

        View view;
        // The back view is looked up once and used both for the fl_back field and for its
        // listener.
        view = Utils.findRequiredView(source, R.id.fl_back, "field 'fl_back' and method 'onClick'");
        target.fl_back = Utils.castView(view, R.id.fl_back, "field 'fl_back'", FrameLayout.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // Every listener calls the same onClick, which picks its branch from the clicked
                // view's id.
                target.onClick(clicked);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.ivCodePreview = Utils.findRequiredViewAsType(source, R.id.iv_code_preview, "field 'ivCodePreview'", ImageView.class);
        target.ivGPPreview = Utils.findRequiredViewAsType(source, R.id.iv_gp_preview, "field 'ivGPPreview'", ImageView.class);
        target.rl_gp = Utils.findRequiredViewAsType(source, R.id.rl_gp, "field 'rl_gp'", RelativeLayout.class);
        // tv_gp, fl_cancel, tv_copy, tv_url and tv_qr_scan get no activity field, only a listener,
        // so each is reachable here alone.
        view = Utils.findRequiredView(source, R.id.tv_gp, "method 'onClick'");
        gpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_cancel, "method 'onClick'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_copy, "method 'onClick'");
        copyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_url, "method 'onClick'");
        urlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_qr_scan, "method 'onClick'");
        qrScanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        CodePreviewActivity target = this.target;
        // Nulling target before clearing anything means a repeated call fails at once rather than
        // on a null view below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fl_back = null;
        target.tvTitle = null;
        target.ivCodePreview = null;
        target.ivGPPreview = null;
        target.rl_gp = null;

        // The anonymous listeners capture the activity, so removing them stops the views from
        // keeping it reachable after unbind.
        backView.setOnClickListener(null);
        backView = null;
        gpView.setOnClickListener(null);
        gpView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        copyView.setOnClickListener(null);
        copyView = null;
        urlView.setOnClickListener(null);
        urlView = null;
        qrScanView.setOnClickListener(null);
        qrScanView = null;
    }
}
