/*
 * Reads the whole encrypted file and decrypts it with AES-GCM under the given key. It writes the
 * plain bytes to the cloud file's path and reports through the LoadCallback. Any exception becomes
 * a single failure message.
 */
package unnamed;

import com.sd.quantum.email.table.LocalCloudFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 云附件解密：以 16 字节文件密钥解密下载的加密文件
 */
public class CloudFileDecryptor {

    /**
     * Decrypts the downloaded file at the cloud file's encrypt path (as FileEncoder wrote it) into its path.
     */
    public static void decrypt(byte[] fileKey, LocalCloudFile cloudFile, CloudFileLoader.LoadCallback callback) {
        try {
            byte[] data = Files.readAllBytes(new File(cloudFile.getEncryptPath()).toPath());
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the GCM nonce, and the 128-bit tag sits at the end. For
            // example, a 1000-byte file holds a 12-byte nonce, 972 ciphertext bytes and a 16-byte
            // tag.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fileKey, "AES"), new GCMParameterSpec(128, data, 0, 12));
            // doFinal checks the tag before it returns, so a wrong key or an altered file throws
            // before anything is written.
            byte[] plain = cipher.doFinal(data, 12, data.length - 12);
            File out = new File(cloudFile.getPath());
            if (out.getParentFile() != null) {
                // The result of mkdirs is not checked, so a folder that can't be made shows up as
                // an error when the stream opens.
                out.getParentFile().mkdirs();
            }
            try (FileOutputStream stream = new FileOutputStream(out)) {
                stream.write(plain);
            }
            callback.onSuccess(cloudFile);
        } catch (Exception e) {
            callback.onFailed("云附件解密失败");
        }
    }
}
