/*
 * Round-trips a small text file through FileEncoder and CloudFileDecryptor, whose callback results
 * the two helpers capture in AtomicReferences. encode writes a temp file and returns the encoded
 * file or null, storing any error code it is given. decrypt points a LocalCloudFile at the encoded
 * file and returns ok or failed. The tests check that the plain bytes come back with the right
 * key, that a key one bit different fails, and that an eight-byte key is refused with code 1.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sd.quantum.email.table.LocalCloudFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** A cloud attachment is encrypted with its 16-byte file key before upload and opens only with that key. */
@RunWith(RobolectricTestRunner.class)
public class CloudFileCryptoTest {

    private final byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    private File encode(byte[] fileKey, AtomicReference<String> error) throws Exception {
        File plain = File.createTempFile("report", ".txt");
        Files.write(plain.toPath(), "quarterly figures".getBytes(StandardCharsets.UTF_8));
        // The result is read as soon as encodeFile returns, so this helper gets null unless the
        // callback has already run.
        AtomicReference<File> out = new AtomicReference<>();
        FileEncoder.encodeFile(fileKey, plain.getPath(), new FileEncoder.Callback() {
            @Override
            public void onSuccess(File encodeFile) {
                out.set(encodeFile);
            }

            @Override
            public void onFailure(String errorMsg, String errorCode) {
                error.set(errorCode);
            }
        });
        return out.get();
    }

    private String decrypt(byte[] fileKey, File sealed, LocalCloudFile target) {
        target.setEncryptPath(sealed.getPath());
        AtomicReference<String> result = new AtomicReference<>();
        CloudFileDecryptor.decrypt(fileKey, target, new CloudFileLoader.LoadCallback() {
            @Override
            public void onSuccess(LocalCloudFile localCloudFile) {
                result.set("ok");
            }

            @Override
            public void onFailed(String message) {
                result.set("failed");
            }
        });
        return result.get();
    }

    @Test
    public void anEncodedFileDecodesBackWithItsKeyOnly() throws Exception {
        File sealed = encode(key, new AtomicReference<>());
        assertNotNull(sealed);
        // The output path sits in an out folder beside the encoded file; the bytes read from there
        // must equal the plain text.
        LocalCloudFile target = new LocalCloudFile().setPath(new File(sealed.getParent(), "out/report.txt").getPath());
        assertEquals("ok", decrypt(key, sealed, target));
        assertArrayEquals("quarterly figures".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(target.getPath()).toPath()));

        byte[] other = key.clone();
        // Flipping the lowest bit of the first byte keeps the length at 16 but changes the key, so
        // a failure here comes from the key, not its size; the separate .2 target leaves the first
        // output alone.
        other[0] ^= 1;
        assertEquals("failed", decrypt(other, sealed, new LocalCloudFile().setPath(target.getPath() + ".2")));
    }

    @Test
    public void aKeyThatIsNotSixteenBytesIsRefused() throws Exception {
        AtomicReference<String> error = new AtomicReference<>();
        // An eight-byte key yields no file and error code "1".
        assertNull(encode(new byte[8], error));
        assertEquals("1", error.get());
    }
}
