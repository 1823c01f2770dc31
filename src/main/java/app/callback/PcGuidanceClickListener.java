/*
 * One click listener for three controls of the PC guidance screen, told apart by the type given at
 * construction. Type 0 hides the rlPc view. Type 1 copies the product URL string, and any other
 * type copies the program URL string, both through the activity's copyText.
 */
package app.callback;

import android.view.View;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.PcGuidanceActivity;

public final class PcGuidanceClickListener implements View.OnClickListener {
    
    public final int type;
    public final PcGuidanceActivity activity;
    
    public PcGuidanceClickListener(PcGuidanceActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0: {
                activity.rlPc.setVisibility(View.GONE);
                break;
            }
            case 1: {
                activity.copyText(activity.getResources().getString(R.string.product_url));
                break;
            }
            default: {
                activity.copyText(activity.getResources().getString(R.string.program_url));
                break;
            }
        }
    }
}
