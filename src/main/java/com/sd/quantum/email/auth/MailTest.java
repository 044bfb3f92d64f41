/*
 * Exercises JavaMail against a mail server: reading the inbox over IMAP, sending over plain SMTP
 * and over SMTP with SSL, and handing a send to SendEmailService, plus two small list experiments.
 * Each public static method stands alone, building its own Properties and, where it mails, its own
 * Session, and no method shares state with another. decodeText and sendMail let checked exceptions
 * escape to the caller, while loadMail, send and sendMesg catch their failures and print them.
 */
package com.sd.quantum.email.auth;

import com.sun.mail.util.MailSSLSocketFactory;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.search.FlagTerm;

public class MailTest {

    /**
     * Returns null for null input. Text starting with the encoded-word prefix "=?GB" or "=?gb"
     * goes to MimeUtility.decodeText. Anything else is treated as raw bytes that were read as
     * ISO-8859-1 and is rebuilt with the platform default charset.
     */
    public static String decodeText(String text) throws UnsupportedEncodingException {
        if (text == null) {
            return null;
        } else if (!text.startsWith("=?GB") && !text.startsWith("=?gb")) {
            // ISO-8859-1 maps each char from 0 to 255 back to one byte, so getBytes recovers the
            // original bytes, which new String then decodes with the default charset; any char
            // above 255 becomes '?'.
            return new String(text.getBytes("ISO8859_1"));
        } else
            return MimeUtility.decodeText(text);
    }

    public static void loadMail() {
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "imap");
        props.setProperty("mail.imap.port", "993");
        props.setProperty("mail.imap.socketFactory.port", "993");
        // getDefaultInstance returns the JVM-wide shared Session, so these properties only take
        // effect if no default Session was created earlier in the process.
        Session session = Session.getDefaultInstance(props);
        session.setDebug(false);

        Store store = null;
        Folder folder = null;
        try {
            store = session.getStore("imap");
            // Connects with an explicit host, user and password rather than an Authenticator; a
            // failure here jumps to the catch with folder still null, which the finally block
            // checks for.
            store.connect("imap.qq.com", "reader@mail.example", "YOUR_IMAP_PASSWORD");
            folder = store.getFolder("INBOX");
            // READ_WRITE is needed because the loop below changes each message's SEEN flag;
            // setFlag is not allowed on a folder opened read-only.
            folder.open(Folder.READ_WRITE);

            int count = folder.getUnreadMessageCount();
            System.out.println("unread" + count);

            FlagTerm ft = new FlagTerm(new Flags(Flags.Flag.SEEN), false);

            // getMessages returns every message in the folder, read or not, so the loop can visit
            // more messages than the unread count printed above.
            Message[] messages = folder.getMessages();
            for (Message message : messages) {
                String subject = message.getSubject();
                Address[] from = message.getFrom();
                // Only the first From address is printed; its string form may hold an
                // encoded-word, which decodeText unwraps.
                Address address = from[0];
                System.out.println("邮件的主题为: " + subject);
                System.out.println("发件人地址为: " + MailTest.decodeText(address.toString()));
                System.out.println("日期:" + message.getSentDate());
                // Clearing SEEN on every listed message leaves the whole inbox marked unread on
                // the server when the loop ends.
                message.setFlag(Flags.Flag.SEEN, false);
            }

        } catch (Exception e) {
            // A failure on any single message ends the whole scan, and the finally block still
            // closes what was opened.
            e.printStackTrace();
        } finally {
            try {
                if (folder != null && folder.isOpen()) {
                    // close(false) releases the folder without expunging messages flagged as
                    // deleted.
                    folder.close(false);
                }
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            // A separate try block means a failed folder close does not skip closing the store.
            try {
                if (store != null) {
                    store.close();
                }
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one HTML message over unencrypted SMTP on port 25. The Session asks the Authenticator
     * for the login because mail.smtp.auth is true, and any failure only prints its message.
     */
    public static void send() {
        Properties prop = new Properties();
        prop.put("mail.transport.protocol", "smtp");
        prop.put("mail.smtp.host", "smtp.qq.com");
        prop.put("mail.smtp.port", "25");
        // mail.debug makes the session print the SMTP conversation to standard output.
        prop.put("mail.debug", "true");
        prop.put("mail.smtp.auth", "true");//开启认证
        // 1. 创建会话
        try {


            // getInstance builds a new Session on each call, unlike the shared default used by
            // loadMail, so these properties and the Authenticator always apply.
            Session session = Session.getInstance(prop, new Authenticator() {
                @Override
                public PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication("sender@mail.example", "YOUR_AUTH_CODE");
                }
            });
            // 2. 创建邮件对象
            MimeMessage mm = new MimeMessage(session);
            mm.setSubject("MAIL_TEST");
            mm.setFrom(new InternetAddress("sender@mail.example", "Mail Tester", "utf-8"));

            InternetAddress[] address = {new InternetAddress("receiver@mail.example", "Mail Tester", "utf-8")};
            mm.setRecipients(Message.RecipientType.TO, address);
            InternetAddress[] address2 = {new InternetAddress("copy@mail.example")};
            // The BCC address receives the mail but is left out of the headers written to the
            // message.
            mm.setRecipients(Message.RecipientType.BCC, address2);

            // The body is wrapped in a one-part multipart; the gbk charset in the content type
            // decides how the Chinese text is encoded.
            Multipart mul = new MimeMultipart();
            MimeBodyPart body = new MimeBodyPart();
            // text/html方式是html类型的邮件
            body.setContent("这是一封测试邮件", "text/html;charset=gbk");
            mul.addBodyPart(body);

            mm.setContent(mul);

            // 4. 发邮件
            Transport.send(mm);
            System.out.println("邮件发送成功");
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }


    /**
     * Sends the same kind of message as send, but over SMTP with SSL on port 465 through a
     * MailSSLSocketFactory, with the body set directly instead of in a multipart.
     */
    public static void sendMail() throws UnsupportedEncodingException, GeneralSecurityException {
        MailSSLSocketFactory sf = null;
            // The MailSSLSocketFactory constructor can throw GeneralSecurityException, which
            // escapes this method.
            sf = new MailSSLSocketFactory();

        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", "smtp.qq.com");
        props.put("mail.smtp.port", "465");
        props.put("mail.debug", "true");
        props.put("mail.smtp.auth", "true");//开启认证
        // With ssl.enable the connection is encrypted from the start, as port 465 expects, rather
        // than upgraded after a plain connect.
        props.put("mail.smtp.ssl.enable", "true");// 开启加密
        props.put("mail.smtp.ssl.socketFactory", sf);
        Session mailSession = Session.getInstance(props, new Authenticator() {
            @Override
            public javax.mail.PasswordAuthentication getPasswordAuthentication() {
                return new javax.mail.PasswordAuthentication("sender@mail.example", "YOUR_AUTH_CODE");
            }
        });
        MimeMessage message = new MimeMessage(mailSession);
        // The subject gets the current second appended, e.g. a send at 10:15:42 produces
        // "subjecttest42", so repeated sends within a minute differ.
        try {
            message.setFrom(new InternetAddress("sender@mail.example", "Mail Tester", "utf-8"));
            //设置收件人的账号
            InternetAddress inetAddress = new InternetAddress("receiver@mail.example");
            message.setRecipient(Message.RecipientType.TO, inetAddress);
            InternetAddress bcc = new InternetAddress("copy@mail.example");
            message.setRecipient(Message.RecipientType.BCC, bcc);
            //设置邮件的标题
            message.setSubject("subjecttest" + (new java.util.Date()).getSeconds());
            //设置邮件内容
            message.setContent("这是一封测试邮件", "text/html;charset=gbk");
            //发送邮件
            Transport.send(message);
        } catch (MessagingException e) {
            // Only MessagingException is caught here; the UnsupportedEncodingException that
            // InternetAddress can raise for the display name propagates instead.
            e.printStackTrace();
        }


    }

    /**
     * Delegates the whole send to SendEmailService.authSend, passing the login, SMTP host, port
     * 465, sender, one TO and one BCC address, subject and body; every checked exception it
     * declares is caught and printed.
     */
    public static  void sendMesg() {
        SendEmailService service = new SendEmailService();
        try {
            // 添加收件人的邮箱地址
            Vector<String> tos = new Vector<String>();
            tos.addElement("receiver@mail.example");

            // 添加密送人的邮箱地址
            Vector<String> bccs = new Vector<String>();
            bccs.addElement("copy@mail.example");

            service.authSend("sender@mail.example", "YOUR_AUTH_CODE",
                    "smtp.qq.com", "465", "sender@mail.example", tos, null, bccs,
                    "hello 测试", "hello ,我是一个包含的测试邮件", null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts 100 threads that each append to one shared Vector and render it. Vector locks each
     * add and toString call, and the method returns without waiting for the threads to finish.
     */
    public static void testMore() {
        List<String> list = new Vector<>();

        for (int i = 0; i < 100; i ++) {
            // The loop index is copied into a final local because the anonymous Runnable can only
            // capture effectively final values.
            final int finalI = i;
            new Thread(new Runnable() {
                @Override
                public void run() {
                        list.add("1" + finalI);
                        String s = list.toString();

                }
            }).start();
        }
    }

    /**
     * Fills a list with 100 strings, from "10" for i = 0 to "199" for i = 99, then removes them
     * all, leaving it empty.
     */
    public static void testSingle() {
        List<String> list = new ArrayList<>();

        for (int i = 0; i < 100; i ++) {
            list.add("1" + i);
        }


        // Iterating over a copy lets remove change the original list without the for-each iterator
        // throwing ConcurrentModificationException.
        for (String s : new ArrayList<>(list)) {
            list.remove(s);
        }
    }
}
