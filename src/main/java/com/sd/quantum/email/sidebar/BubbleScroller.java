/*
 * Splits its height into one equal band per character of the alphabet string and draws each
 * character in its band, the selected one in the theme colour and the rest grey. A touch maps its
 * Y to a band. When that band differs from the current selection it becomes selected and the
 * listener is told: onLetterTouchMove while the finger moves, onLetterIndexChanged otherwise.
 * setSelectedIndex and setSelectedLetter change the highlight without calling the listener.
 */
package com.sd.quantum.email.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.ScrollerListener;
import unnamed.ThemeColorUtil;

/**
 * The contact list's side bar: its letters top to bottom; touching or sliding over a letter selects it and
 * tells the listener its index.
 */
public class BubbleScroller extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each character is one entry, and the index given to the listener is its position in this
     * string.
     */
    private String alphabet = "";
    /**
     * -1 means no letter is highlighted.
     */
    private int selected = -1;
    private ScrollerListener listener;

    public BubbleScroller(Context context) {
        super(context);
    }

    public BubbleScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlphabet(String alphabet) {
        this.alphabet = alphabet == null ? "" : alphabet;
        invalidate();
    }

    public void setScrollerListener(ScrollerListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        selected = index;
        invalidate();
    }

    /**
     * Selects a letter of the alphabet; one it lacks selects nothing.
     */
    public void setSelectedLetter(String letter) {
        // indexOf gives -1 for a letter not in the alphabet, so nothing is highlighted.
        setSelectedIndex(letter == null || letter.isEmpty() ? -1 : alphabet.indexOf(letter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (alphabet.isEmpty()) {
            return false;
        }
        // Y as a share of the height times the letter count, clamped to the ends: with 26 letters
        // on 520px, y=105 gives index 5, the sixth letter. Touches above or below the view give 0
        // or 25.
        int index = Math.max(0, Math.min(alphabet.length() - 1, (int) (event.getY() / getHeight() * alphabet.length())));
        if (index != selected) {
            setSelectedIndex(index);
            // Only a change of band reaches the listener, so sliding within one letter reports
            // once.
            if (listener != null && event.getAction() == MotionEvent.ACTION_MOVE) {
                listener.onLetterTouchMove(event.getY(), index);
            } else if (listener != null) {
                listener.onLetterIndexChanged(index);
            }
        }
        // Consumes every touch while there are letters, so the following move events keep
        // arriving.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (alphabet.isEmpty()) {
            return;
        }
        float step = (float) getHeight() / alphabet.length();
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is 80% of the smaller of band height and view width, so it fits both.
        paint.setTextSize(Math.min(step * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < alphabet.length(); i++) {
            paint.setColor(i == selected ? ThemeColorUtil.getThemeColor(getContext()) : Color.GRAY);
            // The baseline sits 80% down the band, so the glyph falls inside its own band.
            canvas.drawText(String.valueOf(alphabet.charAt(i)), getWidth() / 2f, step * (i + 0.8f), paint);
        }
    }
}
