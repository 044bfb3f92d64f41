package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 云附件加密：以 16 字节文件密钥加密文件
 */
public class FileEncoder {

    public interface Callback {
        void onSuccess(File encodeFile);

        void onFailure(String errorMsg, String errorCode);
    }

    /**
     * Encrypts the file with the 16-byte key (AES-GCM, a random 12-byte nonce before the sealed bytes) into a new
     * file in the temporary folder. A key of another length fails with code "1", a read or write error with "2".
     */
    public static void encodeFile(byte[] fileKey, String path, Callback callback) {
        if (fileKey == null || fileKey.length != 16) {
            callback.onFailure("文件密钥无效", "1");
            return;
        }
        try {
            File source = new File(path);
            byte[] nonce = new byte[12];
            new SecureRandom().nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fileKey, "AES"), new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(Files.readAllBytes(source.toPath()));
            File out = File.createTempFile("cloud", "_" + source.getName());
            try (FileOutputStream stream = new FileOutputStream(out)) {
                stream.write(nonce);
                stream.write(sealed);
            }
            callback.onSuccess(out);
        } catch (Exception e) {
            callback.onFailure(e.getMessage(), "2");
        }
    }
}
