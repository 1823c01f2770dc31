/*
 * Holds a public, mutable reference to a FileInfo list; the constructor stores the list itself,
 * not a copy.
 */
package app.util2;

import com.mobie.lib_tool.bean.FileInfo;

import java.util.List;

public class FileListHolder {
  public List<FileInfo> files;
  public FileListHolder(List<FileInfo> files) {
    this.files = files;
  }
}
