package unnamed;

import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.utils.SharePreferenceUtil;

/**
 * 回复、转发草稿的开头
 */
public class DraftHelper {

    /**
     * The lead line of a reply (type 1) or a forward (type 2) draft of the user: the prefix of the prefix setting.
     */
    public static String getAttachContent(String user, int type) {
        return ReplySubjectHelper.buildSubjectPrefix(SharePreferenceUtil.getReplyTransmitPre(EmailApplication.getContext()), type);
    }
}
