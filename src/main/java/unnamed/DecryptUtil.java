package unnamed;

import com.quantumctek.qct_sdk.ISDK;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.table.LocalFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 加密附件解密
 */
public class DecryptUtil {

    public interface DecryptCallback {
        void onSuccess(byte[] bytes);

        void onFailed(String msg);
    }

    /**
     * Reads the encrypted attachment, decrypts it with the SDK session's key and writes the plain file to the
     * attachment's path. isCommand tells a password mail's session from a group's; the session alone decides the
     * key. The stream is closed.
     */
    public static void decrypt(InputStream in, String sessionId, boolean isCommand, LocalFile attachment, DecryptCallback callback) {
        ISDK isdk = CipherCache.getIsdk();
        if (in == null || isdk == null) {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // already closed
                }
            }
            callback.onFailed("附件解密失败");
            return;
        }
        try {
            ByteArrayOutputStream sealed = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                sealed.write(buffer, 0, n);
            }
            byte[] plain = isdk.QCT_Decrypt(sessionId, sealed.toByteArray());
            if (plain == null) {
                callback.onFailed("附件解密失败");
                return;
            }
            File file = new File(attachment.getPath());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(plain);
            }
            callback.onSuccess(plain);
        } catch (Exception e) {
            callback.onFailed(e.getMessage());
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
                // already closed
            }
        }
    }
}
