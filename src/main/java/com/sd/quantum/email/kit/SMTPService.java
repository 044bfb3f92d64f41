/*
 * Turns a draft into a MIME message, sends it over the account's SMTP transport and then appends a
 * read copy to the Sent folder over IMAP. send picks passwordMail, groupMail or a plain HTML body,
 * and all three end in build. build sets the headers and assembles the text, inline images and
 * attachments, and it encrypts the parts whenever it gets a session handler. Key SDK calls answer
 * asynchronously, so await and addMembers block on a latch for at most WAIT_SECONDS each. Key
 * failures surface as KeyException and leave the cached transport in place; any other failure
 * drops it.
 */
package com.sd.quantum.email.kit;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.quantumctek.qct_sdk.ISDK;
import com.sd.quantum.email.bean.CloudFileHeadBean;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.decoder.TextDecoder;
import com.sd.quantum.email.event.EventDispatcher;
import com.sd.quantum.email.event.MsgSentEvent;
import com.sd.quantum.email.event.UpdateGroupMembersEvent;
import com.sd.quantum.email.filepicker.model.FileEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import unnamed.AppConfig;
import unnamed.ErrorTexts;
import unnamed.FolderUtils;
import unnamed.ResponseParser;

/**
 * Sends a draft over SMTP and keeps a copy in the Sent folder. An encrypted draft gets a new key group of the sender
 * and all recipients: its text and attachments are encrypted with the group's session and the headers name the
 * group. A password draft is encrypted with a key made from the password and a random salt the mail carries. The
 * cloud files' key is encrypted the same way. Runs on the calling thread.
 */
public class SMTPService {

    /**
     * Upper bound in seconds on each wait for a key SDK callback or event; a timeout becomes the
     * default error text.
     */
    private static final long WAIT_SECONDS = 30;

    private final EmailKit.Config config;

    /**
     * config supplies the account used as the From address and as the key for the cached session,
     * transport and store.
     */
    SMTPService(EmailKit.Config config) {
        this.config = config;
    }

    /**
     * Failures carry the SMTP error text, or the key SDK's JSON result (-8196 used up, -69 too many recipients,
     * -20 no key).
     */
    public void send(Draft draft, EmailKit.GetSendCallback callback) {
        try {
            Session session = EmailUtils.getSession(config);
            MimeMessage message;
            List<MimeBodyPart> images = new ArrayList<>();
            // The password check comes first, so a draft flagged both as password and encrypted is
            // sent as a password mail.
            if (draft.isCommandMail()) {
                message = passwordMail(session, draft, images);
            } else if (draft.isEncrypt()) {
                message = groupMail(session, draft, images);
            } else {
                // A plain mail carries the cloud file JSON twice: here in a tag appended to the
                // HTML, and in build's Base64 header; with no session the file key in it is only
                // Base64.
                message = build(session, draft, embedImages(draft.getText() == null ? "" : draft.getText(), null, images) + cloudTag(draft, null), null, images);
            }
            // saveChanges fills in the Message-ID and MIME headers before sending, so the Sent
            // copy carries the same ones.
            message.saveChanges();
            javax.mail.Transport transport = EmailUtils.getTransport(config);
            transport.sendMessage(message, message.getAllRecipients());
            // The copy is made only after a successful send, and its own errors are swallowed, so
            // a delivered mail is never reported as failed.
            keepSentCopy(message);
            EventDispatcher.post(new MsgSentEvent());
            callback.onSuccess();
        } catch (KeyException e) {
            callback.onFailure(e.getMessage());
        } catch (Exception e) {
            // Any other failure, SMTP errors included, removes and closes the cached transport, so
            // this connection is not handed out again.
            ObjectManager.setTransport(config.getAccount(), null);
            callback.onFailure(e.getMessage());
        }
    }

    /** The draft as a plain message with its images, its cloud files' key in Base64. */
    MimeMessage plainMessage(Draft draft) throws Exception {
        List<MimeBodyPart> images = new ArrayList<>();
        // Unlike send's plain path, no cloud tag is appended to the text; the cloud JSON reaches
        // this message only through build's header.
        return build(EmailUtils.getSession(config), draft, embedImages(draft.getText() == null ? "" : draft.getText(), null, images), null, images);
    }

    private MimeMessage groupMail(Session session, Draft draft, List<MimeBodyPart> images) throws Exception {
        ISDK sdk = sdk();
        String[] group = new String[2];
        // The SDK callback fills group from its own thread; counting down the latch makes those
        // writes visible here once await returns. On failure, group[1] holds the SDK's result
        // text.
        String failure = await(latch -> CipherCache.initGroupSessionId(1, 0, "", new CipherCache.SessionCallBack() {
            @Override
            public void success(String groupId, String sessionHandler) {
                group[0] = groupId;
                group[1] = sessionHandler;
                latch.countDown();
            }

            @Override
            public void failed(int code, String result) {
                group[0] = null;
                group[1] = result;
                latch.countDown();
            }
        }));
        // A timeout (failure set) or a failed callback (group[0] null) ends the send, in the
        // second case with the SDK's result string as the message.
        if (failure != null || group[0] == null) {
            throw new KeyException(failure != null ? failure : group[1]);
        }
        // Members are added before anything is encrypted, so a refused recipient list fails the
        // send early.
        addMembers(sdk, group[0], draft);
        // Images are embedded with the group session, so their parts are encrypted too; the HTML
        // returned with cid references is what gets sealed.
        String sealed = TextDecoder.encodeText(group[1], embedImages(draft.getText(), group[1], images));
        if (sealed == null) {
            throw new KeyException(ErrorTexts.defaultError);
        }
        MimeMessage message = build(session, draft, sealed, group[1], images);
        // These headers come after build's own; the email type is "1" here and "2" in
        // passwordMail.
        message.setHeader(MailUtils.HEADER_GROUP_KEY_ID, group[0]);
        message.setHeader(MailUtils.HEADER_EMAIL_TYPE, "1");
        return message;
    }

    private MimeMessage passwordMail(Session session, Draft draft, List<MimeBodyPart> images) throws Exception {
        ISDK sdk = sdk();
        // Eight random bytes from the SDK, turned into text, salt the password's key, and the same
        // salt is written into the body below.
        String salt = unnamed.ByteUtil.bytesToString(sdk.QCT_GenRandom(8, false));
        String[] handler = new String[1];
        String failure = await(latch -> CipherCache.getPassword2Key(draft.getCommandText(), salt, new CipherCache.Password2KeyCallBack() {
            @Override
            public void success(String sessionHandler) {
                handler[0] = sessionHandler;
                latch.countDown();
            }

            @Override
            public void failed(Double mapResult, String msg) {
                // A failure leaves handler[0] null, which the next lines turn into the default
                // error.
                latch.countDown();
            }
        }));
        String sealed = handler[0] == null ? null : TextDecoder.encodeText(handler[0], embedImages(draft.getText(), handler[0], images));
        if (failure != null || sealed == null) {
            throw new KeyException(ErrorTexts.defaultError);
        }
        // HTML made of fixed AppConfig pieces around two values: the sealed text inside the div
        // with id QPasswordMail, and the salt between "salt:" and ":end" in the hidden QSalt
        // input.
        String body = AppConfig.COMMAND_MAIL_MARKUP_1 + AppConfig.COMMAND_MAIL_MARKUP_2
                + AppConfig.COMMAND_MAIL_NOTICE_1 + AppConfig.COMMAND_MAIL_NOTICE_2
                + AppConfig.COMMAND_MAIL_NOTICE_3 + AppConfig.COMMAND_MAIL_NOTICE_4
                + AppConfig.COMMAND_MAIL_MARKUP_3 + AppConfig.COMMAND_MAIL_MARKUP_4
                + "<div id=\"QPasswordMail\">" + sealed + "</div>"
                + AppConfig.COMMAND_MAIL_MARKUP_7 + "<input type=\"hidden\" name=\"QSalt\" value=\"salt:" + salt + ":end\">"
                + AppConfig.COMMAND_MAIL_MARKUP_8 + AppConfig.COMMAND_MAIL_MARKUP_11;
        // handler[0] also encrypts the attachments and the cloud file key in build; this body
        // still goes out as HTML, because build uses plain text only for encrypted non-password
        // drafts.
        MimeMessage message = build(session, draft, body, handler[0], images);
        message.setHeader(MailUtils.HEADER_EMAIL_TYPE, "2");
        return message;
    }

    /**
     * Adds the recipients to the key group and waits for the SDK's answer; a refusal fails the send with it.
     */
    private void addMembers(ISDK sdk, String groupId, Draft draft) throws Exception {
        // Each distinct To, Cc or Bcc address becomes {"app_account": address}.
        JSONArray members = new JSONArray();
        for (String address : recipients(draft)) {
            members.put(new JSONObject().put("app_account", address));
        }
        MemberResult result = new MemberResult();
        // Registering before the SDK call means an event posted at once, even on this thread,
        // still reaches the latch.
        EventBus.getDefault().register(result);
        try {
            sdk.QCT_UpdateGroupMembers(CipherCache.getToken(), groupId, 1, members.toString());
            if (!result.latch.await(WAIT_SECONDS, TimeUnit.SECONDS)) {
                throw new KeyException(ErrorTexts.defaultError);
            }
        } finally {
            // The finally block also runs on a timeout or an error; removing the sticky event
            // keeps an old answer from lingering for a later subscriber.
            EventBus.getDefault().unregister(result);
            EventBus.getDefault().removeStickyEvent(UpdateGroupMembersEvent.class);
        }
        Map<String, Object> map = ResponseParser.parse(result.response);
        Object code = map.get("result");
        // The result must be a Double equal to 0. A missing, non-numeric or non-zero result fails
        // with the raw response, so a result of -69 makes the whole JSON text the failure message.
        if (!(code instanceof Double) || (Double) code != 0) {
            throw new KeyException(result.response);
        }
    }

    /** Receives the SDK's answer to a member change (the key SDK reports it as an event). */
    public static class MemberResult {
        /**
         * A one-shot latch, so each instance serves a single member change.
         */
        final CountDownLatch latch = new CountDownLatch(1);
        /**
         * volatile so the value written on the event's thread is seen after the latch is released.
         */
        volatile String response;

        @Subscribe
        public void onEvent(UpdateGroupMembersEvent event) {
            response = event.response;
            latch.countDown();
        }
    }

    /**
     * The message: sender, recipients, subject, the app's headers, the (maybe encrypted) text, its inline images and
     * the attachments, encrypted with the session's key when there is one.
     */
    private MimeMessage build(Session session, Draft draft, String text, String sessionHandler, List<MimeBodyPart> images) throws Exception {
        MimeMessage message = new MimeMessage(session);
        // The sender is the account address; an empty nickname is left out, and a non-empty one is
        // encoded in UTF-8.
        message.setFrom(new InternetAddress(config.getAccount(), TextUtils.isEmpty(draft.getNickname()) ? null : draft.getNickname(), "UTF-8"));
        add(message, Message.RecipientType.TO, draft.getTo());
        add(message, Message.RecipientType.CC, draft.getCc());
        add(message, Message.RecipientType.BCC, draft.getBcc());
        message.setSubject(draft.getSubject() == null ? "" : draft.getSubject(), "UTF-8");
        message.setSentDate(new Date());
        if (!TextUtils.isEmpty(draft.getxQuantumUUID())) {
            message.setHeader(MailUtils.HEADER_UUID, draft.getxQuantumUUID());
        }
        // The forward header is "true" when the draft allows forwarding or the mail is plain; an
        // encrypted or password draft without isXForward gets "false".
        message.setHeader(MailUtils.HEADER_FORWARD, draft.isXForward() || !(draft.isEncrypt() || draft.isCommandMail()) ? "true" : "false");
        if (draft.isFired()) {
            message.setHeader(MailUtils.HEADER_READ_FIRED, "read_fired");
        }
        String cloud = cloudJson(draft, sessionHandler);
        if (cloud != null) {
            // The JSON is Base64-encoded without line breaks, so it fits in a single header value.
            message.setHeader(MailUtils.HEADER_FID, Base64.encodeToString(cloud.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        // Only a group-encrypted draft puts its sealed text in a text/plain part; password and
        // plain mails use HTML.
        if (sessionHandler != null && draft.isEncrypt() && !draft.isCommandMail()) {
            body.setText(text, "UTF-8");
        } else {
            body.setContent(text, "text/html;charset=UTF-8");
        }
        multipart.addBodyPart(body);
        // The body comes first, then the inline images, then the attachments.
        for (MimeBodyPart image : images) {
            multipart.addBodyPart(image);
        }
        if (draft.getAttachmentList() != null) {
            for (File file : draft.getAttachmentList()) {
                MimeBodyPart part = filePart(file, sessionHandler);
                // The name is encoded as an RFC 2047 UTF-8 word only when needed; an all-ASCII
                // name such as report.pdf stays as it is.
                part.setFileName(MimeUtility.encodeText(file.getName(), "UTF-8", null));
                part.setDisposition(MimeBodyPart.ATTACHMENT);
                multipart.addBodyPart(part);
            }
        }
        message.setContent(multipart);
        return message;
    }

    /** A file as a part, encrypted with the session's key when there is one. */
    private static MimeBodyPart filePart(File file, String sessionHandler) throws Exception {
        MimeBodyPart part = new MimeBodyPart();
        // Without a key, FileDataSource streams the file and takes its type from the name.
        if (sessionHandler == null) {
            part.setDataHandler(new DataHandler(new FileDataSource(file)));
        } else {
            // Encrypting reads the whole file into memory; the ciphertext is typed as an octet
            // stream.
            byte[] sealed = sdk().QCT_Encrypt(sessionHandler, Files.readAllBytes(file.toPath()));
            part.setDataHandler(new DataHandler(new ByteArrayDataSource(sealed, "application/octet-stream")));
        }
        return part;
    }

    /**
     * The editor's local images become inline parts named by a cid, which the text then points at; other images
     * stay as they are.
     */
    private static String embedImages(String text, String sessionHandler, List<MimeBodyPart> images) throws Exception {
        for (String src : unnamed.HtmlTextHelper.extractImageSrc(text)) {
            File file = new File(src.replaceFirst("^file://", ""));
            if (!src.startsWith("cid:") && file.isFile()) {
                String cid = java.util.UUID.randomUUID().toString();
                MimeBodyPart part = filePart(file, sessionHandler);
                // The header wraps the id in angle brackets, while the HTML refers to it as cid:id
                // without them.
                part.setContentID("<" + cid + ">");
                part.setDisposition(MimeBodyPart.INLINE);
                images.add(part);
                // Only the exact double-quoted form src="..." is rewritten; any other spelling
                // keeps its local path while the part is still added.
                text = text.replace("src=\"" + src + "\"", "src=\"cid:" + cid + "\"");
            }
        }
        return text;
    }

    /**
     * The cloud file JSON: the files' fids, names, sizes and expiry, and their key, encrypted with the session or
     * else in Base64. Null without cloud files.
     */
    static String cloudJson(Draft draft, String sessionHandler) throws Exception {
        List<FileEntity> files = draft.getCloudList();
        // A null or empty list yields null, so build sets no header and cloudTag returns "".
        if (files == null || files.isEmpty()) {
            return null;
        }
        CloudFileHeadBean head = new CloudFileHeadBean();
        byte[] key = draft.getFileKey();
        if (key != null) {
            // Without a session the key is plain Base64, e.g. the bytes {1,2,3} become "AQID".
            head.setFileKey(sessionHandler == null ? Base64.encodeToString(key, Base64.NO_WRAP) : TextDecoder.encodeFileKey(sessionHandler, key));
        }
        List<CloudFileHeadBean.FidArrBean> list = new ArrayList<>();
        for (FileEntity file : files) {
            CloudFileHeadBean.FidArrBean item = new CloudFileHeadBean.FidArrBean();
            item.setFid(file.getFid());
            // Names and times are URL-encoded, e.g. "a b.txt" becomes "a+b.txt", and a null
            // becomes ""; fid and size are copied as given.
            item.setFilename(URLEncoder.encode(file.getFileName() == null ? "" : file.getFileName(), "UTF-8"));
            item.setSize(file.getFileSize());
            item.setTime(URLEncoder.encode(file.getTime() == null ? "" : file.getTime(), "UTF-8"));
            list.add(item);
        }
        head.setFidArr(list);
        return new Gson().toJson(head);
    }

    /** The cloud file JSON in the tag a plain mail's text carries; "" without cloud files. */
    static String cloudTag(Draft draft, String sessionHandler) throws Exception {
        String json = cloudJson(draft, sessionHandler);
        return json == null ? "" : "<quantumcloudfile>" + json + "</quantumcloudfile>";
    }

    private void keepSentCopy(MimeMessage message) {
        try {
            javax.mail.Folder sent = EmailUtils.getStore(config).getFolder(FolderUtils.getSentFolderName());
            // The Sent folder is created if the server does not have it yet.
            if (!sent.exists()) {
                sent.create(javax.mail.Folder.HOLDS_MESSAGES);
            }
            // SEEN is set before appending, so the stored copy shows as read.
            message.setFlag(Flags.Flag.SEEN, true);
            sent.appendMessages(new Message[]{message});
        } catch (Exception ignored) {
            // the mail is sent; only the copy is missing
        }
    }

    private static Set<String> recipients(Draft draft) {
        // The LinkedHashSet lists an address found in several fields only once, at its first
        // position; each address is expected to be an InternetAddress.
        Set<String> all = new LinkedHashSet<>();
        for (Address[] addresses : new Address[][]{draft.getTo(), draft.getCc(), draft.getBcc()}) {
            if (addresses != null) {
                for (Address address : addresses) {
                    all.add(((InternetAddress) address).getAddress());
                }
            }
        }
        return all;
    }

    private static void add(MimeMessage message, Message.RecipientType type, Address[] addresses) throws MessagingException {
        // Null fields are skipped, so a draft without Cc or Bcc still builds.
        if (addresses != null) {
            message.addRecipients(type, addresses);
        }
    }

    private static ISDK sdk() throws KeyException {
        ISDK sdk = CipherCache.getIsdk();
        // The SDK must exist and CipherCache must report success; otherwise the default error is
        // raised before any request starts.
        if (sdk == null || !CipherCache.isSucceed()) {
            throw new KeyException(ErrorTexts.defaultError);
        }
        return sdk;
    }

    private interface Request {
        /**
         * Receives the latch to count down from the SDK's callback.
         */
        void start(CountDownLatch latch);
    }

    /** Starts a key SDK request and waits for its callback; a message when it timed out, else null. */
    private static String await(Request request) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // start may count down at once; await then returns null straight away.
        request.start(latch);
        return latch.await(WAIT_SECONDS, TimeUnit.SECONDS) ? null : ErrorTexts.defaultError;
    }

    /** A key SDK failure, with the text SendActivity shows. */
    private static class KeyException extends Exception {
        KeyException(String message) {
            super(message);
        }
    }
}
