package unnamed;

import java.util.Locale;

/**
 * The English text of a mail server's error, for other languages than Chinese
 */
public class ErrorMessageUtil {

    /**
     * A known server error as a sentence; other texts come back as they are.
     */
    public static String getMessage(String errorMsg) {
        if (errorMsg == null) {
            return "";
        }
        String lower = errorMsg.toLowerCase(Locale.ROOT);
        if (lower.contains("535") || lower.contains("authentication failed") || lower.contains("login error")) {
            return "The account or its authorization code is wrong.";
        } else if (lower.contains("timed out") || lower.contains("timeout")) {
            return "The mail server did not answer in time.";
        } else if (lower.contains("unknownhost") || lower.contains("couldn't connect") || lower.contains("connection refused")) {
            return "The mail server cannot be reached.";
        }
        return errorMsg;
    }
}
