package unnamed;

/**
 * 发信服务器的错误码及其英文提示
 */
public class ErrorCodes {

    /** SMTP: the mail is larger than the server takes */
    public static final String errorCodeA = "552";

    /** SMTP: the server refused the mail's content */
    public static final String errorCodeB = "554";

    /**
     * The English text of an error code; "" for an unknown one.
     */
    public static String getMessage(String code) {
        if (errorCodeA.equals(code)) {
            return "The mail is larger than the server accepts. Send large files as cloud attachments.";
        } else if (errorCodeB.equals(code)) {
            return "The mail server refused this mail.";
        }
        return "";
    }
}
