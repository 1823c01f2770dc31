/*
 * Swaps a text view's background as a check box changes: shape_verify when checked and
 * shape_verify_ when unchecked, loading the drawable through the given activity's resources on
 * every change.
 */
package app.dialog;

import android.widget.CompoundButton;
import android.widget.TextView;

import app.base.DialogActivity;

import pelrivo.filetransfer.shareapp.R;

public final class CheckBackgroundListener implements CompoundButton.OnCheckedChangeListener {

    public final TextView textView;
    public final DialogActivity activity;

    public CheckBackgroundListener(TextView textView, DialogActivity activity) {
        this.textView = textView;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        textView.setBackground(activity.getResources().getDrawable(b ? R.drawable.shape_verify : R.drawable.shape_verify_));
    }
}
