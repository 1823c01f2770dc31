/*
 * Runnable meant for the UI thread that shows tvInputHint on AccountDelActivity and chooses its
 * text by mode: mode 0 shows the deletion-failure string, and any other mode picks one of two
 * input hints.
 */
package app.callback;

import android.view.View;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.AccountDelActivity;

/**
 * Handle hint display in AccountDelActivity.
 */
public final class AccountDelHintTask implements Runnable {
    private final int mode;
    private final AccountDelActivity owner;

    public AccountDelHintTask(AccountDelActivity activity, int mode) {
        this.mode = mode;
        this.owner = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                owner.tvInputHint.setVisibility(View.VISIBLE);
                owner.tvInputHint.setText(owner.getResources().getString(R.string.del_failure));
            }
            // Every mode other than 0 lands here, including 1 from AccountDelCallback. email_valid
            // 1 selects input_hint_2 and any other value selects input_hint_3.
            default -> {
                owner.tvInputHint.setVisibility(View.VISIBLE);
                owner.tvInputHint.setText(owner.getResources().getString(owner.userInfo.getEmail_valid() == 1 ? R.string.input_hint_2 : R.string.input_hint_3));
            }
        }
    }
}
