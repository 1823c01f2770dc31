/*
 * Mutable pair of an AlertDialog and its view, shared with click listeners.
 */
package app.dialog;

import android.view.View;

public class DialogHolder {
    public androidx.appcompat.app.AlertDialog dialog;
    public View view;
}
