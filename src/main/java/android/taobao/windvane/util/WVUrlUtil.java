/*
 * Both checks compare the lower-cased extension of the URL's path with a fixed list, so a query
 * string or fragment never changes the result.
 */
package android.taobao.windvane.util;

import android.net.Uri;

/**
 * Tells the kind of a URL by the extension of its path.
 */
public class WVUrlUtil {

    public static boolean isHtml(String url) {
        String ext = getExtension(url);
        return "html".equals(ext) || "htm".equals(ext);
    }

    public static boolean isImg(String url) {
        String ext = getExtension(url);
        return "png".equals(ext) || "jpg".equals(ext) || "jpeg".equals(ext) || "gif".equals(ext)
                || "webp".equals(ext) || "bmp".equals(ext);
    }

    private static String getExtension(String url) {
        // A null URL gives an empty extension, so both checks return false.
        String path = url == null ? null : Uri.parse(url).getPath();
        // A last dot before the last slash belongs to a directory, so "/a.b/c" has no extension; a
        // path with neither character is taken whole.
        if (path == null || path.lastIndexOf('.') < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(path.lastIndexOf('.') + 1).toLowerCase();
    }
}
