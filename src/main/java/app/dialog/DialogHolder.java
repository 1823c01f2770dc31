package app.dialog;

import android.view.View;

/**
 * dialog must be assigned before any listener holding this gets a click.
 */
public class DialogHolder {
    public androidx.appcompat.app.b_2 dialog;
    public View view;
}
