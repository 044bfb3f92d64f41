/*
 * Maps a mail server's error text to a Chinese message by case-insensitive substring match, tested
 * in order: credentials, blocked account, timeout, unreachable server.
 */
package unnamed;

import java.util.Locale;

/**
 * 把邮件服务器的英文错误译成中文提示
 */
public class MailErrorTranslator {

    /**
     * The Chinese text of a known server error; other texts come back as they are.
     */
    public static String translate(String errorMsg) {
        if (errorMsg == null) {
            return "";
        }
        String lower = errorMsg.toLowerCase(Locale.ROOT);
        // The first matching branch wins, so a text holding both "535" and "timeout" reads as a
        // credentials error.
        if (lower.contains("535") || lower.contains("authentication failed") || lower.contains("login error")) {
            return "账号或授权码错误";
        } else if (lower.contains("account is blocked")) {
            return "账号已被冻结";
        } else if (lower.contains("timed out") || lower.contains("timeout")) {
            return "连接邮件服务器超时";
        } else if (lower.contains("unknownhost") || lower.contains("couldn't connect") || lower.contains("connection refused")) {
            return "无法连接邮件服务器";
        }
        return errorMsg;
    }
}
