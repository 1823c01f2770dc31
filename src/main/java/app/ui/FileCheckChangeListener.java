/*
 * Mirrors a compound button's checked state into one FileInfo. Both mode values run the same
 * setChecked call, so the mode passed in does not change behavior.
 */
package app.ui;

import android.widget.CompoundButton;

import com.mobie.lib_tool.bean.FileInfo;

public final class FileCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final FileInfo fileInfo;

    public FileCheckChangeListener(FileInfo fileInfo, int mode) {
        this.mode = mode;
        this.fileInfo = fileInfo;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean b) {
        switch (mode) {
            case 0:
                fileInfo.setChecked(b);
                return;
            default:
                fileInfo.setChecked(b);
                return;
        }
    }
}
