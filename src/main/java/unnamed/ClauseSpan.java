package unnamed;

import android.content.Context;

/**
 * Same as ActivityLinkSpan: an agreement's name that opens its page.
 */
public class ClauseSpan extends ActivityLinkSpan {

    public ClauseSpan(Context context, int color, Class<?> activity) {
        super(context, color, activity);
    }
}
