package unnamed;

import com.sd.quantum.email.event.FolderOperateEvent;

/**
 * The result of a folder change in the folder manager.
 */
public interface FolderEventListener {
    void onFolderOperate(FolderOperateEvent event);
}
