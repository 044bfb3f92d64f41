/*
 * Converts between the app's stored mail records, the mail kit's message and draft objects, and
 * list-row items for display. LocalMsg is the hub: toLocalMsg builds it from a fetched Message,
 * toMsgItem(s) turns it into rows, and localMsgToDraft reopens it for editing, while
 * localDraftToDraft rebuilds a Draft from its two-space-joined address strings. The fid field
 * holds a JSON cloud-file header, which decodeFileKey reads for an encryption key and countFids
 * reads for its file count. toConfig maps a stored account row to a kit configuration.
 */
package com.sd.quantum.email.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.bean.CloudFileHeadBean;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.BatchMessageTask;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.Message;
import com.sd.quantum.email.kit.PartUtil;
import com.sd.quantum.email.model.MsgItem;
import com.sd.quantum.email.table.LocalBc;
import com.sd.quantum.email.table.LocalCc;
import com.sd.quantum.email.table.LocalConfig;
import com.sd.quantum.email.table.LocalDraft;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalTo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.FolderUtils;
import unnamed.LogUtil;
import unnamed.SummaryUtil;

/**
 * object convertor
 */
public class EmailConverter {


    private static final SimpleDateFormat sFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static Draft localDraftToDraft(LocalDraft ld) {
        Draft draft = new Draft();
        final String addressTo = ld.getAddressTo();
        final String addressCC = ld.getAddressCC();
        final String addressBcc = ld.getAddressBcc();
        String[] addrarr;
        Set<String> addrset;
        if (!TextUtils.isEmpty(addressTo)) {
            // Trimming first stops leading or trailing separators from yielding empty pieces; runs
            // of four spaces still yield empty pieces, which the check below discards.
            addrarr = addressTo.trim().split("  ");
            addrset = new LinkedHashSet<>();
            for (String addrs : addrarr) {
                if (!TextUtils.isEmpty(addrs)) addrset.add(addrs);
            }
            draft.setTo(addrset);
        }
        if (!TextUtils.isEmpty(addressCC)) {
            addrarr = addressCC.trim().split("  ");
            addrset = new LinkedHashSet<>();
            for (String addrs : addrarr) {
                if (!TextUtils.isEmpty(addrs)) addrset.add(addrs);
            }
            draft.setCc(addrset);
        }
        if (!TextUtils.isEmpty(addressBcc)) {
            addrarr = addressBcc.trim().split("  ");
            addrset = new LinkedHashSet<>();
            for (String addrs : addrarr) {
                if (!TextUtils.isEmpty(addrs)) addrset.add(addrs);
            }
            draft.setBcc(addrset);
        }

        draft.setText(ld.getText()).setSubject(ld.getSubject());
        return draft;
    }

    /**
     * @param lm LocalMsg
     * @return Draft
     */
    public static Draft localMsgToDraft(LocalMsg lm) {
        // Unlike localDraftToDraft, the To, Cc and Bcc sets are always passed to the Draft,
        // possibly empty, and repeated addresses collapse through the LinkedHashSet.
        String subject = lm.getSubject();
        String text = lm.getText();
        String fid;
        List<LocalTo> toList = lm.getToList();
        List<LocalCc> ccList = lm.getCcList();
        List<LocalBc> bcList = lm.getBcList();
        Set<String> addrs = new LinkedHashSet<>();
        if (toList != null && toList.size() > 0) {
            for (LocalTo lt : toList) {
                addrs.add(lt.getAddress());
            }
        }
        Set<String> ccs = new LinkedHashSet<>();
        if (ccList != null && ccList.size() > 0) {
            for (LocalCc local : ccList) {
                ccs.add(local.getAddress());
            }
        }
        Set<String> bcs = new LinkedHashSet<>();
        if (bcList != null && bcList.size() > 0) {
            for (LocalBc lb : bcList) {
                bcs.add(lb.getAddress());
            }
        }

        Draft draft = new Draft().setText(text).setSubject(subject)
                .setTo(addrs).setCc(ccs).setBcc(bcs);
        draft.setUid(lm.getUID());
        fid = lm.getFid();
        // With an empty fid neither the encrypt nor the command-mail flag is touched, so both keep
        // the Draft's defaults.
        if (!TextUtils.isEmpty(fid)) {
            draft.setFid(fid);
            // decodeFileKey returns null when the fid is not a parsable header or has no key,
            // which routes the draft to the non-encrypted branch.
            byte[] fileKey = decodeFileKey(fid);
            // 16 字节的文件密钥表示加密邮件
            if (fileKey != null && fileKey.length == 16) {
                draft.setEncrypt(true);
                draft.setFileKey(fileKey);

            } else {
                draft.setEncrypt(false);
                draft.setCommandMail(false);
            }
        }
        return draft;
    }


    /**
     * LocalMsg 2 MsgItem
     *
     * @param lm LocalMsg
     * @return MsgItem
     */
    public static MsgItem toMsgItem(LocalMsg lm) {
        // Builds the display row in three override steps; the last matching rule wins. A summary
        // over 100 characters is cut to its first 97, so a 150-character summary becomes 97. An
        // undecoded body or email type 2 then replaces both texts with the item-title string.
        // Finally a body at or above BatchMessageTask.contentSizeLimit that is not yet loaded
        // replaces both with the "more content" string.
        String summary = lm.getSummary();
        String encryptText = lm.getEncodeText();

        if (summary != null && summary.length() > 100) {
            try {
                summary = summary.substring(0, 97);
            } catch (Exception e) {
                LogUtil.error(e);
                summary = FolderUtils.getStringById(R.string.main_email_content_more);
            }
        }

        if (encryptText != null && encryptText.length() > 100) {
            try {
                encryptText = encryptText.substring(0, 97);
            } catch (Exception e) {
                LogUtil.error(e);
                encryptText = FolderUtils.getStringById(R.string.main_email_content_more);
            }
        }
        if (!lm.isText_decoded() || lm.getEmailType() == 2) {

            summary = FolderUtils.getStringById(R.string.main_email_item_title);
            encryptText = FolderUtils.getStringById(R.string.main_email_item_title);

        }
        // This check runs after the decode check, so an undecoded large message shows the "more
        // content" text rather than the title text.
        if (lm.getText_length() >= BatchMessageTask.contentSizeLimit && !lm.isText_loaded()) {

            summary = FolderUtils.getStringById(R.string.main_email_content_more);
            encryptText = FolderUtils.getStringById(R.string.main_email_content_more);
        }

        // 附件个数加上云文件个数
        String attachmentCount = lm.getAttachmentCount();
        // The shown count adds cloud files to ordinary attachments: an attachment count of "2" and
        // a fid array of 3 entries gives "5".
        int attach = 0;
        if (!TextUtils.isEmpty(attachmentCount)) {
            attach = Integer.parseInt(attachmentCount);
        }
        int fidNums = countFids(lm.getFid());
        attach = attach + fidNums;
        /**
         * 将收件人，抄送人，秘密抄送人都放到一个列表中去
         */
        List<LocalTo> tomailist = lm.getToList();
        List<LocalCc> ccmailist = lm.getCcList();
        List<LocalBc> bcmailist = lm.getBcList();
        // Cc and Bcc entries are copied into LocalTo objects so the single list holds one type,
        // ordered To, then Cc, then Bcc.
        List list = new ArrayList();
        if (tomailist != null && tomailist.size() > 0) {
            list.addAll(tomailist);
        }
        if (ccmailist != null && ccmailist.size() > 0) {
            for (int i = 0; i < ccmailist.size(); i++) {
                LocalTo to = new LocalTo();
                to.setNickname(ccmailist.get(i).getNickname());
                to.setAddress(ccmailist.get(i).getAddress());
                list.add(to);
            }
        }
        if (bcmailist != null && bcmailist.size() > 0) {
            for (int i = 0; i < bcmailist.size(); i++) {
                LocalTo to = new LocalTo();
                to.setNickname(bcmailist.get(i).getNickname());
                to.setAddress(bcmailist.get(i).getAddress());
                list.add(to);
            }

        }

        // An empty subject is shown as the localized "no subject" string; forwarding is disabled
        // only when the X-Forward value is exactly "false".
        return new MsgItem().setUID(lm.getUID())
                .setUuid(lm.getUuid())
                .setRead(lm.isRead()).setSubject(TextUtils.isEmpty(lm.getSubject()) ?
                        FolderUtils.getStringById(R.string.watch_subject_free) : lm.getSubject())
                .setSenderNickname(lm.getSenderNickname())
                .setSenderAddress(lm.getSenderAddress())
                .setAllRecipientsList(list)
                .setDate(lm.getDate())
                .setSendDateMillis(lm.getSendDateMillis())
                .setFolderName(lm.getFolderName())
                .setSummary(summary)
                .setGroupKeyId(lm.getGroupKeyId())
                .setEmailType(lm.getEmailType())
                .setEncodeText(encryptText)
                .setStared(lm.isStared()).setSummaryLoading(false)
                .setText_length(lm.getText_length()).setDisableForward("false".equals(lm.getXForward())).
                        setAttachmentCount(attach + "").setSameMailServer(lm.isSameMailServer());
    }

    /**
     * A null or empty input gives an empty list rather than null; each entry goes through
     * toMsgItem in input order.
     */
    public static List<MsgItem> toMsgItems(List<LocalMsg> lms) {

        List<MsgItem> list = new java.util.ArrayList<>();
        if (lms != null && lms.size() > 0) {
            for (LocalMsg msg : lms) {
                list.add(toMsgItem(msg));
            }
        }

        return list;
    }

    /**
     * @param folderNames folderNames
     * @param msg         message
     * @param text        正文，为空时使用邮件的正文
     * @return LocalMsg
     */
    public static LocalMsg toLocalMsg(String folderNames, Message msg, String text, boolean isUpdate) {
        new StringBuilder().append("uid===").append(msg.getUID()).append("    已读==")
                .append(msg.getFlags().isRead()).append("  subject===").append(msg.getSubject())
                .append("groupKeyId===").append(msg.getGroupKeyId());
        // encodeText always keeps the message's raw body, while text falls back to that same body
        // only when the caller passes none.
        final String encodeText = msg.getText_content();
        if (TextUtils.isEmpty(text)) {
            text = msg.getText_content();//编码数据
        }

        //附件个数
        int te = msg.getAttachmentCount();

        String summary = SummaryUtil.getSummary(text);
        String nickname = msg.getSender().getNickname();
        String senderNickname = TextUtils.isEmpty(nickname) ? msg.getSender().getAddress().split("@")[0] :
                PartUtil.decodeNickName(nickname);

        // The subject is decoded, and an empty decoded subject is stored as the localized "no
        // subject" string. File_loaded is true only when the message has no attachments and its
        // body is loaded.
        LocalMsg localMsg = new LocalMsg()
                .setUID(msg.getUID())
                .setUuid(msg.getxUUID())
                .setRead(msg.getFlags().isRead()).setSubject(
                        TextUtils.isEmpty(PartUtil.decodeText(msg.getSubject())) ?
                                FolderUtils.getStringById(R.string.watch_subject_free) : PartUtil.decodeText(msg.getSubject()))
                .setFolderName(msg.getFolderName())
                .setSenderNickname(senderNickname)
                .setSenderAddress(msg.getSender().getAddress())
                .setRecipientAddress("")
                .setRecipientNickname("")
                .setDate(msg.getSentDate().getText())
                .setSendDateMillis(msg.getSentDate().getMillisecond())
                .setSummary(summary)
                .setText(text)
                .setEncodeText(encodeText)
                .setStared(msg.getFlags().isStar())
                .setGroupKeyId(msg.getGroupKeyId())
                .setEmailType(msg.getEmailType())
                .setReadFired(msg.getReadFired())
                .setAccount(msg.getAccount())
                .setXForward(msg.getXForward())
                .setFid(msg.getFid())
                .setAttachmentCount(te + "")
                .setFile_loaded(te == 0 && msg.isText_loaded())
                .setText_loaded(msg.isText_loaded())
                .setText_length(msg.getText_length());

        // Type-2 mails always start undecoded; other mails count as decoded only when they carry
        // no group key id.
        if (msg.getEmailType() == 2) {
            //文件邮件正文默认为未解密
            localMsg.setText_decoded(false);
        } else {
            localMsg.setText_decoded(TextUtils.isEmpty(msg.getGroupKeyId()));
        }

        EmailKit.Config config = EmailApplication.getConfig();
        if (config != null) {
            String mailName = config.getAccount();
            String[] mailNameArr = mailName.split("@");
            if (mailNameArr != null && mailNameArr.length == 2) {
                String mailNameout = mailNameArr[1];
                String from = localMsg.getSenderAddress();
                if (!TextUtils.isEmpty(from)) {
                    if (from.substring(from.lastIndexOf('@') + 1).equalsIgnoreCase(mailNameout)) {
                        localMsg.setSameMailServer(true);
                    } else {
                        localMsg.setSameMailServer(false);
                    }
                }
            }
        }

        /**
         * 将收件人，抄送人，秘密抄送人分别放到各自的列表中去
         */
        List<LocalTo> tplist = new ArrayList<LocalTo>();
        List<LocalCc> ccplist = new ArrayList<LocalCc>();

        List<LocalBc> bcplist = new ArrayList<LocalBc>();

        List<Message.Recipients.To> tplist_ = msg.getRecipients().getToList();
        List<Message.Recipients.Cc> ccplist_ = msg.getRecipients().getCcList();
        List<Message.Recipients.Bc> bcplist_ = msg.getRecipients().getBcList();

        // Each recipient row is linked back to localMsg, and all three lists are set even when
        // empty.
        if (tplist_ != null && tplist_.size() > 0) {
            for (int i = 0; i < tplist_.size(); ++i) {
                String address = tplist_.get(i).getAddress();
                String name = tplist_.get(i).getNickname();
                LocalTo to = new LocalTo().setAddress(address).setNickname(name).setLocalMsg(localMsg);

                tplist.add(to);
            }
        }
        if (ccplist_ != null && ccplist_.size() > 0) {
            for (int i = 0; i < ccplist_.size(); ++i) {
                String address = ccplist_.get(i).getAddress();
                String name = ccplist_.get(i).getNickname();
                LocalCc to = new LocalCc().setAddress(address).setNickname(name).setLocalMsg(localMsg);

                ccplist.add(to);
            }
        }
        if (bcplist_ != null && bcplist_.size() > 0) {
            for (int i = 0; i < bcplist_.size(); ++i) {
                String address = bcplist_.get(i).getAddress();
                String name = bcplist_.get(i).getNickname();
                LocalBc to = new LocalBc().setAddress(address).setNickname(name).setLocalMsg(localMsg);
                bcplist.add(to);
            }
        }
        localMsg.setToList(tplist);
        localMsg.setCcList(ccplist);
        localMsg.setBcList(bcplist);

        return localMsg;
    }

    /**
     * Parses the fid as a JSON cloud-file header and Base64-decodes its fileKey field. It returns
     * null when parsing fails, the header is null, or the key is empty; callers then check the
     * byte length.
     */
    public static byte[] decodeFileKey(String fid) {
        CloudFileHeadBean cfhb = null;
        byte[] fileKey_bytes = null;
        try {
            Gson gson = new Gson();
            cfhb = gson.fromJson(fid, new TypeToken<CloudFileHeadBean>() {
            }.getType());
        } catch (Exception e) {
            e.getMessage();
        }
        if (cfhb != null) {
            String fileKey = cfhb.getFileKey();
            if (!TextUtils.isEmpty(fileKey)) {
                fileKey_bytes = Base64.getInstance().decode(fileKey);

            }
        }
        return fileKey_bytes;
    }

    /**
     * Returns the number of entries in the header's fid array, or 0 when the string is empty,
     * cannot be parsed, or has no array.
     */
    public static int countFids(String fids) {
        int fidCount = 0;
        if (!TextUtils.isEmpty(fids)) {
            // CRLF pairs are stripped before parsing, so a header wrapped across lines still
            // parses.
            fids = fids.replaceAll("\\r\\n", "");
            CloudFileHeadBean cfhb = null;
            if (!TextUtils.isEmpty(fids)) {
                Gson gson = new Gson();
                try {
                    cfhb = gson.fromJson(fids, new TypeToken<CloudFileHeadBean>() {
                    }.getType());

                } catch (Exception e) {
                    e.getMessage();
                }
                if (cfhb != null) {
                    List<CloudFileHeadBean.FidArrBean> fidarr = cfhb.getFidArr();
                    if (fidarr != null && fidarr.size() > 0) {
                        fidCount = fidarr.size();
                    }
                }
            }
        }
        return fidCount;
    }

    /**
     * Copies the stored account's identity, credentials, and SMTP and IMAP host, port and SSL
     * settings into a new kit Config.
     */
    public static EmailKit.Config toConfig(LocalConfig lc) {
        return new EmailKit.Config().setNickName(lc.getNickName())
                .setAccount(lc.getAccount())
                .setPassword(lc.getPassword())
                .setSMTP(lc.getSMTPHost(), lc.getSMTPPort(), lc.isSMTPSSL())
                .setIMAP(lc.getIMAPHost(), lc.getIMAPPort(), lc.isIMAPSSL())
                .setMailName(lc.getMailName());
    }
}
