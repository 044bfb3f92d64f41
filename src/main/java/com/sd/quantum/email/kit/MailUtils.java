/*
 * Reads what the app needs from a javax.mail message without throwing for a missing header or an
 * unreadable body. getMessageHeaders turns the app's X- headers into a MessageHeaderResult, using
 * "" for an absent header. getMailTextContent walks the MIME tree for the first HTML and the first
 * plain-text part and prefers the HTML. getAttachmentCount adds the MIME attachments to the cloud
 * files listed inside the text.
 */
package com.sd.quantum.email.kit;

import android.text.TextUtils;
import android.util.Base64;

import com.sun.mail.imap.IMAPMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.UIDFolder;

/**
 * Reads a MIME message: the app's own headers, the text, and the number of attachments.
 */
public class MailUtils {

    public static final String HEADER_GROUP_KEY_ID = "X-Quantum-GroupKeyId";
    public static final String HEADER_EMAIL_TYPE = "X-Quantum-EmailType";
    public static final String HEADER_READ_FIRED = "X-Read-Fired";
    public static final String HEADER_FORWARD = "X-Forward";
    public static final String HEADER_UUID = "X-UUID";
    public static final String HEADER_FID = "X-Quantum-Fid";

    public static MessageHeaderResult getMessageHeaders(Message message) {
        MessageHeaderResult result = new MessageHeaderResult();
        result.uid = uid(message);
        result.groupKeyId = header(message, HEADER_GROUP_KEY_ID);
        String type = header(message, HEADER_EMAIL_TYPE);
        // Only an all-digit value is parsed, so an empty or "abc" header gives 0 and "2" gives 2.
        result.emailType = type.matches("\\d+") ? Integer.parseInt(type) : 0;
        result.readFired = header(message, HEADER_READ_FIRED);
        result.xForward = header(message, HEADER_FORWARD);
        result.xUUID = header(message, HEADER_UUID);
        String fid = header(message, HEADER_FID);
        // The header holds Base64 of UTF-8 text, which is decoded here; an absent header stays "".
        result.fid = fid.isEmpty() ? "" : new String(Base64.decode(fid, Base64.DEFAULT), StandardCharsets.UTF_8);
        return result;
    }

    /**
     * The body: the HTML alternative when there is one, else the plain text.
     */
    /** Reading the text leaves the message's read mark on the server as it was. */
    public static TextContentResult getMailTextContent(Message message) {
        TextContentResult result = new TextContentResult();
        result.uid = uid(message);
        try {
            if (message instanceof IMAPMessage) {
                ((IMAPMessage) message).setPeek(true);
            }
            // Slot 0 holds the first HTML part found and slot 1 the first plain-text part, in
            // depth-first order.
            String[] found = new String[2];
            text(message, found);
            // HTML is preferred even when a plain-text part came first in the tree.
            if (found[0] != null) {
                result.text_content = found[0];
                result.content_type = "text/html";
            } else if (found[1] != null) {
                result.text_content = found[1];
                result.content_type = "text/plain";
            }
            // The size counts chars, not bytes, and any exception up to here makes get_success
            // false.
            result.content_size = result.text_content.length();
            result.get_success = true;
        } catch (Exception e) {
            result.get_success = false;
        }
        return result;
    }

    /**
     * The attachments of the message plus the cloud files its text lists.
     */
    public static int getAttachmentCount(Message message, String text) {
        int count = 0;
        try {
            count = PartUtil.getAttachmentPart(message, new ArrayList<BodyPart>()).size();
        } catch (Exception ignored) {
            // an unreadable body has no attachments to count
        }
        if (!TextUtils.isEmpty(text) && text.contains("<quantumcloudfile>")) {
            // 18 is the length of "<quantumcloudfile>", so json starts just after the opening tag;
            // only the first tagged block is counted.
            String json = text.substring(text.indexOf("<quantumcloudfile>") + 18);
            // Without a closing tag, no cloud files are added.
            if (json.contains("</quantumcloudfile>")) {
                count += com.sd.quantum.email.utils.EmailConverter.countFids(json.substring(0, json.indexOf("</quantumcloudfile>")));
            }
        }
        return count;
    }

    static String header(Message message, String name) {
        try {
            String[] values = message.getHeader(name);
            // Takes only the first value, trimmed; a header that is absent or has no value gives
            // "".
            return values == null || values.length == 0 ? "" : values[0].trim();
        } catch (MessagingException e) {
            return "";
        }
    }

    static long uid(Message message) {
        try {
            // A message with no folder, or one that is not a UIDFolder, falls through to 0.
            if (message.getFolder() instanceof UIDFolder) {
                return ((UIDFolder) message.getFolder()).getUID(message);
            }
        } catch (Exception ignored) {
            // a message outside a folder has no UID
        }
        return 0;
    }

    private static void text(Part part, String[] found) throws MessagingException, IOException {
        // A part marked as an attachment is skipped even when it is text, so an attached .txt
        // never becomes the body.
        if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
            return;
        }
        if (part.isMimeType("text/html")) {
            if (found[0] == null) found[0] = String.valueOf(part.getContent());
        } else if (part.isMimeType("text/plain")) {
            if (found[1] == null) found[1] = String.valueOf(part.getContent());
        } else if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                text(multipart.getBodyPart(i), found);
            }
        }
    }
}
