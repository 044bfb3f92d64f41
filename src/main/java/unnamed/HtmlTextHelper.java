package unnamed;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 邮件 HTML 正文与纯文本之间的转换
 */
public class HtmlTextHelper {

    private static final Pattern SRC = Pattern.compile("<img[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

    /**
     * The text of an HTML body without markup, entities decoded, trimmed; "" for none.
     */
    public static String htmlToText(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().replace('\uFFFC', ' ').replace('\u00A0', ' ').trim();
    }

    /**
     * Same as htmlToText.
     */
    public static String toPlainText(String html) {
        return htmlToText(html);
    }

    /**
     * Same as htmlToText.
     */
    public static String stripHtml(String html) {
        return htmlToText(html);
    }

    /**
     * Same as htmlToText.
     */
    public static String extractPlainText(String html) {
        return htmlToText(html);
    }

    /**
     * A text without tags and without any whitespace.
     */
    public static String cleanText(String text) {
        return text.replaceAll("<[^>]*>", "").replaceAll("\\s", "");
    }

    /**
     * The src of every image in an HTML body, in order.
     */
    public static ArrayList<String> extractImageSrc(String html) {
        ArrayList<String> sources = new ArrayList<>();
        if (html != null) {
            Matcher matcher = SRC.matcher(html);
            while (matcher.find()) {
                sources.add(matcher.group(1));
            }
        }
        return sources;
    }

    /**
     * Same as extractImageSrc.
     */
    public static List<String> extractSources(String html) {
        return extractImageSrc(html);
    }

    /**
     * The pieces of text between the tags of an HTML body.
     */
    public static String[] extractTextSegments(String html) {
        return html.split("<[^>]*>");
    }

    /**
     * An address shown in the mail body, without markup, entities or surrounding spaces.
     */
    public static String normalizeAddress(String address) {
        return htmlToText(address);
    }
}
