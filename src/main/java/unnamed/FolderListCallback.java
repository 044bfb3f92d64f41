package unnamed;

import java.util.List;

/**
 * 服务器文件夹列表的结果
 */
public interface FolderListCallback {

    /**
     * The root folder's name and the full names of the folders below it.
     */
    void onSuccess(String folderName, List<String> subFolders);

    default void onFailure(String errMsg) {
    }
}
