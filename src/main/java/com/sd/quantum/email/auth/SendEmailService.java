/*
 * Builds a JavaMail session for SMTP over SSL, with an Authenticator that gives the user and
 * password when the server asks. It then makes a MIME message with an HTML body part and one part
 * per attachment, and sends it with Transport.send. The TO, CC and BCC lists are each optional.
 */
package com.sd.quantum.email.auth;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import com.sun.mail.util.MailSSLSocketFactory;

/**
 * Sends a mail over SMTP with SSL and login.
 */
public class SendEmailService {

    /**
     * Sends the mail with its attachments (file paths, may be null); a messaging error is printed and thrown on.
     */
    public void authSend(String user, String password, String host, String port, String from,
                         Vector<String> tos, Vector<String> ccs, Vector<String> bccs,
                         String subject, String content, List<String> attachments)
            throws UnsupportedEncodingException, GeneralSecurityException, MessagingException {
        // Trust-all is off, so the server certificate has to pass the default trust checks, and
        // checkserveridentity below also makes the host name match the certificate.
        MailSSLSocketFactory sf = new MailSSLSocketFactory();
        sf.setTrustAllHosts(false);
        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.auth", "true");
        // SSL from the start of the connection, not an upgrade with STARTTLS, so port must be the
        // server's SSL port.
        props.put("mail.smtp.ssl.enable", "true");
        props.put("mail.smtp.ssl.socketFactory", sf);
        props.put("mail.smtp.ssl.checkserveridentity", "true");
        // getInstance makes a new session on each call, so one send's host and login don't carry
        // over to the next.
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from));
            add(message, Message.RecipientType.TO, tos);
            add(message, Message.RecipientType.CC, ccs);
            add(message, Message.RecipientType.BCC, bccs);
            // The subject is encoded as UTF-8 so non-ASCII subjects come through.
            message.setSubject(subject, "UTF-8");
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            // The body is always sent as HTML; plain text passed in is shown as HTML by the
            // receiving client.
            text.setContent(content, "text/html;charset=UTF-8");
            multipart.addBodyPart(text);
            if (attachments != null) {
                for (String path : attachments) {
                    MimeBodyPart part = new MimeBodyPart();
                    part.setDataHandler(new DataHandler(new FileDataSource(path)));
                    // encodeText leaves ASCII names as they are and encodes others, so non-ASCII
                    // file names survive in the header.
                    part.setFileName(MimeUtility.encodeText(new File(path).getName()));
                    multipart.addBodyPart(part);
                }
            }
            message.setContent(multipart);
            Transport.send(message);
        } catch (MessagingException e) {
            e.printStackTrace();
            // Printed, then thrown again, so the caller still learns the send failed.
            throw e;
        }
    }

    private static void add(MimeMessage message, Message.RecipientType type, Vector<String> addresses) throws MessagingException {
        // A null list adds no recipients; a malformed address throws AddressException, which the
        // catch in authSend prints and throws on.
        if (addresses != null) {
            for (String address : addresses) {
                message.addRecipient(type, new InternetAddress(address));
            }
        }
    }
}
