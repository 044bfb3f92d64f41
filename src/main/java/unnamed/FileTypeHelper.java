package unnamed;

import java.util.Locale;

/**
 * 图片文件的判断
 */
public class FileTypeHelper {

    /** the suffixes of image files, lower case */
    public static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    /**
     * True when a path or address, without its query, ends in an image suffix.
     */
    public static boolean isImageUrl(String url) {
        String path = url.split("[?#]")[0].toLowerCase(Locale.ROOT);
        for (String suffix : IMAGE_SUFFIXES) {
            if (path.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
