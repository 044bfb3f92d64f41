package unnamed;

/**
 * 应用配置：AI 功能开关，以及加密邮件为其他邮件客户端附带的提示文字与标记。
 * The notices tell a reader without the app that the mail is protected; the app removes them again after
 * decrypting, by these same strings.
 */
public class AppConfig {

    /** AI assistant switches of the reading and writing screens: "1" on. */
    public static final String aiEnabled = "1";
    public static final String aiSwitch = "1";
    public static final String aiAssistantSwitch = "1";

    private static final String DOWNLOAD = "https://app-download.example/mail";

    /** The notice of a password mail, in the mail body before the encrypted part. */
    public static final String COMMAND_MAIL_NOTICE_1 = "<div>您好：</div>";
    public static final String COMMAND_MAIL_NOTICE_2 = "<div><p>&nbsp;&nbsp;&nbsp;&nbsp;这是一封受<font color=\"#FF0000\"><b>量子邮箱</b></font>口令保护的邮件，请下载<a href=\""
            + DOWNLOAD + "\"><font color=\"#FF0000\">量子邮箱</font></a>并输入发件人告知的口令查看。</p></div>";
    public static final String COMMAND_MAIL_NOTICE_3 = "<div>Hello,</div>";
    public static final String COMMAND_MAIL_NOTICE_4 = "<div><p>&nbsp;&nbsp;&nbsp;&nbsp;This is an email protected by a password of <font color=\"#FF0000\"><b>QuantumMail</b></font>. Please download the <a href=\""
            + DOWNLOAD + "\"><font color=\"#FF0000\">QuantumMail</font></a> and enter the password the sender gave you.</p></div>";

    /** The markup around the encrypted part of a password mail. */
    public static final String COMMAND_MAIL_MARKUP_1 = "<div class=\"qm-password-mail\">";
    public static final String COMMAND_MAIL_MARKUP_2 = "<div class=\"qm-notice\">";
    public static final String COMMAND_MAIL_MARKUP_3 = "</div><!--qm-notice-->";
    public static final String COMMAND_MAIL_MARKUP_4 = "<hr class=\"qm-rule\"/>";
    public static final String COMMAND_MAIL_MARKUP_5 = "<div id=\"QPasswordMail\">";
    public static final String COMMAND_MAIL_MARKUP_6 = "</div><!--QPasswordMail-->";
    public static final String COMMAND_MAIL_MARKUP_7 = "<div class=\"qm-salt\">";
    public static final String COMMAND_MAIL_MARKUP_8 = "</div><!--qm-salt-->";
    public static final String COMMAND_MAIL_MARKUP_9 = "<div class=\"qm-body\">";
    public static final String COMMAND_MAIL_MARKUP_10 = "</div><!--qm-body-->";
    public static final String COMMAND_MAIL_MARKUP_11 = "</div><!--qm-password-mail-->";
    public static final String COMMAND_MAIL_MARKUP_12 = "<!--qm-end-->";

    /** The notices of a mail whose body is encrypted for a key group (QuantumEnc). */
    public static final String NOTICE_TEXT_ONE = "您好：";
    public static final String NOTICE_TEXT_TWO = "这是一封受量子邮箱保护的邮件，请下载量子邮箱查看邮件内容。";
    public static final String NOTICE_TEXT_THREE = "Hello,";
    public static final String NOTICE_TEXT_FOUR = "This is an email protected by QuantumMail. Please download QuantumMail to view the content.";
    public static final String NOTICE_PATTERN_ONE = "<div class=\"qm-notice\">";
    public static final String NOTICE_PATTERN_TWO = "</div><!--qm-notice-->";
    public static final String NOTICE_PATTERN_THREE = "<div>" + NOTICE_TEXT_ONE + "</div>";
    public static final String NOTICE_PATTERN_FOUR = "<div><p>" + NOTICE_TEXT_TWO + "</p></div>";
    public static final String NOTICE_PATTERN_FIVE = "<div>" + NOTICE_TEXT_THREE + "</div>";
    public static final String NOTICE_PATTERN_SIX = "<div><p>" + NOTICE_TEXT_FOUR + "</p></div>";
    public static final String NOTICE_PATTERN_SEVEN = "<hr class=\"qm-rule\"/>";
    public static final String NOTICE_PATTERN_EIGHT = "<div class=\"qm-enc\">";
    public static final String NOTICE_PATTERN_NINE = "</div><!--qm-enc-->";
    public static final String NOTICE_PATTERN_TEN = "<div class=\"qm-body\">";
    public static final String NOTICE_PATTERN_ELEVEN = "</div><!--qm-body-->";
    public static final String NOTICE_PATTERN_TWELVE = "<!--qm-end-->";

    /** Marks around the decrypted part of a summary, and summary parts the lists do not show. */
    public static final String CONTENT_MARK_START = "<!--qm-content-->";
    public static final String CONTENT_MARK_END = "<!--/qm-content-->";
    public static final String SUMMARY_HIDDEN_MARK = "<!--qm-hidden-->";
    public static final String SUMMARY_HIDDEN_TAG = "<!--/qm-hidden-->";
    public static final String SUMMARY_PREFIX_TAG = "<!--qm-summary-->";
    public static final String SUMMARY_SUFFIX_TAG = "<!--/qm-summary-->";
}
