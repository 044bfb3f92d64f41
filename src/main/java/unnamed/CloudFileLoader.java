package unnamed;

import com.sd.quantum.email.table.LocalCloudFile;

/**
 * 云附件加载
 */
public class CloudFileLoader {

    /** The end of loading a cloud file: the file, decrypted to its path, or what went wrong. */
    public interface LoadCallback {
        void onSuccess(LocalCloudFile localCloudFile);

        void onFailed(String message);
    }
}
