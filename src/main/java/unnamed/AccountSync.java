package unnamed;

import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.smailnet.microkv.MicroKV;

/**
 * 保存当前邮箱账号
 */
public class AccountSync {

    /**
     * Makes the mail account the current one of the signed-in user: the app's config and the user's stored settings,
     * which EmailApplication.getConfig reads at the next start.
     */
    public static void sync(EmailKit.Config config) {
        EmailApplication.setConfig(config);
        MicroKV.d(SharePreferenceUtil.getUserAccount(EmailApplication.getContext()), true)
                .k("account", config.getAccount())
                .k("password", config.getPassword())
                .k("smtp_host", config.getSMTPHost())
                .k("smtp_port", config.getSMTPPort())
                .k("smtp_ssl", config.isSMTPSSL())
                .k("imap_host", config.getIMAPHost())
                .k("imap_port", config.getIMAPPort())
                .k("imap_ssl", config.isIMAPSSL())
                .k("mailname", config.getMailName())
                .i();
    }

    /**
     * Same as sync.
     */
    public static void saveCurrent(EmailKit.Config config) {
        sync(config);
    }
}
