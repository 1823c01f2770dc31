/*
 * Passes a check-box change for one LocalAdapter row to the adapter's listener together with the
 * row's position, and drops the event when no listener is set.
 */
package app.ui;

import android.widget.CompoundButton;

import pelrivo.filetransfer.shareapp.adapter.LocalAdapter;

public final class LocalCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final LocalAdapter adapter;
    public final int position;

    public LocalCheckChangeListener(LocalAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        if (adapter.listener != null) {
            adapter.listener.onItemCheckChange(position, isChecked);
        }
    }
}
