/*
 * Click handler that acts on its owner by mode: modes 0 and 1 dismiss a DialogHolder's dialog, and
 * any other mode steps a WebActivity's web view back one page, finishing the activity when there
 * is no history left.
 */
package app.dialog;

import android.view.View;

import pelrivo.filetransfer.shareapp.activity.WebActivity;

public final class ActionClickListener implements View.OnClickListener {

    public final int mode;
    public final Object owner;

    /**
     * Fixes mode 2, so clicks take the web branch.
     */
    public ActionClickListener(WebActivity owner) {
        this.mode = 2;
        this.owner = owner;
    }

    /**
     * Mode 0 or 1 is expected here; any other value sends clicks to the web branch, where the cast
     * of a DialogHolder throws.
     */
    public ActionClickListener(DialogHolder owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
            case 1:
                ((DialogHolder) owner).dialog.dismiss();
                return;
            default: {
                WebActivity activity = (WebActivity) owner;
                if (activity.webView.canGoBack()) {
                    activity.webView.goBack();
                } else {
                    activity.finish();
                }
                return;
            }
        }
    }
}
