/*
 * Builds the app's Message from a JavaMail message: subject, sender, recipient lists, date, seen
 * and flagged flags, and custom headers read through MailUtils. For messages under
 * contentSizeLimit bytes it also reads the text and counts attachments. The To, Cc and Bcc helpers
 * all go through split, which keeps only InternetAddress entries and fills a missing display name
 * from the address.
 */
package com.sd.quantum.email.kit;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

/**
 * Turns the messages of a folder into engine messages, and the size limits the lists apply.
 */
public class BatchMessageTask {

    /** A text this long or longer is not loaded with the list, only when the message is opened. */
    public static final int contentSizeLimit = 200 * 1024;
    /** An encrypted text this long or longer is too large to open. */
    public static final int MailReadLimitEn = 1024 * 1024;
    /** A plain text this long or longer is too large to open. */
    public static final int MailReadLimitUnEn = 5 * 1024 * 1024;

    /**
     * Minute precision, formatted in the device's default locale and time zone.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * The message's headers, flags, recipients and, below contentSizeLimit, its text.
     */
    public static Message convert(javax.mail.Message msg, long uid, String account, String folderName) throws MessagingException {
        Message out = new Message().setUID(uid).setAccount(account).setFolderName(folderName);
        out.setSubject(msg.getSubject() == null ? "" : msg.getSubject());
        out.setSender(getSenderInfo(msg.getFrom()));
        out.getRecipients().getToList().addAll(getToInfoList(msg.getRecipients(javax.mail.Message.RecipientType.TO)));
        out.getRecipients().getCcList().addAll(getCcInfoList(msg.getRecipients(javax.mail.Message.RecipientType.CC)));
        out.getRecipients().getBcList().addAll(getBcInfoList(msg.getRecipients(javax.mail.Message.RecipientType.BCC)));
        // The received date stands in when no sent date is set; with neither, no SentDate is set
        // at all.
        Date date = msg.getSentDate() != null ? msg.getSentDate() : msg.getReceivedDate();
        if (date != null) {
            // Keeps both the formatted text and the epoch milliseconds of the same instant.
            out.setSentDate(new Message.SentDate(new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(date), date.getTime()));
        }
        out.setFlags(new Message.Flags(msg.isSet(Flags.Flag.SEEN), msg.isSet(Flags.Flag.FLAGGED)));
        MessageHeaderResult headers = MailUtils.getMessageHeaders(msg);
        out.setxUUID(headers.xUUID).setGroupKeyId(headers.groupKeyId).setEmailType(headers.emailType)
                .setReadFired(headers.readFired).setXForward(headers.xForward).setFid(headers.fid);
        // getSize returns -1 when the size is unknown; that is stored as 0 and, being below the
        // limit, the text is still fetched.
        int size = msg.getSize();
        out.setText_length(Math.max(size, 0));
        // At or above the limit, i.e. 204800 bytes or more, the text is left for when the message
        // is opened, and attachments are counted against an empty text.
        if (size < contentSizeLimit) {
            TextContentResult text = MailUtils.getMailTextContent(msg);
            // The stored length is replaced by the length MailUtils reports for the text, and
            // text_loaded records whether reading it succeeded.
            out.setText_content(text.text_content).setText_loaded(text.get_success).setText_length(text.content_size);
            out.setAttachmentCount(MailUtils.getAttachmentCount(msg, text.text_content));
        } else {
            out.setAttachmentCount(MailUtils.getAttachmentCount(msg, ""));
        }
        return out;
    }

    public static Message.User getSenderInfo(Address[] from) {
        List<Message.Recipients.To> list = getToInfoList(from);
        // The sender is the first usable From address; with none, the User has an empty nickname
        // and address.
        return list.isEmpty() ? new Message.User("", "") : new Message.User(list.get(0).getNickname(), list.get(0).getAddress());
    }

    public static List<Message.Recipients.To> getToInfoList(Address[] addresses) {
        List<Message.Recipients.To> list = new ArrayList<>();
        for (String[] a : split(addresses)) list.add(new Message.Recipients.To(a[0], a[1]));
        return list;
    }

    public static List<Message.Recipients.Cc> getCcInfoList(Address[] addresses) {
        List<Message.Recipients.Cc> list = new ArrayList<>();
        for (String[] a : split(addresses)) list.add(new Message.Recipients.Cc(a[0], a[1]));
        return list;
    }

    public static List<Message.Recipients.Bc> getBcInfoList(Address[] addresses) {
        List<Message.Recipients.Bc> list = new ArrayList<>();
        for (String[] a : split(addresses)) list.add(new Message.Recipients.Bc(a[0], a[1]));
        return list;
    }

    /** Name and address of each address; the name is the part before '@' when none is given. */
    private static List<String[]> split(Address[] addresses) {
        List<String[]> out = new ArrayList<>();
        // A null array, which getRecipients gives when the header is absent, yields an empty list.
        if (addresses == null) {
            return out;
        }
        for (Address a : addresses) {
            // Other Address kinds, such as newsgroup addresses, are dropped.
            if (a instanceof InternetAddress) {
                String address = ((InternetAddress) a).getAddress();
                String name = ((InternetAddress) a).getPersonal();
                if (TextUtils.isEmpty(name) && address != null) {
                    // E.g. "alice@host" with no personal name gives "alice"; an address without
                    // '@' becomes the name whole.
                    name = address.split("@")[0];
                }
                out.add(new String[]{name, address});
            }
        }
        return out;
    }
}
