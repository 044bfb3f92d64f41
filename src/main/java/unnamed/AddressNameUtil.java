package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Patterns;

import com.sd.quantum.email.table.LocalMsg;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.litepal.LitePal;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 地址、名字与文本的判断和转换
 */
public class AddressNameUtil {

    /** a mail address in text; it starts only where a run of name characters starts, so long text scans in linear time */
    public static final String linkRegex = "(?<![\\w.+\\-])[\\w.+\\-]++@[\\w\\-]+(\\.[\\w\\-]+)+";

    private static final String EMAIL_REGEX = "^" + linkRegex + "$";

    /** head colours, picked by the sort letter */
    private static final int[] HEAD_COLORS = {0xff4a90e2, 0xff50b86c, 0xfff5a623, 0xff9b59b6, 0xffe0564a, 0xff1abc9c};

    /**
     * The strings between each open and close mark in the text, or null when there is none.
     */
    public static List<String> extractBetween(String open, String close, String text) {
        String[] found = StringUtils.substringsBetween(text, open, close);
        return found == null ? null : new ArrayList<>(Arrays.asList(found));
    }

    /**
     * Same as extractBetween.
     */
    public static List<String> substringsBetween(String open, String close, String text) {
        return extractBetween(open, close, text);
    }

    /**
     * Cuts a name longer than max to max characters and "...".
     */
    public static String formatName(String name, int max) {
        if (name == null || name.length() <= max) {
            return name;
        }
        return name.substring(0, max) + "...";
    }

    /**
     * A byte count in MB, two decimals.
     */
    public static String formatSize(long bytes) {
        return String.format(Locale.US, "%.2f", bytes / 1048576.0);
    }

    /**
     * Plain text gets its line breaks as &lt;br&gt; so that it shows as HTML; HTML stays.
     */
    public static String formatText(String content) {
        if (content.matches("(?s).*<[a-zA-Z][^>]*>.*")) {
            return content;
        }
        return content.replace("\r\n", "\n").replace("\n", "<br>");
    }

    /**
     * The local part of an address, the part before the @.
     */
    public static String getNameFromAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        int at = address.indexOf('@');
        return at > 0 ? address.substring(0, at) : address;
    }

    /**
     * Same as getNameFromAddress.
     */
    public static String getDisplayName(String address) {
        return getNameFromAddress(address);
    }

    /**
     * Same as getNameFromAddress.
     */
    public static String getNickName(String account) {
        return getNameFromAddress(account);
    }

    /**
     * The first character of a name, upper case, for a round head; empty for no name.
     */
    public static String getHeadText(String name) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            return "";
        }
        return name.trim().substring(0, name.trim().offsetByCodePoints(0, 1)).toUpperCase(Locale.ROOT);
    }

    /**
     * Same as getHeadText.
     */
    public static String getHeadName(String name) {
        return getHeadText(name);
    }

    /**
     * Same as getHeadText.
     */
    public static String getHeadLetter(String name) {
        return getHeadText(name);
    }

    /**
     * Same as getHeadText.
     */
    public static String getInitial(String name) {
        return getHeadText(name);
    }

    /**
     * Same as getHeadText.
     */
    public static String getContactHead(String name) {
        return getHeadText(name);
    }

    /**
     * Same as getHeadText.
     */
    public static String getAddressName(String name) {
        return getHeadText(name);
    }

    /**
     * A round head background whose colour follows the sort letter; null for no letter.
     */
    public static Drawable getHeadDrawable(Context context, String letter) {
        if (TextUtils.isEmpty(letter)) {
            return null;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(HEAD_COLORS[letter.charAt(0) % HEAD_COLORS.length]);
        return drawable;
    }

    /**
     * Same as getHeadDrawable.
     */
    public static Drawable getHeadBackground(Context context, String letter) {
        return getHeadDrawable(context, letter);
    }

    /**
     * The suffix of a file name after its last dot, or "" when it has none.
     */
    public static String getFileSuffix(String fileName) {
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return "";
        }
        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    /**
     * The number of unread local messages of an account.
     */
    public static String getMissCount(String account) {
        return String.valueOf(LitePal.where("account = ? and read = 0", String.valueOf(account)).count(LocalMsg.class));
    }

    /**
     * True for standard Base64 text.
     */
    public static boolean isBase64(String text) {
        return text != null && text.length() % 4 == 0 && text.matches("^[A-Za-z0-9+/]+={0,2}$");
    }

    /**
     * True for a MIME encoded word such as =?UTF-8?B?...?=.
     */
    public static boolean isEncoded(String text) {
        return text != null && text.matches("(?s).*=\\?[^?]+\\?[BbQq]\\?[^?]*\\?=.*");
    }

    /**
     * True for a JSON object.
     */
    public static boolean isJson(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same as isJson.
     */
    public static boolean isJsonString(String text) {
        return isJson(text);
    }

    /**
     * True when an error text tells of a failed connection.
     */
    public static boolean isNetworkErrorMessage(String message) {
        String lower = message.toLowerCase(Locale.ROOT);
        return lower.contains("timeout") || lower.contains("timed out") || lower.contains("unable to resolve host")
                || lower.contains("failed to connect") || lower.contains("connection") || lower.contains("network");
    }

    /**
     * True for a web address.
     */
    public static boolean isUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    /**
     * Same as isUrl.
     */
    public static boolean isValidUrl(String text) {
        return isUrl(text);
    }

    /**
     * True for a mail address.
     */
    public static boolean isValidEmail(String address) {
        return address != null && address.trim().matches(EMAIL_REGEX);
    }

    /**
     * True for a mail address, or for a service platform address http(s)://host:port.
     */
    public static boolean isValidAddress(String address) {
        return isValidEmail(address) || address != null && address.matches("^https?://[\\w\\-.]+:\\d{1,5}/?$");
    }

    /**
     * True for a mobile number of 11 digits starting with 1.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /**
     * The IP address of a host name, or the name itself when it can't be resolved.
     */
    public static String resolveHost(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return host;
        }
    }

    /**
     * Same as resolveHost.
     */
    public static String resolveIp(String host) {
        return resolveHost(host);
    }
}
