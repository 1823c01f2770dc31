/*
 * Handles the answer of a remove-history dialog, and only the negative answer acts: it removes the
 * entry at the stored position from the fragment's history list, notifies the adapter, saves the
 * list and refreshes.
 */
package pelrivo.filetransfer.shareapp.fragment;

import app.util2.SerializedPrefs;

import app.dialog.CustomDialog;

public class HistoryRemoveListener implements CustomDialog.ActionCallback {
    public final int position;
    public final HomeFragment.HistoryCallback owner;

    public HistoryRemoveListener(HomeFragment.HistoryCallback owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onPositive() {

    }

    @Override
    public void onNegative() {
        // position was fixed at construction, so it must still index the same entry when the
        // answer arrives.
        owner.fragment.historyList.remove(position);
        owner.fragment.historyAdapter.notifyItemRemoved(position);
        SerializedPrefs.writeList(owner.fragment.activity, "KEY_HISTORY_LIST", owner.fragment.historyList);
        owner.fragment.refreshHistory();
    }
}
