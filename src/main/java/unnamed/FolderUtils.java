/*
 * Works out the server-side names of an email account's standard folders (inbox, sent, deleted,
 * drafts, spam) and uses them to split the folders stored locally through LitePal into fixed
 * defaults and user folders. Every choice is made by testing the account string against an ordered
 * chain of suffixes, with a generic fallback when none matches. The no-argument methods read the
 * account from the application config on each call, while the ForAccount variants take it as a
 * parameter and never touch the config. containsFolder combines both ForAccount list builders, and
 * saveFolder and replaceFolders write the LocalFolder rows that the filter methods later read
 * back.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.model.FolderItem;
import com.sd.quantum.email.table.LocalFolder;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 邮箱文件夹工具类
 */
public class FolderUtils {

    // ============================================================
    // 过滤文件夹（排除默认文件夹）
    // ============================================================

    /**
     * 获取过滤后的其他文件夹（排除默认文件夹）
     */
    public static List<FolderItem> getFilteredFolders() {
        // A new list is built on every call, so the caller may modify or keep it without affecting
        // later calls.
        List<FolderItem> filteredFolders = new ArrayList<>();
        // The account must be non-null, because every branch below calls endsWith on it before any
        // other check.
        String account = EmailApplication.getConfig().getAccount();
        // Loads every LocalFolder row whose account column equals the current account; the output
        // keeps the query's row order, minus the rows filtered out.
        List<LocalFolder> folderList = LitePal.where("account = ?", account).find(LocalFolder.class);

        // The branches are tested top to bottom and the first suffix that matches wins, so an
        // account matches at most one branch; the test is a plain case-sensitive string suffix.
        if (account.endsWith("qq.com") || account.endsWith("foxmail.com") || account.endsWith("wecom.work")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                // In this branch six names count as defaults; only INBOX and the extra last name
                // compare ignoring case, while the other four need exact case to be dropped.
                boolean isDefault = "Sent Messages".equals(folderName) ||
                        "Deleted Messages".equals(folderName) ||
                        "Drafts".equals(folderName) ||
                        "Junk".equals(folderName) ||
                        "INBOX".equalsIgnoreCase(folderName)
                        || "其他文件夹".equalsIgnoreCase(folderName);
                if (!isDefault) {
                    // A user folder uses its server name as both the label and the value, so it is
                    // shown untranslated while default folders get localized labels.
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else if (account.endsWith("vendor-mail.example")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                // This branch also treats "Virus Items" as a default, so that folder never appears
                // among the user folders for these accounts.
                boolean isDefault = "Sent Items".equals(folderName) ||
                        "Trash".equals(folderName) ||
                        "Drafts".equals(folderName) ||
                        "Junk E-mail".equals(folderName) ||
                        "Virus Items".equals(folderName) ||
                        "INBOX".equalsIgnoreCase(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else if (account.endsWith("126.com") || account.endsWith("163.com")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                // The non-Latin names are compared exactly; only INBOX is matched ignoring case.
                boolean isDefault = "已发送".equals(folderName) ||
                        "已删除".equals(folderName) ||
                        "草稿箱".equals(folderName) ||
                        "垃圾邮件".equals(folderName) ||
                        "INBOX".equalsIgnoreCase(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else if (account.endsWith("sina.com")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                boolean isDefault = "已发送".equals(folderName) ||
                        "已删除".equals(folderName) ||
                        "草稿夹".equals(folderName) ||
                        "垃圾邮件".equals(folderName) ||
                        "INBOX".equalsIgnoreCase(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else if (account.endsWith("139.com")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                boolean isDefault = "已发送".equals(folderName) ||
                        "已删除".equals(folderName) ||
                        "草稿箱".equals(folderName) ||
                        "垃圾邮件".equals(folderName) ||
                        "INBOX".equalsIgnoreCase(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else if (account.endsWith("outlook.com") || account.endsWith("hotmail.com")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                // Inbox is compared ignoring case, so a stored "INBOX" or "inbox" is dropped as
                // well.
                boolean isDefault = "Sent".equals(folderName) ||
                        "Deleted".equals(folderName) ||
                        "Drafts".equals(folderName) ||
                        "Junk".equals(folderName) ||
                        "Inbox".equalsIgnoreCase(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else if (account.endsWith("aliyun.com")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                boolean isDefault = "已发送".equals(folderName) ||
                        "已删除邮件".equals(folderName) ||
                        "草稿".equals(folderName) ||
                        "垃圾邮件".equals(folderName) ||
                        "INBOX".equalsIgnoreCase(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else if (account.endsWith("sohu.com")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                boolean isDefault = "已发送邮件".equals(folderName) ||
                        "已删除邮件".equals(folderName) ||
                        "草稿箱".equals(folderName) ||
                        "垃圾邮件".equals(folderName) ||
                        "INBOX".equalsIgnoreCase(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else if (account.endsWith("189.cn")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                // This branch drops a Drafts folder ignoring case in addition to the localized
                // names, so both spellings stored for these accounts are hidden.
                boolean isDefault = "已发送".equals(folderName) ||
                        "已删除".equals(folderName) ||
                        "草稿箱".equals(folderName) ||
                        "垃圾箱".equals(folderName) ||
                        "INBOX".equalsIgnoreCase(folderName) ||
                        "Drafts".equalsIgnoreCase(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else if (account.endsWith("partner-mail.example")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                // Uses the same six default names as the earlier branch with the same name set, so
                // either suffix yields the same filtering.
                boolean isDefault = "Sent Items".equals(folderName) ||
                        "Trash".equals(folderName) ||
                        "Drafts".equals(folderName) ||
                        "Junk E-mail".equals(folderName) ||
                        "Virus Items".equals(folderName) ||
                        "INBOX".equalsIgnoreCase(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else {
            // 默认邮箱处理
            for (LocalFolder folder : folderList) {
                // For an account matching no listed suffix with stored folders "inbox", "sent",
                // "Archive" and "drafts", only "inbox" and "drafts" are dropped, because INBOX and
                // Drafts ignore case while Sent must match exactly; the result is "sent" and
                // "Archive".
                String folderName = folder.getFolderName();
                boolean isDefault = "INBOX".equalsIgnoreCase(folderName) ||
                        "Sent".equals(folderName) ||
                        "Trash".equals(folderName) ||
                        "Junk".equals(folderName) ||
                        "Drafts".equalsIgnoreCase(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        }

        // The result is empty when the account has no stored rows or when every stored row is a
        // default name.
        return filteredFolders;
    }

    /**
     * 获取过滤后的其他文件夹（排除默认文件夹）- 根据指定账户
     */
    public static List<FolderItem> getFilteredFoldersForAccount(String account) {
        // Follows the same suffix chain as getFilteredFolders, but the account comes from the
        // caller, which is how containsFolder checks accounts other than the configured one.
        List<FolderItem> filteredFolders = new ArrayList<>();
        List<LocalFolder> folderList = LitePal.where("account = ?", account).find(LocalFolder.class);

        // The account must be non-null, since endsWith is called on it directly.
        if (account.endsWith("qq.com") || account.endsWith("foxmail.com") || account.endsWith("wecom.work")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                // Unlike getFilteredFolders, INBOX is compared exactly here, so a stored "inbox"
                // row is returned as a user folder by this method.
                boolean isDefault = "Sent Messages".equals(folderName) ||
                        "Deleted Messages".equals(folderName) ||
                        "Drafts".equals(folderName) ||
                        "Junk".equals(folderName) ||
                        "INBOX".equals(folderName)
                        || "其他文件夹".equalsIgnoreCase(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        }else if (account.endsWith("vendor-mail.example")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                // INBOX is matched exactly in this branch too, while the other five names are
                // exact as in every branch.
                boolean isDefault = "Sent Items".equals(folderName) ||
                        "Trash".equals(folderName) ||
                        "Drafts".equals(folderName) ||
                        "Junk E-mail".equals(folderName) ||
                        "Virus Items".equals(folderName) ||
                        "INBOX".equals(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else if (account.endsWith("126.com") || account.endsWith("163.com")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                // Exact comparison throughout, so only rows spelled exactly as these five names
                // are dropped.
                boolean isDefault = "已发送".equals(folderName) ||
                        "已删除".equals(folderName) ||
                        "草稿箱".equals(folderName) ||
                        "垃圾邮件".equals(folderName) ||
                        "INBOX".equals(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else if (account.endsWith("sina.com")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                boolean isDefault = "已发送".equals(folderName) ||
                        "已删除".equals(folderName) ||
                        "草稿夹".equals(folderName) ||
                        "垃圾邮件".equals(folderName) ||
                        "INBOX".equals(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else if (account.endsWith("139.com")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                boolean isDefault = "已发送".equals(folderName) ||
                        "已删除".equals(folderName) ||
                        "草稿箱".equals(folderName) ||
                        "垃圾邮件".equals(folderName) ||
                        "INBOX".equals(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else if (account.endsWith("outlook.com") || account.endsWith("hotmail.com")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                // Inbox is compared exactly here, so a stored "INBOX" row stays in the result,
                // whereas getFilteredFolders would drop it.
                boolean isDefault = "Sent".equals(folderName) ||
                        "Deleted".equals(folderName) ||
                        "Drafts".equals(folderName) ||
                        "Junk".equals(folderName) ||
                        "Inbox".equals(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else if (account.endsWith("aliyun.com")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                // This branch keeps the case-insensitive INBOX test, so any casing of INBOX is
                // dropped.
                boolean isDefault = "已发送".equals(folderName) ||
                        "已删除邮件".equals(folderName) ||
                        "草稿".equals(folderName) ||
                        "垃圾邮件".equals(folderName) ||
                        "INBOX".equalsIgnoreCase(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else if (account.endsWith("sohu.com")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                boolean isDefault = "已发送邮件".equals(folderName) ||
                        "已删除邮件".equals(folderName) ||
                        "草稿箱".equals(folderName) ||
                        "垃圾邮件".equals(folderName) ||
                        "INBOX".equals(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else if (account.endsWith("189.cn")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                boolean isDefault = "已发送".equals(folderName) ||
                        "已删除".equals(folderName) ||
                        "草稿箱".equals(folderName) ||
                        "垃圾箱".equals(folderName) ||
                        "INBOX".equalsIgnoreCase(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else if (account.endsWith("partner-mail.example")) {
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                // Here INBOX is again matched ignoring case, as in the same branch of
                // getFilteredFolders.
                boolean isDefault = "Sent Items".equals(folderName) ||
                        "Trash".equals(folderName) ||
                        "Drafts".equals(folderName) ||
                        "Junk E-mail".equals(folderName) ||
                        "Virus Items".equals(folderName) ||
                        "INBOX".equalsIgnoreCase(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        } else {
            // 默认邮箱处理
            for (LocalFolder folder : folderList) {
                String folderName = folder.getFolderName();
                // In the fallback every name, INBOX and Drafts included, must match exactly; a
                // stored "drafts" row is kept as a user folder.
                boolean isDefault = "INBOX".equals(folderName) ||
                        "Sent".equals(folderName) ||
                        "Trash".equals(folderName) ||
                        "Junk".equals(folderName) ||
                        "Drafts".equals(folderName);
                if (!isDefault) {
                    filteredFolders.add(new FolderItem(folderName, folderName));
                }
            }
        }
        // The caller receives a fresh list that may be empty.
        return filteredFolders;
    }

    // ============================================================
    // 默认文件夹获取
    // ============================================================

    /**
     * 获取默认文件夹列表（当前账户）
     */
    public static List<FolderItem> getDefaultFolders() {
        // The list always starts with the inbox entry, whatever the account, so index 0 is the
        // inbox for any caller.
        List<FolderItem> defaultFolders = new ArrayList<>();
        // The account is read from config and must be non-null for the suffix tests below.
        String account = EmailApplication.getConfig().getAccount();
        // The label comes from a string resource and follows the device language, while the value
        // stays "INBOX" for every account.
        defaultFolders.add(new FolderItem(getStringById(R.string.email_inbox), "INBOX"));

        // Each branch appends sent, deleted, drafts and spam in that order, except the two
        // branches further down that put drafts second.
        if (account.endsWith("qq.com") || account.endsWith("foxmail.com") || account.endsWith("wecom.work")) {
            // The second argument is the server folder name, which is the same string the filter
            // methods exclude for this branch.
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "Sent Messages"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "Deleted Messages"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "Drafts"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "Junk"));
        } else if (account.endsWith("vendor-mail.example")) {
            // Four entries follow the inbox here, so the list holds five items in total.
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "Sent Items"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "Trash"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "Drafts"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "Junk E-mail"));
        } else if (account.endsWith("126.com") || account.endsWith("163.com")) {
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "已发送"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "已删除"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "草稿箱"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "垃圾邮件"));
        } else if (account.endsWith("sina.com")) {
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "已发送"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "已删除"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "草稿夹"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "垃圾邮件"));
        } else if (account.endsWith("139.com")) {
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "已发送"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "已删除"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "草稿夹"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "垃圾邮件"));
        } else if (account.endsWith("sohu.com")) {
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "已发送邮件"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "已删除邮件"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "草稿箱"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "垃圾邮件"));
        } else if (account.endsWith("hotmail.com") || account.endsWith("outlook.com")) {
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "Sent"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "Deleted"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "Drafts"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "Junk"));
        } else if (account.endsWith("aliyun.com")) {
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "已发送"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "已删除邮件"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "草稿"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "垃圾邮件"));
        } else if (account.endsWith("189.cn")) {
            // Drafts is inserted before deleted in this branch and uses an English server name
            // while the other three are localized.
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "已发送"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "Drafts"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "已删除"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "垃圾箱"));
        } else if (account.endsWith("partner-mail.example")) {
            // This branch appends five entries, including a virus folder with its own label
            // resource, so the list holds six items instead of five.
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "Sent Items"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "Drafts"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_virus_items), "Virus Items"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "Trash"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "Junk E-mail"));
        } else {
            // For an account matching no listed suffix the result is INBOX, Sent, Trash, Drafts,
            // Junk, five items in that order.
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "Sent"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "Trash"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "Drafts"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "Junk"));
        }
        // The list always contains at least the inbox entry, so it is never empty.
        return defaultFolders;
    }

    /**
     * 获取默认文件夹列表（指定账户）
     */
    public static List<FolderItem> getDefaultFoldersForAccount(String account) {
        // Builds the same kind of list as getDefaultFolders for the given account and never reads
        // the configured account.
        List<FolderItem> defaultFolders = new ArrayList<>();
        // The inbox label here is a fixed string rather than a resource lookup, so it is the same
        // in every locale and equals the name getFolderIcon maps to the inbox icon.
        defaultFolders.add(new FolderItem("收件箱", "INBOX"));

        // The suffix order matches getDefaultFolders, so both methods return the same server names
        // for a given account.
        if (account.endsWith("qq.com") || account.endsWith("foxmail.com") || account.endsWith("wecom.work")) {
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "Sent Messages"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "Deleted Messages"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "Drafts"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "Junk"));
        } else if (account.endsWith("vendor-mail.example")) {
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "Sent Items"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "Trash"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "Drafts"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "Junk E-mail"));
        } else if (account.endsWith("126.com") || account.endsWith("163.com")) {
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "已发送"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "已删除"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "草稿箱"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "垃圾邮件"));
        } else if (account.endsWith("sina.com")) {
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "已发送"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "已删除"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "草稿夹"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "垃圾邮件"));
        } else if (account.endsWith("139.com")) {
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "已发送"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "已删除"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "草稿夹"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "垃圾邮件"));
        } else if (account.endsWith("outlook.com") || account.endsWith("hotmail.com")) {
            // These four entries match the four names the filter methods exclude for the same
            // suffix.
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "Sent"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "Deleted"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "Drafts"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "Junk"));
        } else if (account.endsWith("sohu.com")) {
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "已发送邮件"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "已删除邮件"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "草稿箱"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "垃圾邮件"));
        } else if (account.endsWith("aliyun.com")) {
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "已发送"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "已删除邮件"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "草稿"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "垃圾邮件"));
        } else if (account.endsWith("189.cn")) {
            // Drafts again precedes deleted and keeps its English server name, mirroring
            // getDefaultFolders.
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "已发送"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "Drafts"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "已删除"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "垃圾箱"));
        } else if (account.endsWith("partner-mail.example")) {
            // Six entries in total for this suffix, including the virus folder.
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "Sent Items"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "Drafts"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_virus_items), "Virus Items"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "Trash"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "Junk E-mail"));
        } else {
            // The fallback list is INBOX, Sent, Trash, Drafts, Junk, the same as in
            // getDefaultFolders.
            defaultFolders.add(new FolderItem(getStringById(R.string.email_sent), "Sent"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_deleted), "Trash"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_drafts), "Drafts"));
            defaultFolders.add(new FolderItem(getStringById(R.string.email_spam), "Junk"));
        }
        // Items are returned in insertion order, which callers may use as display order.
        return defaultFolders;
    }

    // ============================================================
    // 文件夹名称获取（根据邮箱类型）
    // ============================================================

    /**
     * 获取废纸篓文件夹名称
     */
    public static String getTrashFolderName() {
        // The account is re-read on every call, so changing the configured account changes the
        // result with no other step.
        String account = EmailApplication.getConfig().getAccount();
        // Branches run in order; for an account matching none of them the method falls through to
        // the final return and yields "Trash".
        if (account.endsWith("qq.com") || account.endsWith("foxmail.com") || account.endsWith("wecom.work")) {
            return "Deleted Messages";
        } else if (account.endsWith("vendor-mail.example") || account.endsWith("partner-mail.example")) {
            return "Trash";
        } else if (account.endsWith("126.com") || account.endsWith("163.com") ||
                account.endsWith("189.cn") || account.endsWith("sina.com") || account.endsWith("139.com")) {
            // Five suffixes share this localized name, so adding a suffix with the same naming
            // only needs another endsWith here.
            return "已删除";
        } else if (account.endsWith("sohu.com") || account.endsWith("aliyun.com")) {
            return "已删除邮件";
        } else if (account.endsWith("outlook.com") || account.endsWith("hotmail.com")) {
            return "Deleted";
        }
        // The fallback value is the same as the second branch's, so accounts with those two
        // suffixes behave like unknown accounts for this name.
        return "Trash";
    }

    /**
     * 获取草稿箱文件夹名称
     */
    public static String getDraftsFolderName() {
        // Reads the current account, which must be non-null.
        String account = EmailApplication.getConfig().getAccount();
        // This first branch groups the suffixes whose drafts folder uses the English name,
        // including one whose other folders are localized.
        if (account.endsWith("qq.com") || account.endsWith("foxmail.com") || account.endsWith("189.cn")
                || account.endsWith("wecom.work") || account.endsWith("vendor-mail.example") || account.endsWith("partner-mail.example")
                || account.endsWith("outlook.com") || account.endsWith("hotmail.com")) {
            return "Drafts";
        } else if (account.endsWith("126.com") || account.endsWith("163.com") || account.endsWith("139.com")) {
            return "草稿箱";
        } else if (account.endsWith("sina.com")) {
            return "草稿夹";
        } else if (account.endsWith("sohu.com")) {
            // This branch returns the same value as the 126/163/139 branch; it is separate only in
            // the chain.
            return "草稿箱";
        } else if (account.endsWith("aliyun.com")) {
            return "草稿";
        }
        // Unmatched accounts get "Drafts", so isDraftsFolder compares against that name for them.
        return "Drafts";
    }

    /**
     * 获取已发送文件夹名称
     */
    public static String getSentFolderName() {
        // Same re-read of the account as the other name getters; the result feeds isUnreadHidden.
        String account = EmailApplication.getConfig().getAccount();
        if (account.endsWith("qq.com") || account.endsWith("foxmail.com") || account.endsWith("wecom.work")) {
            return "Sent Messages";
        } else if (account.endsWith("vendor-mail.example") || account.endsWith("partner-mail.example")) {
            return "Sent Items";
        } else if (account.endsWith("outlook.com") || account.endsWith("hotmail.com")) {
            return "Sent";
        } else if (account.endsWith("126.com") || account.endsWith("163.com") || account.endsWith("189.cn") ||
                account.endsWith("sina.com") || account.endsWith("139.com") || account.endsWith("aliyun.com")) {
            // Six suffixes share this localized name.
            return "已发送";
        } else if (account.endsWith("sohu.com")) {
            return "已发送邮件";
        }
        // For an account matching no suffix the result is "Sent", the same value as the outlook
        // branch.
        return "Sent";
    }

    // ============================================================
    // 工具方法
    // ============================================================

    /**
     * 根据资源 ID 获取字符串
     */
    public static String getStringById(int resId) {
        // Uses the application context, so labels follow the app's current resources; an unknown
        // id makes Resources.getString throw Resources.NotFoundException.
        return EmailApplication.getContext().getResources().getString(resId);
    }

    /**
     * 判断是否为草稿箱
     */
    public static final boolean isDraftsFolder(String name) {
        // A null name is never a drafts folder, which also keeps toUpperCase from running on null.
        if (name == null) {
            return false;
        }
        // Uppercasing both sides makes this a case-insensitive compare: for an account matching no
        // suffix, "drafts" becomes "DRAFTS", matching "Drafts" uppercased, and the result is true.
        return name.toUpperCase().equals(getDraftsFolderName().toUpperCase());
    }

    /**
     * True for the Sent, Drafts and Trash folders, whose unread mail is not counted.
     */
    public static boolean isUnreadHidden(String name) {
        // The null check comes first so equalsIgnoreCase is never called on null; each of the
        // three getters reads the configured account separately, and any match returns true.
        return name != null && (name.equalsIgnoreCase(getSentFolderName()) || name.equalsIgnoreCase(getDraftsFolderName())
                || name.equalsIgnoreCase(getTrashFolderName()));
    }

    /**
     * 获取文件夹图标
     */
    public static Drawable getFolderIcon(Context context, String name) {
        // Names are compared exactly against localized display labels, so an English server name
        // such as "Sent" gets the default icon.
        if ("收件箱".equals(name)) {
            return context.getDrawable(R.drawable.menu_msg_inbox);
        } else if ("已发送".equals(name)) {
            return context.getDrawable(R.drawable.menu_msg_sent);
        } else if ("已删除".equals(name)) {
            return context.getDrawable(R.drawable.menu_msg_delete);
        } else if ("草稿箱".equals(name)) {
            return context.getDrawable(R.drawable.menu_msg_draft);
        } else if ("垃圾邮件".equals(name)) {
            // The spam label maps to the trash icon; the deleted label has its own icon above.
            return context.getDrawable(R.drawable.menu_msg_trash);
        } else {
            // Every name not listed above, null included, falls through to the default icon.
            return context.getDrawable(R.drawable.menu_msg_default);
        }
    }

    // ============================================================
    // 文件夹存取管理
    // ============================================================

    /**
     * 检查文件夹是否存在
     */
    public static boolean containsFolder(String account, String folderName) {
        // The combined list is fixed defaults first, then the stored user folders for the account.
        List<FolderItem> folderItemList = new ArrayList<>();
        // The default list comes from code, not the database, so a default name counts as present
        // even if no row exists for it.
        List<FolderItem> defaultFolderList = getDefaultFoldersForAccount(account);
        // This runs one LitePal query for the account; the default names are already removed from
        // its result.
        List<FolderItem> folderList = getFilteredFoldersForAccount(account);
        folderItemList.addAll(defaultFolderList);
        folderItemList.addAll(folderList);

        // Linear scan that stops at the first hit, so the cost grows with the number of stored
        // folders.
        for (int i = 0; i < folderItemList.size(); i++) {
            FolderItem folderItem = folderItemList.get(i);
            // folderName must be non-null; it is matched against enName ignoring case and against
            // chName exactly, so "inbox" finds the INBOX entry through the case-insensitive test.
            if (folderName.equalsIgnoreCase(folderItem.enName) || folderName.equals(folderItem.chName)) {
                return true;
            }
        }
        // Reached only when no item matched either field.
        return false;
    }

    /**
     * 保存文件夹
     */
    public static int saveFolder(String account, String folderName) {
        // Inserts a new row on every call without checking existing rows, so saving the same name
        // twice stores two rows for the account.
        new LocalFolder()
                .setFolderName(folderName)
                .setAccount(account)
                .save();
        // Returns 1 on every call, whatever save reports.
        return 1;
    }

    /**
     * 批量替换文件夹
     */
    public static int replaceFolders(String account, List<String> folderNames) {
        // All existing rows for the account are deleted first, so afterwards the table holds
        // exactly the non-null names given here for that account.
        LitePal.deleteAll(LocalFolder.class, "account = ?", account);
        int count = 0;
        // Names are saved in list order and duplicates in the list become duplicate rows.
        for (int i = 0; i < folderNames.size(); i++) {
            String folderName = folderNames.get(i);
            // Null entries are skipped and not counted: for ["INBOX", null, "Work"] two rows are
            // saved and the method returns 2.
            if (folderName != null) {
                new LocalFolder()
                        .setFolderName(folderName)
                        .setAccount(account)
                        .save();
                count++;
            }
        }
        // The count equals the number of non-null entries, and zero for an empty list, which
        // leaves the account with no stored folders.
        return count;
    }
}
