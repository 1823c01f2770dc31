/*
 * Serializable value for one history entry. The fixed serialVersionUID keeps stored lists readable
 * as long as the fields stay compatible.
 */
package model;

import com.mobie.lib_tool.bean.FileInfo;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of the transfer history: the peer device, the time of its last change and the files
 * sent or received with it. Stored as a list under "KEY_HISTORY_LIST" by SerializedPrefs.
 */
public class HistoryRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String deviceId;
    public String time;
    /**
     * files is kept as given, not copied, so the caller's list is also the record's list.
     */
    public List<FileInfo> files;

    public HistoryRecord(String name, String deviceId, String time, List<FileInfo> files) {
        this.name = name;
        this.deviceId = deviceId;
        this.time = time;
        this.files = files;
    }
}
