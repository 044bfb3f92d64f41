package unnamed;

/**
 * 回复、转发邮件主题的前缀
 */
public class ReplySubjectHelper {

    /**
     * The subject prefix of a reply (code 1) or a forward (code 2), in Chinese for the setting "CH" and in English
     * otherwise.
     */
    public static String buildSubjectPrefix(String language, int code) {
        if ("CH".equals(language)) {
            return code == 2 ? "转发：" : "回复：";
        }
        return code == 2 ? "Fw: " : "Re: ";
    }
}
