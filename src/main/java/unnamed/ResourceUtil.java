/*
 * Looks up a string resource by id through FolderUtils.
 */
package unnamed;

/**
 * Same as FolderUtils.getStringById.
 */
public class ResourceUtil {

    public static String getStringById(int resId) {
        return FolderUtils.getStringById(resId);
    }
}
