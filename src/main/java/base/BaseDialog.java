/*
 * show() inflates the layout on every call and fills it from params. It picks the first non-zero
 * icon id and the first non-empty confirm label, falling back to the system OK text, and hides the
 * cancel button when no cancel label is set. Either button dismisses the dialog and then calls
 * each distinct callback among callback, listener and actionCallback. Params must be filled in
 * before show(), because changes made afterwards are read only on the next show().
 */
package base;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.CustomDialog;
import pelrivo.filetransfer.shareapp.R;

/**
 * A message dialog with an icon and up to two buttons, built from its Params when shown.
 * The confirm (positive-labelled) button calls onNegative() and the cancel button onPositive():
 * every callback of the app does its action in onNegative().
 */
public class BaseDialog extends Dialog {

    /**
     * One parameter object under the three names callers use.
     */
    public Params params;
    /**
     * The constructor points config and content at the same object as params. Assigning a new
     * object to one of them replaces only that field, and show() reads only params.
     */
    public Params config;
    public Params content;

    /**
     * The callback under the three names callers use; each one set is called.
     */
    public CustomDialog.ActionCallback callback;
    /**
     * dispatch reads all three callback fields on every button press.
     */
    public CustomDialog.ActionCallback listener;
    public CustomDialog.ActionCallback actionCallback;

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        params = new Params(context);
        config = params;
        content = params;
    }

    @Override
    public void show() {
        setContentView(R.layout.dialog_custom);
        ImageView icon = findViewById(R.id.iv_dialog_icon);
        // Priority is iconRes, then iconId, then icon; with iconRes 0 and iconId set, iconId is
        // used. When all three are 0, the icon view is hidden.
        int iconRes = params.iconRes != 0 ? params.iconRes : params.iconId != 0 ? params.iconId : params.icon;
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(params.message);
        Button confirm = findViewById(R.id.btn_dialog_confirm);
        // The confirm button is always shown; defaultConfirmText makes sure it has a label.
        confirm.setText(firstText(params.confirmText, params.positiveText, params.buttonText, params.defaultConfirmText));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatch(true);
            }
        });
        Button cancel = findViewById(R.id.btn_dialog_cancel);
        String cancelText = firstText(params.cancelText, params.negativeText);
        // With no cancel label, the button is hidden and gets no listener.
        if (TextUtils.isEmpty(cancelText)) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatch(false);
                }
            });
        }
        // cancelable starts false as a boolean field, so back and outside taps do not close the
        // dialog unless a caller sets it.
        setCancelable(params.cancelable);
        super.show();
    }

    private void dispatch(boolean confirm) {
        // The dialog is dismissed before any callback runs.
        dismiss();
        CustomDialog.ActionCallback[] all = {callback, listener, actionCallback};
        for (int i = 0; i < all.length; i++) {
            // The same object set under several names is called only once. With callback=A,
            // listener=A and actionCallback=B, A and B each run once.
            if (all[i] == null || (i > 0 && all[i] == all[0]) || (i > 1 && all[i] == all[1])) {
                continue;
            }
            if (confirm) {
                all[i].onNegative();
            } else {
                all[i].onPositive();
            }
        }
    }

    /**
     * Returns null when every text is null or empty.
     */
    private static String firstText(String... texts) {
        for (String text : texts) {
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        return null;
    }

    /**
     * What the dialog shows; several fields are one value under the names callers use.
     */
    public static class Params {
        public String message;
        public int iconRes;
        public int iconId;
        public int icon;
        public String confirmText;
        public String positiveText;
        public String buttonText;
        public String cancelText;
        public String negativeText;
        public boolean cancelable;
        /**
         * Confirm label when no caller sets one.
         */
        public String defaultConfirmText;

        public Params(Context context) {
            // The default label is the platform's OK string, read when Params is built.
            defaultConfirmText = context.getString(android.R.string.ok);
        }
    }

    /**
     * A callback that does nothing on either button.
     */
    public interface Listener extends CustomDialog.ActionCallback {
        /**
         * Default no-op bodies let an implementer override only the button it cares about.
         */
        @Override
        default void onPositive() {
        }

        @Override
        default void onNegative() {
        }
    }
}
