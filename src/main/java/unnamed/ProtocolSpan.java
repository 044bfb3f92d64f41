package unnamed;

import android.content.Context;

/**
 * Same as ActivityLinkSpan: an agreement's name that opens its page.
 */
public class ProtocolSpan extends ActivityLinkSpan {

    public ProtocolSpan(Context context, int color, Class<?> activity) {
        super(context, color, activity);
    }
}
