package unnamed;

/**
 * 邮件列表中显示的摘要
 */
public class SummaryUtil {

    /** the longest summary */
    private static final int LENGTH = 100;

    /**
     * The start of a body's plain text, its whitespace folded, at most 100 characters; "" for none.
     */
    public static String summarize(String text) {
        String plain = HtmlTextHelper.htmlToText(text).replaceAll("\\s+", " ").trim();
        return plain.length() > LENGTH ? plain.substring(0, LENGTH) : plain;
    }

    /**
     * Same as summarize.
     */
    public static String getSummary(String text) {
        return summarize(text);
    }
}
