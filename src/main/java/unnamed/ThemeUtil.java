package unnamed;

import android.content.Context;

import com.sd.quantum.email.gdmy.R;

/**
 * 主题的名称
 */
public class ThemeUtil {

    /** the names of ThemeColorUtil's themes, in its order */
    private static final int[] NAMES = {R.string.theme_name_org, R.string.theme_name_blue, R.string.theme_name_black,
            R.string.theme_name_orange, R.string.theme_name_green, R.string.theme_name_purple};

    /**
     * The name of the theme the user chose.
     */
    public static String getThemeName(Context context) {
        return context.getString(NAMES[ThemeColorUtil.themeIndex(context)]);
    }
}
