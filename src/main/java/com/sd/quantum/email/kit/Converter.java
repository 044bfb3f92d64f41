/*
 * Holds the domains offered for completing a typed address and maps a domain to preset IMAP and
 * SMTP servers. getMailConfiguration accepts the suffix with or without a leading '@' and matches
 * it exactly. It returns a new Config built through preset, or null for any domain not listed.
 * isNetEaseMail tests only how an account ends.
 */
package com.sd.quantum.email.kit;

/**
 * The mail providers the app knows: the domains offered when an address is typed, and each domain's servers.
 */
public class Converter {

    /** Domains offered to complete a typed address. */
    public static final String[] suffixArray = {
            "qq.com", "foxmail.com", "163.com", "126.com", "sina.com", "139.com", "sohu.com", "189.cn",
            "aliyun.com", "outlook.com", "hotmail.com", "quantum-info.com", "hfnl.cn", "wecom.work"
    };

    public static class MailTypeUtils {

        /**
         * The servers of a provider, by its domain suffix ("@qq.com"); null for an unknown one.
         */
        public static EmailKit.Config getMailConfiguration(String suffix) {
            // "@qq.com" and "qq.com" both become "qq.com"; matching is case-sensitive, so
            // "@QQ.com" returns null, and a null suffix throws.
            String domain = suffix.startsWith("@") ? suffix.substring(1) : suffix;
            switch (domain) {
                case "qq.com":
                case "foxmail.com":
                    // Case fall-through gives several domains one server pair; here the second
                    // domain uses the first domain's servers.
                    return preset("QQ Mail", "imap.qq.com", 993, true, "smtp.qq.com", 465, true);
                case "163.com":
                    return preset("163 Mail", "imap.163.com", 993, true, "smtp.163.com", 465, true);
                case "126.com":
                    return preset("126 Mail", "imap.126.com", 993, true, "smtp.126.com", 465, true);
                case "sina.com":
                    return preset("Sina Mail", "imap.sina.com", 993, true, "smtp.sina.com", 465, true);
                case "139.com":
                    return preset("139 Mail", "imap.139.com", 993, true, "smtp.139.com", 465, true);
                case "sohu.com":
                    return preset("Sohu Mail", "imap.sohu.com", 993, true, "smtp.sohu.com", 465, true);
                case "189.cn":
                    return preset("189 Mail", "imap.189.cn", 993, true, "smtp.189.cn", 465, true);
                case "aliyun.com":
                    return preset("Aliyun Mail", "imap.aliyun.com", 993, true, "smtp.aliyun.com", 465, true);
                case "outlook.com":
                case "hotmail.com":
                    // The only preset whose SMTP is not on implicit SSL: port 587 with the SSL
                    // flag off.
                    return preset("Outlook", "outlook.office365.com", 993, true, "smtp.office365.com", 587, false);
                case "wecom.work":
                    return preset("WeCom Mail", "imap.exmail.qq.com", 993, true, "smtp.exmail.qq.com", 465, true);
                case "quantum-info.com":
                case "hfnl.cn":
                    // Both domains get host names built from the domain itself, e.g. "hfnl.cn"
                    // gives "mail.hfnl.cn" for IMAP and SMTP, and both have an empty display name.
                    return preset("", "mail." + domain, 993, true, "mail." + domain, 465, true);
                default:
                    return null;
            }
        }

        /** NetEase mailboxes (163, 126) want an IMAP ID before a folder opens. */
        public static boolean isNetEaseMail(String account) {
            // Only exact lowercase endings count; a null account gives false.
            return account != null && (account.endsWith("@163.com") || account.endsWith("@126.com"));
        }

        private static EmailKit.Config preset(String name, String imapHost, int imapPort, boolean imapSsl, String smtpHost, int smtpPort, boolean smtpSsl) {
            return new EmailKit.Config().setMailName(name).setIMAP(imapHost, imapPort, imapSsl).setSMTP(smtpHost, smtpPort, smtpSsl);
        }
    }
}
