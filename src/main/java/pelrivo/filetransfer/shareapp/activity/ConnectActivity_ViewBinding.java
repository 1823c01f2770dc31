/*
 * Binds the connect screen's views into fields of ConnectActivity and sends clicks on four of them
 * to its onViewClicked method, and unbind reverses both. Lookups go through Butter Knife's
 * required helpers, which throw if an id is absent or a cast fails, so the layout must contain
 * every id used here. The back, USB, code and QR views are also kept in this object's fields so
 * unbind can detach their listeners. unbind works once and throws on a second call.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class ConnectActivity_ViewBinding implements Unbinder {
    public ConnectActivity target;

    /**
     * Held here so unbind can still reach the clicked views after the matching activity fields
     * have been nulled.
     */
    public View backView;

    public View codeView;

    public View qrView;

    public View usbView;

    public ConnectActivity_ViewBinding(final ConnectActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.fl_back, "field 'flBack' and method 'onViewClicked'");
        target.flBack = Utils.castView(view, R.id.fl_back, "field 'flBack'", FrameLayout.class);
        backView = view;
        // All four listeners call one onViewClicked, so the activity has to tell the buttons apart
        // by the clicked view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // The three line views are bound as plain View with no cast, so any view type with these
        // ids is accepted.
        target.lineUsb = Utils.findRequiredView(source, R.id.line_usb, "field 'lineUsb'");
        target.lineCode = Utils.findRequiredView(source, R.id.line_code, "field 'lineCode'");
        target.lineQR = Utils.findRequiredView(source, R.id.line_qr, "field 'lineQR'");
        // Each of tvUsb, tvCode and tvQR is looked up once and used both as a TextView field and
        // as a click target.
        view = Utils.findRequiredView(source, R.id.tv_usb, "field 'tvUsb' and method 'onViewClicked'");
        target.tvUsb = Utils.castView(view, R.id.tv_usb, "field 'tvUsb'", TextView.class);
        usbView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_code, "field 'tvCode' and method 'onViewClicked'");
        target.tvCode = Utils.castView(view, R.id.tv_code, "field 'tvCode'", TextView.class);
        codeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_qr, "field 'tvQR' and method 'onViewClicked'");
        target.tvQR = Utils.castView(view, R.id.tv_qr, "field 'tvQR'", TextView.class);
        qrView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.llType = Utils.findRequiredViewAsType(source, R.id.ll_type, "field 'llType'", LinearLayout.class);
        // The id is spelled fl_contanier in the resources, while the field it fills is
        // flContainer.
        target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_contanier, "field 'flContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        ConnectActivity target = this.target;
        // Clearing target first makes a repeated unbind fail at once instead of on a null
        // dereference later.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.flBack = null;
        target.lineUsb = null;
        target.lineCode = null;
        target.lineQR = null;
        target.tvUsb = null;
        target.tvCode = null;
        target.tvQR = null;
        target.llType = null;
        target.flContainer = null;

        // Removing the listeners releases the anonymous classes that capture the activity, so the
        // views stop keeping it reachable.
        backView.setOnClickListener(null);
        backView = null;
        usbView.setOnClickListener(null);
        usbView = null;
        codeView.setOnClickListener(null);
        codeView = null;
        qrView.setOnClickListener(null);
        qrView = null;
    }
}
