/*
 * Forwards the language and code untouched and returns the built prefix.
 */
package unnamed;

/**
 * Same as ReplySubjectHelper.buildSubjectPrefix.
 */
public class TextUtil {

    public static String convert(String language, int code) {
        return ReplySubjectHelper.buildSubjectPrefix(language, code);
    }
}
