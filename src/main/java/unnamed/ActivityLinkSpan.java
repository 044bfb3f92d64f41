/*
 * A ClickableSpan that draws its text in the given colour and, when tapped, starts the given
 * activity from the stored context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A piece of text in a colour that opens a screen when tapped.
 */
public class ActivityLinkSpan extends ClickableSpan {

    private final Context context;
    private final int color;
    private final Class<?> activity;

    public ActivityLinkSpan(Context context, int color, Class<?> activity) {
        this.context = context;
        this.color = color;
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // The intent names only the activity class and carries no extras or flags.
        context.startActivity(new Intent(context, activity));
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(color);
        // ClickableSpan underlines its text by default, so turning that off leaves the colour as
        // the only sign of a link.
        paint.setUnderlineText(false);
    }
}
