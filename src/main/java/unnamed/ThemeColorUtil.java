package unnamed;

import android.content.Context;
import android.util.TypedValue;

import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import java.util.Arrays;

/**
 * 主题色，以及编辑器的文字色与底色
 */
public class ThemeColorUtil {

    /** the editor's text colours */
    public static final int[] textColors = {0xff000000, 0xffd93025, 0xffe8710a, 0xff188038, 0xff1e6fd9, 0xff7b3fbf};
    /** the editor's background colours */
    public static final int[] bgColors = {0xffffffff, 0xfffce8e6, 0xfffef7e0, 0xffe6f4ea, 0xffe8f0fe, 0xfff3e8fd};

    /** the theme keys the user may choose, the default first */
    static final String[] THEMES = {"ORG", "BLUE", "BLACK", "ORANGE", "GREEN", "PURPLE"};
    private static final int[] COLORS = {R.color.org_theme_color, R.color.blue_theme_color, R.color.black_theme_color,
            R.color.orange_theme_color, R.color.green_theme_color, R.color.purple_theme_color};

    /**
     * The index in THEMES of the theme the user chose.
     */
    static int themeIndex(Context context) {
        return Math.max(0, Arrays.asList(THEMES).indexOf(SharePreferenceUtil.getShowTheme(context)));
    }

    /**
     * The colour of the theme the user chose.
     */
    public static int getThemeColor(Context context) {
        return context.getResources().getColor(COLORS[themeIndex(context)], null);
    }

    /**
     * Same as getThemeColor.
     */
    public static int getColor(Context context) {
        return getThemeColor(context);
    }

    /**
     * The theme colour at a tenth of its strength, behind selected rows.
     */
    public static int getLightThemeColor(Context context) {
        return (getThemeColor(context) & 0x00ffffff) | 0x1a000000;
    }

    /**
     * Same as getLightThemeColor.
     */
    public static int getSelectedColor(Context context) {
        return getLightThemeColor(context);
    }

    private static int attribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.data : getThemeColor(context);
    }

    /**
     * The colorPrimary of the context's theme.
     */
    public static int getPrimaryColor(Context context) {
        return attribute(context, androidx.appcompat.R.attr.colorPrimary);
    }

    /**
     * The colorAccent of the context's theme.
     */
    public static int getAccentColor(Context context) {
        return attribute(context, androidx.appcompat.R.attr.colorAccent);
    }
}
