/*
 * Shows two CustomDialogs on a Robolectric activity and checks which callback each button runs and
 * that a click dismisses the dialog. The first sets params and callback, the second content and
 * actionCallback, so both pairs of fields are covered. One list records the calls of both dialogs
 * in order.
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.CustomDialog;
import pelrivo.filetransfer.shareapp.R;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    /**
     * Every callback of the app acts in onNegative: the confirm-labelled button calls it and the cancel button
     * onPositive, and either closes the dialog. Callers set the same things under params/content and
     * callback/actionCallback (AccountInfoActivity's logout dialog: cancel text only, the default confirm label).
     */
    @Test
    public void confirmCallsOnNegativeCancelCallsOnPositiveAndBothDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        CustomDialog.ActionCallback callback = new CustomDialog.ActionCallback() {
            @Override
            public void onPositive() {
                calls.add("positive");
            }

            @Override
            public void onNegative() {
                calls.add("negative");
            }
        };
        CustomDialog dialog = new CustomDialog(activity);
        dialog.params.message = "Delete the history?";
        dialog.params.confirmText = "Delete";
        dialog.callback = callback;
        dialog.show();
        // No cancel text was set, so the cancel button stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_cancel).getVisibility());
        assertEquals("Delete", ((Button) dialog.findViewById(R.id.btn_dialog_confirm)).getText().toString());
        // The button labelled with the confirm text runs onNegative, not onPositive.
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals(Arrays.asList("negative"), calls);
        assertFalse(dialog.isShowing());

        CustomDialog logout = new CustomDialog(activity);
        logout.content.message = "Log out?";
        logout.content.cancelText = "Cancel";
        logout.actionCallback = callback;
        logout.show();
        // With no confirm text, the confirm button falls back to android.R.string.ok.
        assertEquals(activity.getString(android.R.string.ok),
                ((Button) logout.findViewById(R.id.btn_dialog_confirm)).getText().toString());
        logout.findViewById(R.id.btn_dialog_cancel).performClick();
        // The list still holds the first dialog's call, so the cancel click adds "positive" after
        // it.
        assertEquals(Arrays.asList("negative", "positive"), calls);
        assertFalse(logout.isShowing());
    }
}
