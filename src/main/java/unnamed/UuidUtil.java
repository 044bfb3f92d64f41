package unnamed;

import android.text.TextUtils;

import com.sd.quantum.email.table.LocalUser;

import org.litepal.LitePal;
import org.litepal.LitePalDB;

import java.util.List;
import java.util.UUID;

/**
 * uuid 的生成，以及用户账号与其本地数据库
 */
public class UuidUtil {

    /** the database shared by all users */
    private static final String DEFAULT_DB = "MsgDB";

    /**
     * A new random uuid, its 32 hex digits without dashes: lists join a uuid and an index with "-".
     */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Same as generate.
     */
    public static String generateUuid() {
        return generate();
    }

    /**
     * Same as generate.
     */
    public static String randomUuid() {
        return generate();
    }

    /**
     * Same as generate.
     */
    public static String newUuid() {
        return generate();
    }

    /**
     * Same as generate.
     */
    public static String create() {
        return generate();
    }

    /**
     * The texts joined by the separator.
     */
    public static String join(List<String> texts, String separator) {
        return TextUtils.join(separator, texts);
    }

    /**
     * Makes the named database current: "MsgDB" is the shared one, any other name a user's own.
     */
    public static void useDatabase(String name) {
        if (DEFAULT_DB.equals(name)) {
            LitePal.useDefault();
        } else {
            LitePal.use(LitePalDB.fromDefault(name));
        }
    }

    /**
     * Same as useDatabase: the user's own database becomes current.
     */
    public static void init(String userAccount) {
        useDatabase(userAccount);
    }

    /**
     * Same as useDatabase.
     */
    public static void setCurrentUuid(String userAccount) {
        useDatabase(userAccount);
    }

    /**
     * True when a user account can name its database: letters, digits and + - _ . @, not starting with a dot and
     * not the shared database's name.
     */
    public static boolean isLegalAccount(String userAccount) {
        return userAccount != null && userAccount.matches("[A-Za-z0-9+_@\\-][A-Za-z0-9+_@.\\-]*")
                && !DEFAULT_DB.equalsIgnoreCase(userAccount);
    }

    /**
     * Same as isLegalAccount.
     */
    public static boolean isValid(String userAccount) {
        return isLegalAccount(userAccount);
    }

    /**
     * True when the user has a stored login with a uuid in the current database.
     */
    public static boolean hasAccountUuid(String userAccount) {
        LocalUser user = LitePal.where("user_account = ?", String.valueOf(userAccount)).findFirst(LocalUser.class);
        return user != null && !TextUtils.isEmpty(user.getUuid());
    }

    /**
     * Same as hasAccountUuid.
     */
    public static boolean isAccountBound(String userAccount) {
        return hasAccountUuid(userAccount);
    }
}
