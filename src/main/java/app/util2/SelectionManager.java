/*
 * One shared map from file path to FileInfo holds the chosen files. select, remove and isSelected
 * all key by getFilePath(), so two FileInfo objects with the same path count as one selection.
 */
package app.util2;

import com.mobie.lib_tool.bean.FileInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The files chosen for sending, shared by the choosers, the history screens and the transfer screen;
 * keyed by file path.
 */
public class SelectionManager {

    private static final SelectionManager instance = new SelectionManager();

    public final ConcurrentHashMap<String, FileInfo> selectedMap = new ConcurrentHashMap<>();

    public static SelectionManager getInstance() {
        return instance;
    }

    public void select(FileInfo fileInfo) {
        // Selecting the same path again replaces the stored object with the newer one.
        selectedMap.put(fileInfo.getFilePath(), fileInfo);
    }

    public void remove(FileInfo fileInfo) {
        selectedMap.remove(fileInfo.getFilePath());
    }

    public boolean isSelected(FileInfo fileInfo) {
        return selectedMap.containsKey(fileInfo.getFilePath());
    }
}
