/*
 * Butter Knife binding for FileChooseActivity. The constructor finds each required view by id in
 * source, stores it in the activity's fields, and attaches debouncing click listeners that forward
 * to onClick for fl_back, tv_select, tv_send and ll_title. unbind undoes this once, clearing the
 * fields and listeners.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class FileChooseActivity_ViewBinding implements Unbinder {
    public FileChooseActivity target;

    public View flBackView;
    public View tvSelectView;
    public View tvSendView;
    public View llTitleView;

    /**
     * Each lookup fails when its id is missing from source, and the description string names the
     * field or method in the error.
     */
    public FileChooseActivity_ViewBinding(FileChooseActivity target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        View viewFlBack = Utils.findRequiredView(source, R.id.fl_back, "field 'fl_back' and method 'onClick'");
        target.fl_back = Utils.castView(viewFlBack, R.id.fl_back, "field 'fl_back'", FrameLayout.class);
        flBackView = viewFlBack;
        // The debouncing listener drops repeat clicks that arrive before the previous one is
        // handled.
        viewFlBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.rlv_file = Utils.findRequiredViewAsType(source, R.id.rlv_history_type, "field 'rlv_file'", RecyclerView.class);
        target.rlv_album = Utils.findRequiredViewAsType(source, R.id.rlv_album, "field 'rlv_album'", RecyclerView.class);
        View viewTvSelect = Utils.findRequiredView(source, R.id.tv_select, "field 'tv_select' and method 'onClick'");
        target.tv_select = Utils.castView(viewTvSelect, R.id.tv_select, "field 'tv_select'", TextView.class);
        tvSelectView = viewTvSelect;
        viewTvSelect.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View viewTvSend = Utils.findRequiredView(source, R.id.tv_send, "field 'tvSend' and method 'onClick'");
        target.tvSend = Utils.castView(viewTvSend, R.id.tv_send, "field 'tvSend'", TextView.class);
        tvSendView = viewTvSend;
        viewTvSend.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.iv_down = Utils.findRequiredViewAsType(source, R.id.iv_down, "field 'iv_down'", ImageView.class);
        // ll_title has no field, only a click handler, so it is kept solely in llTitleView for
        // unbind.
        View viewLlTitle = Utils.findRequiredView(source, R.id.ll_title, "method 'onClick'");
        llTitleView = viewLlTitle;
        viewLlTitle.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        // A second call throws, because target is nulled on the first call.
        FileChooseActivity t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        t.tvTitle = null;
        t.fl_back = null;
        t.rlv_file = null;
        t.rlv_album = null;
        t.tv_select = null;
        t.tvSend = null;
        t.iv_down = null;

        // Removing the listeners stops the views from keeping this binding and its target
        // reachable.
        flBackView.setOnClickListener(null);
        flBackView = null;
        tvSelectView.setOnClickListener(null);
        tvSelectView = null;
        tvSendView.setOnClickListener(null);
        tvSendView = null;
        llTitleView.setOnClickListener(null);
        llTitleView = null;
    }
}
