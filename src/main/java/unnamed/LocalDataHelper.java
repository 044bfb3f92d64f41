package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.UIDHandler;
import com.sd.quantum.email.table.LocalBc;
import com.sd.quantum.email.table.LocalCc;
import com.sd.quantum.email.table.LocalCloudFile;
import com.sd.quantum.email.table.LocalDraft;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalTo;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * 本地邮件的查询，以及回复、转发、签名的正文
 */
public class LocalDataHelper {

    private static final String ENCRYPTED = "((groupKeyId is not null and groupKeyId != '') or emailType = 2)";

    /**
     * The account whose mail is stored under its name.
     */
    private static String account() {
        EmailKit.Config config = EmailApplication.getConfig();
        return config == null ? "" : String.valueOf(config.getAccount());
    }

    /**
     * The condition of a list filter: "unread", "star", "annex", "encrypt", or "" for all.
     */
    private static String typeCondition(String type) {
        if ("unread".equals(type)) return " and read = 0";
        if ("star".equals(type)) return " and stared = 1";
        if ("annex".equals(type)) return " and attachmentCount is not null and attachmentCount != '0'";
        if ("encrypt".equals(type)) return " and " + ENCRYPTED;
        return "";
    }

    private static LitePal.FluentQuery inFolder(String folderName, String condition) {
        return LitePal.where("account = ? and folderName = ?" + condition, account(), String.valueOf(folderName))
                .order("UID desc");
    }

    /**
     * The stored message of a folder and UID, with its recipients and files, or null.
     */
    public static LocalMsg findLocalMsg(String folderName, long uid) {
        return LitePal.where("account = ? and folderName = ? and UID = ?", account(), String.valueOf(folderName),
                String.valueOf(uid)).findFirst(LocalMsg.class, true);
    }

    /**
     * Same as findLocalMsg.
     */
    public static LocalMsg getLocalMsg(String folderName, long uid) {
        return findLocalMsg(folderName, uid);
    }

    /**
     * The next newer stored message of the folder when newer is set, else the next older one; null at either end.
     */
    public static LocalMsg findNeighbourMsg(String folderName, long uid, boolean newer) {
        return LitePal.where("account = ? and folderName = ? and UID " + (newer ? ">" : "<") + " ?", account(),
                String.valueOf(folderName), String.valueOf(uid)).order(newer ? "UID asc" : "UID desc")
                .findFirst(LocalMsg.class, true);
    }

    /**
     * Every stored message of a folder, newest first.
     */
    public static List<LocalMsg> getAllMsgs(String folderName) {
        return inFolder(folderName, "").find(LocalMsg.class, true);
    }

    /**
     * Same as getAllMsgs.
     */
    public static List<LocalMsg> queryByFolder(String folderName) {
        return getAllMsgs(folderName);
    }

    /**
     * The newest page of a folder, as many as UIDHandler loads at once.
     */
    public static List<LocalMsg> getFirstPageMsgs(String folderName) {
        return inFolder(folderName, "").limit(UIDHandler.getLoadCount()).find(LocalMsg.class, true);
    }

    /**
     * The stored messages of a folder that pass a list filter.
     */
    public static List<LocalMsg> getMsgsByType(String folderName, String type) {
        return inFolder(folderName, typeCondition(type)).find(LocalMsg.class, true);
    }

    /**
     * The unread stored messages of a folder that pass a list filter.
     */
    public static List<LocalMsg> getUnreadMsgs(String folderName, String type) {
        return inFolder(folderName, " and read = 0" + typeCondition(type)).find(LocalMsg.class);
    }

    /**
     * The number of unread stored messages of a folder that pass a list filter.
     */
    public static int getUnreadCount(String folderName, String type) {
        return inFolder(folderName, " and read = 0" + typeCondition(type)).count(LocalMsg.class);
    }

    /**
     * The UIDs of the stored messages of a folder.
     */
    public static long[] getUids(String folderName) {
        List<LocalMsg> list = inFolder(folderName, "").find(LocalMsg.class);
        long[] uids = new long[list.size()];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = list.get(i).getUID();
        }
        return uids;
    }

    /**
     * Every stored message of the account, with its recipients and files.
     */
    public static List<LocalMsg> loadAllMessages() {
        return LitePal.where("account = ?", account()).order("UID desc").find(LocalMsg.class, true);
    }

    /**
     * Marks a stored message read or unread.
     */
    public static void updateReadState(String folderName, long uid, boolean read) {
        ContentValues values = new ContentValues();
        values.put("read", read);
        LitePal.updateAll(LocalMsg.class, values, "account = ? and folderName = ? and UID = ?", account(),
                String.valueOf(folderName), String.valueOf(uid));
    }

    /**
     * Same as updateReadState.
     */
    public static void setReadState(String folderName, long uid, boolean read) {
        updateReadState(folderName, uid, read);
    }

    private static boolean has(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private static List<LocalMsg> search(Predicate<LocalMsg> test) {
        List<LocalMsg> found = new ArrayList<>();
        for (LocalMsg msg : loadAllMessages()) {
            if (test.test(msg)) {
                found.add(msg);
            }
        }
        return found;
    }

    private static boolean sender(LocalMsg msg, String keyword) {
        return has(msg.getSenderAddress(), keyword) || has(msg.getSenderNickname(), keyword);
    }

    private static boolean recipient(LocalMsg msg, String keyword) {
        if (msg.getToList() != null) for (LocalTo to : msg.getToList()) {
            if (has(to.getAddress(), keyword) || has(to.getNickname(), keyword)) return true;
        }
        if (msg.getCcList() != null) for (LocalCc cc : msg.getCcList()) {
            if (has(cc.getAddress(), keyword) || has(cc.getNickname(), keyword)) return true;
        }
        if (msg.getBcList() != null) for (LocalBc bc : msg.getBcList()) {
            if (has(bc.getAddress(), keyword) || has(bc.getNickname(), keyword)) return true;
        }
        return false;
    }

    private static boolean content(LocalMsg msg, String keyword) {
        return has(msg.getSummary(), keyword) || msg.isText_decoded() && has(msg.getText(), keyword);
    }

    /**
     * The stored messages whose sender, recipients, subject or text hold the keyword.
     */
    public static List<LocalMsg> searchAll(String keyword) {
        return search(m -> sender(m, keyword) || recipient(m, keyword) || has(m.getSubject(), keyword) || content(m, keyword));
    }

    /**
     * The stored messages whose sender holds the keyword.
     */
    public static List<LocalMsg> searchBySender(String keyword) {
        return search(m -> sender(m, keyword));
    }

    /**
     * The stored messages whose recipients hold the keyword.
     */
    public static List<LocalMsg> searchByRecipient(String keyword) {
        return search(m -> recipient(m, keyword));
    }

    /**
     * The stored messages whose subject holds the keyword.
     */
    public static List<LocalMsg> searchBySubject(String keyword) {
        return search(m -> has(m.getSubject(), keyword));
    }

    /**
     * The stored messages whose summary or decoded text holds the keyword.
     */
    public static List<LocalMsg> searchByContent(String keyword) {
        return search(m -> content(m, keyword));
    }

    /**
     * The local draft that answers a message of a folder, of a draft type (1 reply, 2 forward), or null.
     */
    public static LocalDraft getLocalDraft(String folderName, long uid, int draftType) {
        return LitePal.where("account = ? and folderName = ? and replyUid = ? and draftType = ?", account(),
                String.valueOf(folderName), String.valueOf(uid), String.valueOf(draftType)).findFirst(LocalDraft.class);
    }

    /**
     * The signature block of a new mail: the user's text, or the app's line with the nickname and the account.
     */
    public static String buildSignature(String signText) {
        if (TextUtils.isEmpty(signText)) {
            EmailKit.Config config = EmailApplication.getConfig();
            signText = "发自示例邮箱APP" + (config == null ? "" : config.getNickName() + config.getAccount());
        }
        return "<div class=\"qm-sign\">" + signText.replace("\n", "<br>") + "</div>";
    }

    /**
     * Same as buildSignature.
     */
    public static String formatSignature(String signText) {
        return buildSignature(signText);
    }

    /**
     * Same as buildSignature.
     */
    public static String buildSignatureHtml(String signText) {
        return buildSignature(signText);
    }

    /**
     * Same as buildSignature.
     */
    public static String getSignature(String signText) {
        return buildSignature(signText);
    }

    /**
     * Same as buildSignature.
     */
    public static String getSignText(String signText) {
        return buildSignature(signText);
    }

    /**
     * Same as buildSignature.
     */
    public static String buildMailBody(String signText) {
        return buildSignature(signText);
    }

    /**
     * The body of a reply: the lead text (a prefix or a quick answer), the AI text, the signature, and, when
     * appendSrc is set, the original mail quoted under its header.
     */
    public static String buildReplyText(LocalMsg msg, boolean appendSrc, String lead, String signText, String aiText) {
        return quote(msg, appendSrc, lead, signText, aiText, "Original message");
    }

    /**
     * Same as buildReplyText.
     */
    public static String buildReplyHtml(LocalMsg msg, boolean appendSrc, String lead, String signText, String aiText) {
        return buildReplyText(msg, appendSrc, lead, signText, aiText);
    }

    /**
     * The body of a forward, built as buildReplyText.
     */
    public static String buildForwardText(LocalMsg msg, boolean appendSrc, String lead, String signText, String aiText) {
        return quote(msg, appendSrc, lead, signText, aiText, "Forwarded message");
    }

    private static String quote(LocalMsg msg, boolean appendSrc, String lead, String signText, String aiText, String title) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(lead)) sb.append("<div>").append(lead).append("</div>");
        sb.append("<br><br><br>");
        if (!TextUtils.isEmpty(aiText)) sb.append(aiText.replace("\n", "<br>")).append("<br><br>");
        sb.append(buildSignature(signText)).append("<br><br>");
        if (appendSrc && msg != null) {
            StringBuilder to = new StringBuilder();
            if (msg.getToList() != null) for (LocalTo t : msg.getToList()) {
                to.append(to.length() > 0 ? "; " : "").append(t.getAddress());
            }
            sb.append("<div>-------- ").append(title).append(" --------<br>")
                    .append("From: ").append(TextUtils.htmlEncode(msg.getSenderNickname() + " <" + msg.getSenderAddress() + ">")).append("<br>")
                    .append("Date: ").append(msg.getDate()).append("<br>")
                    .append("To: ").append(TextUtils.htmlEncode(to.toString())).append("<br>")
                    .append("Subject: ").append(TextUtils.htmlEncode(String.valueOf(msg.getSubject()))).append("</div><br>")
                    .append("<blockquote>").append(msg.getText() == null ? "" : msg.getText()).append("</blockquote>");
        }
        return sb.toString();
    }

    /**
     * Wraps an address found in a mail body, so that a tap on it opens the mail dialog.
     */
    public static String convertLink(String address) {
        return "<span class=\"content-mail\">" + address + "</span>";
    }

    /**
     * The cloud files of a mail as tappable lines; the n-th opens the n-th file.
     */
    public static String buildCloudFileListHtml(List<LocalCloudFile> files) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            LocalCloudFile file = files.get(i);
            sb.append("<div><code class=\"qt-cloud-file\" id=\"qtCloudFile_").append(i).append("\">")
                    .append(TextUtils.htmlEncode(String.valueOf(file.getName()))).append(" (")
                    .append(AddressNameUtil.formatSize(file.getSize())).append("MB)</code></div>");
        }
        return sb.toString();
    }

    /**
     * Lines of a mail body, joined by line breaks.
     */
    public static String joinLines(List<String> lines) {
        return TextUtils.join("<br>", lines);
    }

    /**
     * Same as joinLines.
     */
    public static String listToString(List<String> lines) {
        return joinLines(lines);
    }
}
