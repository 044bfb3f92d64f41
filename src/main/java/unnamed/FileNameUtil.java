package unnamed;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * 文件名的后缀与类型
 */
public class FileNameUtil {

    /**
     * The suffix of a path with its dot, ".jpg"; "" when the name has none.
     */
    public static String getSuffix(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * The MIME type of a file name, or application/octet-stream when the suffix is unknown.
     */
    public static String getMimeType(String fileName) {
        String suffix = getSuffix(fileName);
        String type = suffix.isEmpty() ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.substring(1).toLowerCase(Locale.ROOT));
        return type == null ? "application/octet-stream" : type;
    }
}
