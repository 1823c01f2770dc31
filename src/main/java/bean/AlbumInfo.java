/*
 * Plain holder; count is stored on its own, not computed from files.size(), and files starts as an
 * empty list.
 */
package bean;

import com.mobie.lib_tool.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture album (a MediaStore bucket): its name, the number of pictures and the pictures.
 */
public class AlbumInfo {
    public String name;
    public int count;
    public List<FileInfo> files = new ArrayList<>();
}
