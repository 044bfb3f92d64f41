package com.sd.quantum.email.kit;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeUtility;

/**
 * Helpers for the parts of a MIME message: encoded words and attachments.
 */
public class PartUtil {

    /**
     * Decodes RFC 2047 encoded words ("=?UTF-8?B?...?="); text that does not decode is returned as it is, null as "".
     */
    public static String decodeText(String text) {
        if (text == null) {
            return "";
        }
        try {
            return MimeUtility.decodeText(text);
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * A display name as written in a header: decoded, without surrounding quotes.
     */
    public static String decodeNickName(String nickname) {
        String name = decodeText(nickname).trim();
        if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        return name;
    }

    /**
     * Adds the attachments of the part, searched through nested multiparts, to the list and returns it. A part is an
     * attachment when its disposition says so or it has a file name.
     */
    public static List<BodyPart> getAttachmentPart(Part part, List<BodyPart> attachments) throws MessagingException, IOException {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart body = multipart.getBodyPart(i);
                String disposition = body.getDisposition();
                if (Part.ATTACHMENT.equalsIgnoreCase(disposition)
                        || (!TextUtils.isEmpty(body.getFileName()) && !Part.INLINE.equalsIgnoreCase(disposition))) {
                    attachments.add(body);
                } else if (body.isMimeType("multipart/*") || body.isMimeType("message/rfc822")) {
                    getAttachmentPart(body, attachments);
                }
            }
        } else if (part.isMimeType("message/rfc822")) {
            getAttachmentPart((Part) part.getContent(), attachments);
        }
        return attachments;
    }

    /**
     * The MIME type of a file by its name's extension; "application/octet-stream" when unknown.
     */
    public static String getMimeType(String fileName) {
        String name = decodeText(fileName);
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "application/octet-stream" : type;
    }
}
