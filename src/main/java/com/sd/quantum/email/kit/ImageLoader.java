/*
 * Pulls the inline images of one message to disk. It walks the MIME tree depth-first and picks the
 * leaf parts whose Content-ID the caller asked for. If a session handle applies, each image is
 * decrypted, then written under richPath, recorded as a LocalRichImg row and passed to the
 * callback, one part at a time. The first exception ends the walk, and images saved before it stay
 * on disk and in the table.
 */
package com.sd.quantum.email.kit;

import android.text.TextUtils;

import com.quantumctek.qct_sdk.ISDK;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.table.LocalRichImg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimePart;

/**
 * Saves the inline images of a message, decrypted with the mail's key when it has one.
 */
public class ImageLoader {

    /**
     * Each inline part whose Content-ID is in cids (with or without "cid:") is written under richPath, stored as a
     * LocalRichImg of the message and handed to the callback. Runs on the calling thread.
     */
    public static void loadImagePartList(String groupKeyId, String sessionHandle, javax.mail.Message message, List<String> cids,
                                         String account, String folderName, long uid, String richPath, Consumer<LocalRichImg> callback) {
        // A non-empty group key id wins over sessionHandle, and the handle comes from the cipher
        // cache.
        String session = TextUtils.isEmpty(groupKeyId) ? sessionHandle : CipherCache.getSessionHandlerByGroupId(groupKeyId);
        try {
            load(message, cids, session, account, folderName, uid, richPath, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void load(Part part, List<String> cids, String session, String account, String folderName, long uid,
                             String richPath, Consumer<LocalRichImg> callback) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                load(multipart.getBodyPart(i), cids, session, account, folderName, uid, richPath, callback);
            }
            return;
        }
        String contentId = part instanceof MimePart ? ((MimePart) part).getContentID() : null;
        if (contentId == null) {
            return;
        }
        // Strips the angle brackets of the header value, so "<logo@x>" becomes "logo@x".
        String cid = contentId.replaceAll("^<|>$", "");
        if (!cids.contains(cid) && !cids.contains("cid:" + cid)) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = part.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        byte[] data = bytes.toByteArray();
        if (!TextUtils.isEmpty(session)) {
            ISDK sdk = CipherCache.getIsdk();
            // With a session set but no SDK, or a decrypt that yields null, the part is skipped
            // and no file or row is made.
            data = sdk == null ? null : sdk.QCT_Decrypt(session, data);
            if (data == null) {
                return;
            }
        }
        // Every character other than word characters, ".", "@" and "-" becomes "_", so "img
        // 1/a.png" is stored as "img_1_a.png".
        File file = new File(richPath, cid.replaceAll("[^\\w.@-]", "_"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        LocalRichImg img = new LocalRichImg().setAccount(account).setFolderName(folderName).setUid(uid).setCid(cid).setPath(file.getPath());
        img.save();
        callback.accept(img);
    }
}
