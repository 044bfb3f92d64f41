/*
 * Overlays tiled, rotated text on an activity by adding a full-size FrameLayout whose background
 * is a custom Drawable. A single shared Watermark holds the color, size and angle. showWatermark
 * copies these into a new WatermarkDrawable on each call, and the drawable repeats the text in
 * staggered rows when drawn.
 */
package com.sd.quantum.email.utils;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sd.quantum.email.gdmy.R;

public class Watermark {
    public static String WATERMARK_TAG = "watermark";

    private String mText = "";
    /**
     * An ARGB color, so the top byte is alpha and the text is drawn partly transparent.
     */
    private int mTextColor = 0xaeaeaeae;
    /**
     * In dp; converted to pixels by ConvertUtils.dp2px when drawn.
     */
    private float mTextSize = 18;
    /**
     * Degrees; on an Android canvas a negative angle rotates counterclockwise.
     */
    private float mRotation = -25;

    private static Watermark sInstance;

    private Watermark () {

    }

    /**
     * Created lazily on the first call; its color, size and angle keep their initial values
     * because Watermark has no setters for them.
     */
    public static Watermark getInstance() {
        if (sInstance == null) {
            synchronized(Watermark.class) {
                sInstance = new Watermark();
            }
        }
        return sInstance;
    }

    public void showWatermark(Activity activity, String text) {
        WatermarkDrawable wd = new WatermarkDrawable();
        wd.setText(text);
        wd.setTextColor(mTextColor);
        wd.setTextSize(mTextSize);
        wd.setRotation(mRotation);

        // The activity's layout must contain this RelativeLayout; otherwise addView below throws
        // NullPointerException.
        RelativeLayout relativeLayout = activity.findViewById(R.id.rl_water_singer);

        FrameLayout watermarkLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        watermarkLayout.setLayoutParams(params);
        watermarkLayout.setBackground(wd);
        watermarkLayout.setTag(WATERMARK_TAG);
        // Each call adds a new layer on top of earlier ones, and the tag marks the layer for
        // lookup with findViewWithTag.
        relativeLayout.addView(watermarkLayout);
    }

    public class WatermarkDrawable extends Drawable {
        private String mText;
        private int mTextColor;
        private float mTextSize;
        private float mRotation;
        private Paint mPaint;

        private WatermarkDrawable() {
            mPaint = new Paint();
        }

        /**
         * Alpha and color filters are ignored, so transparency comes only from the text color.
         */
        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void draw(Canvas canvas) {
            int canvasWidth = getBounds().right;
            int canvasHeight = getBounds().bottom;
            // The diagonal lets rotated rows still reach the corners: for 1080 by 1920, c = 2202,
            // rows fall every 220 pixels, and there are ten rows.
            int c = (int) Math.sqrt((canvasWidth * canvasWidth + canvasHeight * canvasHeight));
            mPaint.setColor(mTextColor);
            mPaint.setTextSize(ConvertUtils.dp2px(mTextSize));
            mPaint.setAntiAlias(true);
            float textWidth = mPaint.measureText(mText);

            canvas.drawColor(Color.TRANSPARENT);
            // Rotates around the canvas origin, which is why x starts at minus the width, to fill
            // the area turned out of view.
            canvas.rotate(mRotation);

            int verticalSpace = c / 10;
            int line = 0;
            // an empty text or a tiny area would never advance the loops
            if (textWidth > 0 && verticalSpace > 0) {
                for (int y = verticalSpace; y <= c; y += verticalSpace, line++) {
                    // Odd rows start one text width later, so the words sit in a brick pattern
                    // with one text width of gap between them.
                    float offset = line % 2 * textWidth;
                    float horizontalSpace = 2 * textWidth;
                    for (float x = -canvasWidth + offset; x < canvasWidth; x += horizontalSpace) {
                        canvas.drawText(mText, x, y, mPaint);
                    }
                }
            }

            canvas.save();
            canvas.restore();
        }

        public void setText(String text) {
            this.mText = text;
        }

        public void setTextColor(int textColor) {
            this.mTextColor = textColor;
        }

        public void setTextSize(float textSize) {
            this.mTextSize = textSize;
        }

        public void setRotation(float rotation) {
            this.mRotation = rotation;
        }
    }
}
