package unnamed;

/**
 * Same as FileTypeHelper.isImageUrl, for a file path.
 */
public class ImageFileUtil {

    public static boolean isImageFile(String path) {
        return path != null && FileTypeHelper.isImageUrl(path);
    }
}
