package unnamed;

import android.content.Context;

/**
 * 尺寸换算与颜色渐变
 */
public class ScreenUtil2 {

    /**
     * Density-independent pixels in pixels, rounded.
     */
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Same as dp2px.
     */
    public static int dpToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtil.getScreenHeight(context);
    }

    /**
     * The colour a fraction of the way from one ARGB colour to another, channel by channel.
     */
    public static int blendColor(int from, int to, float fraction) {
        int color = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xff;
            int b = (to >>> shift) & 0xff;
            color |= (Math.round(a + (b - a) * fraction) & 0xff) << shift;
        }
        return color;
    }

    /**
     * Same as blendColor.
     */
    public static int evaluateColor(int from, int to, float fraction) {
        return blendColor(from, to, fraction);
    }
}
