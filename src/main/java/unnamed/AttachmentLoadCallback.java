package unnamed;

import com.sd.quantum.email.table.LocalFile;

/**
 * 附件下载、解密的结果
 */
public interface AttachmentLoadCallback {

    /**
     * The file is stored; its path and size are set.
     */
    void onSuccess(LocalFile file);

    void onError(String errorMsg);
}
