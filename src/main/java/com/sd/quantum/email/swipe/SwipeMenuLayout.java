/*
 * Measures the first child to the full width and the menu children to the row's height, then lays
 * all children side by side, so the menu starts off-screen to the right. Swiping sets the layout's
 * own scrollX between 0 (closed) and the menu's total width (open), which moves every child
 * together. onInterceptTouchEvent records the press and claims a mostly horizontal drag from the
 * children and the parent. onTouchEvent follows the finger, and on release or cancel snaps to the
 * nearer end.
 */
package com.sd.quantum.email.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child fills the width and whose other children, its menu, lie to its right: a drag to
 * the left reveals the menu, which stays open past half its width and closes otherwise or on closeMenu.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Minimum horizontal movement in pixels before a drag is taken from the children.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * scrollX at the press, so dragging an open menu continues from its open position.
     */
    private int startScroll;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            // The content's height becomes the row height, and every menu item is made exactly
            // that tall.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        for (int i = 1; i < getChildCount(); i++) {
            View item = getChildAt(i);
            int w = item.getLayoutParams().width;
            // A positive layout width is used exactly; 0 or a negative value such as MATCH_PARENT
            // or WRAP_CONTENT lets the item pick its own width.
            item.measure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children go left to right, so after the full-width first child the menu begins just
            // past the right edge.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    /**
     * The open scroll distance: the sum of the menu items' measured widths, 0 when there is no
     * menu.
     */
    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            startScroll = getScrollX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(event.getX() - downX);
            // Takes the gesture only when horizontal movement passes the slop and exceeds the
            // vertical, leaving vertical scrolls to the list. The parent is then told not to
            // intercept.
            if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startScroll = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises the scroll: from closed, a 50px leftward drag
                // gives 50, clamped to 0..menuWidth.
                int x = startScroll + (int) (downX - event.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a 200px menu, releasing at scroll 120 opens it fully, and at 100 or less
                // closes it.
                scrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0, 0);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Hides the menu again.
     */
    public void closeMenu() {
        scrollTo(0, 0);
    }
}
