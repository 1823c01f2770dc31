/*
 * Appends a list's size and then the delimiter to the caller's builder, changing it in place, and
 * returns the builder's full text; for example, an empty builder, two items and "," give "2,".
 */
package app.callback;

import java.util.ArrayList;

/**
 * 将ArrayList的大小和delimiter依次追加到StringBuilder中，并返回StringBuilder的字符串表示。
 */
public final class ListJoiner {
    public static String appendSizeAndSeparator(ArrayList list, StringBuilder sb, String delimiter) {
        sb.append(list.size());
        sb.append(delimiter);
        return sb.toString();
    }
}
