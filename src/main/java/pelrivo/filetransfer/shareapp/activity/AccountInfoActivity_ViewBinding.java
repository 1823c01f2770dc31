/*
 * Binds AccountInfoActivity's views and click handler for Butterknife. The constructor looks up
 * each view in source, casts it to its field type, stores it on the target, and gives each of the
 * thirteen clickable ids a debouncing listener that forwards to target.onViewClicked. It keeps its
 * own references to those clickable views so that unbind can detach their listeners. unbind nulls
 * the target's view fields and can succeed only once.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mobie.lib_tool.widget.CircleImageView;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.widget.CropView;

public class AccountInfoActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    public AccountInfoActivity target;

    /**
     * Clickable views are held only so unbind can remove their listeners. fl_back also fills a
     * target field; the other twelve do not.
     */
    public View viewFlBack;
    public View viewRlEmail;
    public View viewRlPwd;
    public View viewRlHeader;
    public View viewRlNick;
    public View viewRlQuit;
    public View viewRlDeleteAccount;
    public View viewLlLeft;
    public View viewLlRight;
    public View viewLlMirrorH;
    public View viewLlMirrorV;
    public View viewFlRotateOk;
    public View viewFlRotateBack;

    /**
     * Every lookup is required: a missing id throws, with the quoted text naming the field or
     * method that needed it.
     */
    public AccountInfoActivity_ViewBinding(AccountInfoActivity target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // fl_back is both a field and a click target, so it is looked up once, cast into the field
        // and then given its listener.
        View view = Utils.findRequiredView(source, R.id.fl_back, "field 'fl_back' and method 'onViewClicked'");
        target.fl_back = Utils.castView(view, R.id.fl_back, "field 'fl_back'", FrameLayout.class);
        viewFlBack = view;
        // DebouncingOnClickListener ignores further clicks until the current one has been handled,
        // so onViewClicked sees one call per tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.iv_header = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'iv_header'", CircleImageView.class);
        target.tv_verify = Utils.findRequiredViewAsType(source, R.id.tv_verify, "field 'tv_verify'", TextView.class);
        target.tv_nick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_nick'", TextView.class);
        target.rl_rotate = Utils.findRequiredViewAsType(source, R.id.rl_rotate, "field 'rl_rotate'", RelativeLayout.class);
        target.view_crop = Utils.findRequiredViewAsType(source, R.id.view_crop, "field 'view_crop'", CropView.class);
        // From here on, clickable views have no field on the target; only the listener and the
        // local reference are kept.
        view = Utils.findRequiredView(source, R.id.rl_email, "method 'onViewClicked'");
        viewRlEmail = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_pwd, "method 'onViewClicked'");
        viewRlPwd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_header, "method 'onViewClicked'");
        viewRlHeader = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_nick, "method 'onViewClicked'");
        viewRlNick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_quit, "method 'onViewClicked'");
        viewRlQuit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_delete_account, "method 'onViewClicked'");
        viewRlDeleteAccount = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_left, "method 'onViewClicked'");
        viewLlLeft = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_right, "method 'onViewClicked'");
        viewLlRight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_mirror_h, "method 'onViewClicked'");
        viewLlMirrorH = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_mirror_v, "method 'onViewClicked'");
        viewLlMirrorV = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_rotate_ok, "method 'onViewClicked'");
        viewFlRotateOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_rotate_back, "method 'onViewClicked'");
        viewFlRotateBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        AccountInfoActivity target = this.target;
        // A second call to unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, the activity holds no bound views; code that uses them later gets null.
        target.tvTitle = null;
        target.fl_back = null;
        target.iv_header = null;
        target.tv_verify = null;
        target.tv_nick = null;
        target.rl_rotate = null;
        target.view_crop = null;

        // Listeners are removed before the references are dropped, so these views no longer call
        // into the released target.
        viewFlBack.setOnClickListener(null);
        viewFlBack = null;
        viewRlEmail.setOnClickListener(null);
        viewRlEmail = null;
        viewRlPwd.setOnClickListener(null);
        viewRlPwd = null;
        viewRlHeader.setOnClickListener(null);
        viewRlHeader = null;
        viewRlNick.setOnClickListener(null);
        viewRlNick = null;
        viewRlQuit.setOnClickListener(null);
        viewRlQuit = null;
        viewRlDeleteAccount.setOnClickListener(null);
        viewRlDeleteAccount = null;
        viewLlLeft.setOnClickListener(null);
        viewLlLeft = null;
        viewLlRight.setOnClickListener(null);
        viewLlRight = null;
        viewLlMirrorH.setOnClickListener(null);
        viewLlMirrorH = null;
        viewLlMirrorV.setOnClickListener(null);
        viewLlMirrorV = null;
        viewFlRotateOk.setOnClickListener(null);
        viewFlRotateOk = null;
        viewFlRotateBack.setOnClickListener(null);
        viewFlRotateBack = null;
    }
}
