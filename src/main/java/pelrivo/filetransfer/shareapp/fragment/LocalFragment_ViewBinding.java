/*
 * Connects LocalFragment's view fields to the views of its inflated layout, and disconnects them
 * again. The constructor looks up each view by id in source and stores it on the target. unbind
 * then sets the same twelve fields to null and forgets the target.
 */
package pelrivo.filetransfer.shareapp.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pelrivo.filetransfer.shareapp.R;

public class LocalFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind checks it to detect a repeated call.
     */
    public LocalFragment target;

    public LocalFragment_ViewBinding(LocalFragment target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if the id is absent from source;
        // the AsType form also checks the view's class.
        target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
        target.rlvLocal = Utils.findRequiredViewAsType(source, R.id.rlv_local, "field 'rlvLocal'", RecyclerView.class);
        target.tvSpace = Utils.findRequiredViewAsType(source, R.id.tv_space, "field 'tvSpace'", TextView.class);
        // Fields declared as plain View need no class check.
        target.view_free = Utils.findRequiredView(source, R.id.view_free, "field 'view_free'");
        target.view_use = Utils.findRequiredViewAsType(source, R.id.view_use, "field 'view_use'", LinearLayout.class);
        target.view_jpg = Utils.findRequiredView(source, R.id.view_jpg, "field 'view_jpg'");
        target.view_mp4 = Utils.findRequiredView(source, R.id.view_mp4, "field 'view_mp4'");
        target.view_mp3 = Utils.findRequiredView(source, R.id.view_mp3, "field 'view_mp3'");
        target.view_doc = Utils.findRequiredView(source, R.id.view_doc, "field 'view_doc'");
        target.view_app = Utils.findRequiredView(source, R.id.view_app, "field 'view_app'");
        target.view_zip = Utils.findRequiredView(source, R.id.view_zip, "field 'view_zip'");
        target.view_other = Utils.findRequiredView(source, R.id.view_other, "field 'view_other'");
    }

    @Override
    public void unbind() {
        LocalFragment target = this.target;
        // target is cleared before the fields, so a second call always reaches this throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvDeviceName = null;
        target.rlvLocal = null;
        target.tvSpace = null;
        target.view_free = null;
        target.view_use = null;
        target.view_jpg = null;
        target.view_mp4 = null;
        target.view_mp3 = null;
        target.view_doc = null;
        target.view_app = null;
        target.view_zip = null;
        target.view_other = null;
    }
}
