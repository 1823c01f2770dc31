/*
 * Holds the download-paths array resource ID in one constant array.
 */
package app.util;

import pelrivo.filetransfer.shareapp.R;

public final class ResIds {
    public static final int[] ids = {R.array.download_paths_test};
}
