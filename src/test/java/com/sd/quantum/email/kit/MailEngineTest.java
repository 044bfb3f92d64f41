/*
 * Drives the mail engine end to end against a GreenMail server with SMTP and IMAP on dynamic
 * ports. setUp swaps in a Jakarta activation command map and registers two accounts. It also makes
 * the first account the app's config. Helpers turn the engine's callback APIs into blocking
 * results through await, except send, which reads a value its callback wrote during the call.
 * Encrypted-mail tests call startKeys for the sender before sending and again for each reader
 * before decoding, because startKeys reloads CipherCache under whichever config it sets last.
 * tearDown resets the engine account and the cipher cache before stopping the server.
 */
package com.sd.quantum.email.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quantumctek.qct_sdk.SDKFactory;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.decoder.TextDecoder;
import com.sd.quantum.email.table.LocalFile;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.utils.EmailConverter;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.apache.commons.lang3.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import unnamed.AttachmentLoadCallback;
import unnamed.LocalDataHelper;
import unnamed.MessageOperationCallback;

/**
 * The mail engine against GreenMail (IMAP and SMTP on this machine): sign-in, listing and syncing into LocalMsg,
 * sending plain, key-group and password mail that the recipient's reading side opens, message changes and drafts.
 * Chinese locale, so the key SDK runs on the SIM key as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MailEngineTest {

    private GreenMail server;
    /**
     * New configs are built each test, since each test starts a new server with new ports.
     */
    private EmailKit.Config alice;
    private EmailKit.Config bob;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // GreenMail reads mail with Jakarta Mail, whose type handlers must not be the app's JavaMail ones
        jakarta.activation.MailcapCommandMap types = new jakarta.activation.MailcapCommandMap();
        // Each entry is "mime-type handler-suffix", split on the space into a mailcap line such as
        // text/plain with handler org.eclipse.angus.mail.handlers.text_plain.
        for (String type : new String[]{"text/plain text_plain", "text/html text_html", "multipart/* multipart_mixed", "message/rfc822 message_rfc822"}) {
            String[] pair = type.split(" ");
            types.addMailcap(pair[0] + ";; x-java-content-handler=org.eclipse.angus.mail.handlers." + pair[1]);
        }
        // Sets the process-wide default command map, so it holds for everything later in the run
        // that uses Jakarta activation.
        jakarta.activation.CommandMap.setDefaultCommandMap(types);
        // Dynamic ports keep parallel or repeated runs from colliding on the fixed test ports.
        server = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        server.start();
        alice = account("alice@example.net");
        bob = account("bob@example.net");
        SharePreferenceUtil.setUserAccount(context, "13800000000");
        // The first account is the app's config unless a test switches it through startKeys.
        EmailApplication.setConfig(alice);
        // Sets UIDHandler's load count to 20, more than the few messages any test creates.
        UIDHandler.setLoadCount(20);
    }

    @After
    public void tearDown() {
        // EmailKit and CipherCache are used through static calls, so their state spans tests; both
        // are reset here before the server goes away.
        EmailKit.changeAccount();
        CipherCache.reload();
        server.stop();
    }

    private EmailKit.Config account(String address) {
        // The login name is the address itself and the password is "pw-" plus the address,
        // matching the config built on the next line.
        server.setUser(address, address, "pw-" + address);
        // The third argument is false for both servers, which ServerSetupTest.SMTP_IMAP starts as
        // plain SMTP and IMAP.
        return new EmailKit.Config().setAccount(address).setPassword("pw-" + address).setNickName(address)
                .setIMAP("127.0.0.1", server.getImap().getPort(), false)
                .setSMTP("127.0.0.1", server.getSmtp().getPort(), false);
    }

    private static <T> T await(Consumer<CompletableFuture<T>> start) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        start.accept(result);
        return result.get(30, TimeUnit.SECONDS);
    }

    private static Draft draft(String to, String subject, String text) {
        // A mutable, ordered set, so a test can still replace the recipients afterwards.
        Set<String> recipients = new LinkedHashSet<>(Collections.singleton(to));
        return new Draft().setTo(recipients).setSubject(subject).setText(text);
    }

    /** Sends as the config's account; "ok" or the failure text. */
    private static String send(EmailKit.Config from, Draft draft) {
        // The result is only there if the callback runs before send returns; if the callback had
        // not run yet, the method would return null.
        String[] out = new String[1];
        EmailKit.useSMTPService(from).send(draft, new EmailKit.GetSendCallback() {
            @Override
            public void onSuccess() {
                out[0] = "ok";
            }

            @Override
            public void onFailure(String errorMsg) {
                out[0] = errorMsg;
            }
        });
        return out[0];
    }

    private static List<Message> load(EmailKit.Config of, String folderName) throws Exception {
        // onWait is ignored; a failure completes the future exceptionally, so get throws and the
        // test fails with the engine's message.
        return await(f -> EmailKit.useIMAPService(of).getFolder(folderName).load(1, -1, new EmailKit.GetLoadCallback() {
            @Override
            public void onSuccess(int loadTaskId, List<Message> messages) {
                f.complete(messages);
            }

            @Override
            public void onFailure(String errorMsg) {
                f.completeExceptionally(new AssertionError(errorMsg));
            }

            @Override
            public void onWait(String errorMsg) {
            }
        }));
    }

    private static javax.mail.Message raw(EmailKit.Config of, String folderName, long uid) throws Exception {
        // Fetches the full javax.mail message by UID, so tests can inspect MIME parts and headers
        // the listed Message does not expose.
        return await(f -> EmailKit.useIMAPService(of).getFolder(folderName).getRawMsg(uid, new EmailKit.RawMsgCallback() {
            @Override
            public void onSuccess(javax.mail.Message message) {
                f.complete(message);
            }

            @Override
            public void onFailure(String errorMsg) {
                f.completeExceptionally(new AssertionError(errorMsg));
            }
        }));
    }

    private static String auth(EmailKit.Config config) throws Exception {
        return await(f -> EmailKit.auth(config, new EmailKit.GetAuthCallback() {
            @Override
            public void onSuccess() {
                f.complete("ok");
            }

            @Override
            public void onFailure(String errorMsg) {
                // String.valueOf turns a null error into "null", which still differs from "ok".
                f.complete(String.valueOf(errorMsg));
            }
        }));
    }

    /** Starts the key SDK for the mail account, as MainActivity does on its start. */
    private void startKeys(EmailKit.Config of) throws Exception {
        // The order matters: the cache is cleared, the app config switched, and only then does
        // init load keys for the new account.
        CipherCache.reload();
        EmailApplication.setConfig(of);
        assertEquals("ok", await(f -> CipherCache.init(context, new CipherCache.LoadCallBack() {
            @Override
            public void success() {
                f.complete("ok");
            }

            @Override
            public void failed(int code, String error) {
                // The failure text becomes the result, so the assertEquals above prints it.
                f.complete(error);
            }
        })));
    }

    private String decodeGroup(String text, String groupId) throws Exception {
        // Always decodes as the second account's INBOX, whatever keys startKeys last loaded; the
        // third account's refusal relies on this.
        return await(f -> TextDecoder.decodeGroupText(context, text, groupId, bob.getAccount(), "INBOX", new TextDecoder.Callback() {
            @Override
            public void onSuccess(String plain) {
                f.complete(plain);
            }

            @Override
            public void onFailed(String msg) {
                f.complete("failed: " + msg);
            }
        }));
    }

    private static String operate(Consumer<MessageOperationCallback> change) throws Exception {
        // Completes with "ok" or the engine's failure text, so each mail change reads as one
        // assertEquals.
        return await(f -> change.accept(new MessageOperationCallback() {
            @Override
            public void onSuccess() {
                f.complete("ok");
            }

            @Override
            public void onFailure(String err) {
                f.complete(err);
            }
        }));
    }

    @Test
    public void signInChecksThePasswordOnTheServers() throws Exception {
        assertEquals("ok", auth(alice));
        alice.setPassword("wrong");
        assertFalse("ok".equals(auth(alice)));
    }

    @Test
    public void plainMailArrivesWithItsAttachmentAndASentCopy() throws Exception {
        File report = File.createTempFile("report", ".txt");
        Files.write(report.toPath(), "figures".getBytes());
        // The body is HTML, and the report file goes along as its only attachment.
        assertEquals("ok", send(alice, draft(bob.getAccount(), "Plan", "<p>Meet at ten</p>")
                .setAttachmentList(Collections.singletonList(report))));

        List<Message> inbox = load(bob, "INBOX");
        assertEquals(1, inbox.size());
        assertEquals("Plan", inbox.get(0).getSubject());
        assertEquals(alice.getAccount(), inbox.get(0).getSender().getAddress());
        // The raw fetch is needed to read the text body and count attachments.
        javax.mail.Message message = raw(bob, "INBOX", inbox.get(0).getUID());
        assertTrue(MailUtils.getMailTextContent(message).text_content.contains("Meet at ten"));
        assertEquals(1, MailUtils.getAttachmentCount(message, ""));
        // The send also leaves a copy in the sender's Sent folder.
        assertEquals(1, load(alice, "Sent").size());

        // the SSL sender, to a server that speaks no SSL, reports the failure
        java.util.Vector<String> to = new java.util.Vector<>(Collections.singletonList(bob.getAccount()));
        // SendEmailService talks SSL, and GreenMail's plain SMTP port makes it throw
        // MessagingException.
        org.junit.Assert.assertThrows(javax.mail.MessagingException.class, () -> new com.sd.quantum.email.auth.SendEmailService().authSend(
                alice.getAccount(), alice.getPassword(), "127.0.0.1", String.valueOf(server.getSmtp().getPort()), alice.getAccount(), to, null, null, "Plan", "x", null));
    }

    @Test
    public void listedAndSyncedMailIsStoredLocally() throws Exception {
        send(bob, draft(alice.getAccount(), "First", "one"));
        for (Message msg : load(alice, "INBOX")) {
            // Each listed message is converted and saved as a LocalMsg in INBOX; new mail counts
            // as unread, hence the unread count of 1 below.
            EmailConverter.toLocalMsg("INBOX", msg, "", false).save();
        }
        assertEquals(1, LocalDataHelper.getAllMsgs("INBOX").size());
        assertEquals(1, LocalDataHelper.getUnreadCount("INBOX", ""));

        send(bob, draft(alice.getAccount(), "Second", "two"));
        // The stored UIDs tell sync what the device already has: it returns only the second
        // message, and no UIDs are reported invalid because none were removed.
        long[] stored = LocalDataHelper.getUids("INBOX");
        long[] invalid = new long[1];
        List<Message> fresh = await(f -> EmailKit.useIMAPService(alice).getFolder("INBOX").sync(stored, new EmailKit.GetSyncCallback() {
            @Override
            public void onSuccess(List<Message> messages, long[] invalidUids) {
                // The count goes into an array because a lambda cannot assign a local variable.
                invalid[0] = invalidUids.length;
                f.complete(messages);
            }

            @Override
            public void onFailure(String errorMsg) {
                f.completeExceptionally(new AssertionError(errorMsg));
            }
        }));
        assertEquals(1, fresh.size());
        assertEquals("Second", fresh.get(0).getSubject());
        assertEquals(0, invalid[0]);
        EmailConverter.toLocalMsg("INBOX", fresh.get(0), "", false).save();
        LocalMsg second = LocalDataHelper.findLocalMsg("INBOX", fresh.get(0).getUID());
        assertNotNull(second);
        // From Second, direction false gives First and direction true gives null, since no message
        // lies beyond Second that way.
        assertEquals("First", LocalDataHelper.findNeighbourMsg("INBOX", second.getUID(), false).getSubject());
        assertNull(LocalDataHelper.findNeighbourMsg("INBOX", second.getUID(), true));
    }

    @Test
    public void keyGroupMailOpensForItsRecipientOnly() throws Exception {
        EmailKit.Config carol = account("carol@example.net");
        File plan = File.createTempFile("plan", ".txt");
        Files.write(plan.toPath(), "stage two".getBytes());
        // The sender's keys must be loaded before an encrypted send.
        startKeys(alice);
        assertEquals("ok", send(alice, draft(bob.getAccount(), "Secret", "<p>launch code</p>").setEncrypt(true)
                .setAttachmentList(Collections.singletonList(plan))));

        Message received = load(bob, "INBOX").get(0);
        // The listed body must not hold the plain text, only the sealed form.
        assertFalse(received.getText_content().contains("launch code"));
        MessageHeaderResult headers = MailUtils.getMessageHeaders(raw(bob, "INBOX", received.getUID()));
        // Key-group mail carries emailType 1 in its headers, and its xForward header is "false".
        assertEquals(1, headers.emailType);
        assertEquals("false", headers.xForward);
        // Trimmed, so surrounding whitespace does not reach the decoder.
        String sealed = received.getText_content().trim();

        // Switches the key SDK to the recipient's account before decoding.
        startKeys(bob);
        assertEquals("<p>launch code</p>", decodeGroup(sealed, headers.groupKeyId));
        javax.mail.BodyPart part = PartUtil.getAttachmentPart(raw(bob, "INBOX", received.getUID()), new ArrayList<>()).get(0);
        File opened = new File(context.getCacheDir(), "plan.txt");
        // The first attachment part's stream goes into a LocalFile whose path is where
        // handleAttachment writes the opened content, read back below.
        LocalFile file = new LocalFile().setName("plan.txt").setPath(opened.getPath()).setFileStream(part.getInputStream());
        assertEquals("ok", await(f -> AttachmentDecryptLoader.handleAttachment(new ArrayList<>(), headers.groupKeyId, "", file, new AttachmentLoadCallback() {
            @Override
            public void onSuccess(LocalFile loaded) {
                f.complete("ok");
            }

            @Override
            public void onError(String errorMsg) {
                f.complete(errorMsg);
            }
        })));
        assertEquals("stage two", new String(Files.readAllBytes(opened.toPath())));

        // The third account never received the mail, and decoding with its keys must fail.
        startKeys(carol);
        assertTrue(decodeGroup(sealed, headers.groupKeyId).startsWith("failed"));
    }

    @Test
    public void passwordMailOpensWithItsPassword() throws Exception {
        startKeys(alice);
        // A password mail carries the text sealed under "s3cret" instead of a group key.
        assertEquals("ok", send(alice, draft(bob.getAccount(), "Note", "<p>the vault</p>").setCommandMail(true).setCommandText("s3cret")));

        Message received = load(bob, "INBOX").get(0);
        String text = received.getText_content();
        // Password mail carries emailType 2 in its headers.
        assertEquals(2, MailUtils.getMessageHeaders(raw(bob, "INBOX", received.getUID())).emailType);
        // The sealed text sits inside the element with id "QPasswordMail", and the salt between
        // the "salt:" and ":end" markers in the same body.
        String sealed = StringUtils.substringBetween(text, "id=\"QPasswordMail\">", "</div>");
        String salt = StringUtils.substringBetween(text, "salt:", ":end");
        startKeys(bob);
        assertEquals("<p>the vault</p>", openWithPassword(sealed, "s3cret", salt));
        // A wrong password gives a different session key; the decode then fails and
        // openWithPassword maps that to "failed".
        assertEquals("failed", openWithPassword(sealed, "guess", salt));
    }

    /** The reading side of a password mail: a key from the password and the mail's salt, then the text. */
    private static String openWithPassword(String sealed, String password, String salt) throws Exception {
        // A failure to derive the key fails the test outright instead of returning a string.
        String session = await(f -> CipherCache.getPassword2Key(password, salt, new CipherCache.Password2KeyCallBack() {
            @Override
            public void success(String sessionHandler) {
                f.complete(sessionHandler);
            }

            @Override
            public void failed(Double mapResult, String msg) {
                f.completeExceptionally(new AssertionError(msg));
            }
        }));
        return await(f -> TextDecoder.decodeCommandText(SDKFactory.getSdk(), sealed, session, new TextDecoder.DecodeCallback() {
            @Override
            public void onSuccess(String text) {
                f.complete(text);
            }

            @Override
            public void onFailed(String msg) {
                f.complete("failed");
            }
        }));
    }

    @Test
    public void keyServiceRefusalsReachTheSender() throws Exception {
        startKeys(alice);
        Set<String> crowd = new LinkedHashSet<>();
        // 101 distinct addresses, user0 to user100, are sent with one encrypted send.
        for (int i = 0; i < 101; i++) {
            crowd.add("user" + i + "@example.net");
        }
        Draft many = draft(bob.getAccount(), "All", "hi").setEncrypt(true);
        // Replaces the single recipient, so this send goes only to the 101 generated addresses.
        many.setTo(crowd);
        // The send's failure text is parsed into a map, and its "result" entry must be -69.0.
        assertEquals(-69.0, unnamed.ResponseParser.parse(send(alice, many)).get("result"));

        HashMap<String, String> quota = new HashMap<>();
        quota.put("groupSessionQuota", "1");
        // Sets the SDK's groupSessionQuota parameter to "1" before the next encrypted send.
        SDKFactory.getSdk().QCT_SetParameter(quota);
        // The next encrypted send to the second account is refused with result -8196.0.
        assertEquals(-8196.0, unnamed.ResponseParser.parse(send(alice, draft(bob.getAccount(), "Again", "hi").setEncrypt(true))).get("result"));
        // The refused send delivered nothing to the second account's inbox.
        assertEquals(0, load(bob, "INBOX").size());
    }

    @Test
    public void readStarMoveAndDeleteChangeTheServerCopy() throws Exception {
        send(bob, draft(alice.getAccount(), "Item", "x"));
        long uid = load(alice, "INBOX").get(0).getUID();

        assertEquals("ok", operate(cb -> MessageOperator.readMessage("INBOX", uid, true, cb)));
        assertEquals("ok", operate(cb -> MessageOperator.starMessage("INBOX", uid, true, cb)));
        // Loads the message again, so the flags come from the server, not a local copy.
        Message flagged = load(alice, "INBOX").get(0);
        assertTrue(flagged.getFlags().isRead());
        assertTrue(flagged.getFlags().isStar());

        // The create callback reports the new folder's name, and the test expects it as given.
        assertEquals("Archive", await(f -> EmailKit.useIMAPService(alice).createFolder(alice, "Archive", new EmailKit.CreateFolderCallBack() {
            @Override
            public void onSuccess(String folderName) {
                f.complete(folderName);
            }

            @Override
            public void onFailure(String errorMsg) {
                f.complete(errorMsg);
            }
        })));
        assertEquals("ok", operate(cb -> MessageOperator.moveMsg("INBOX", "Archive", uid, cb)));
        assertEquals(0, load(alice, "INBOX").size());
        // IMAP UIDs belong to each folder, so the moved message's UID is read again from Archive.
        long archived = load(alice, "Archive").get(0).getUID();

        // With false, the message leaves Archive and arrives in Trash.
        assertEquals("ok", operate(cb -> MessageOperator.deleteMsg("Archive", false, archived, cb)));
        assertEquals(0, load(alice, "Archive").size());
        assertEquals(1, load(alice, "Trash").size());
    }

    @Test
    public void savedDraftReplacesItsEarlierCopy() throws Exception {
        DraftBox box = EmailKit.useIMAPService(alice).getDraftBox();
        Draft draft = draft(bob.getAccount(), "Unfinished", "<p>first words</p>");
        assertEquals("ok", save(box, draft));
        Message first = load(alice, "Drafts").get(0);

        // The UID and folder of the stored draft tell the second save which copy to replace,
        // leaving one draft.
        draft.setUid(first.getUID());
        draft.setFolderName("Drafts");
        draft.setText("<p>first words, more</p>");
        assertEquals("ok", save(box, draft));
        List<Message> drafts = load(alice, "Drafts");
        assertEquals(1, drafts.size());
        // The one remaining draft must have the updated text.
        assertTrue(MailUtils.getMailTextContent(raw(alice, "Drafts", drafts.get(0).getUID())).text_content.contains("more"));
    }

    private static String save(DraftBox box, Draft draft) throws Exception {
        return await(f -> box.saveMsg(draft, new EmailKit.GetOperateCallback() {
            @Override
            public void onSuccess() {
                f.complete("ok");
            }

            @Override
            public void onFailure(String errorMsg) {
                f.complete(errorMsg);
            }
        }));
    }
}
