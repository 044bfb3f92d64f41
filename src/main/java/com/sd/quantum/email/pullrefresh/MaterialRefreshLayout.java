/*
 * Wraps one content view, meaning any child that is not its own spinner, and turns a downward drag
 * from the content's top into a refresh. onInterceptTouchEvent records the press. It takes over
 * the gesture once the finger has moved down past the touch slop while the content cannot scroll
 * up. onTouchEvent then moves the content by half the drag, capped at 100dp. A release past 60dp
 * goes through autoRefresh, which posts startRefresh to the UI thread; finishRefresh posts
 * endRefresh, which undoes it. The refreshing flag, set in between, makes both touch methods stand
 * aside.
 */
package com.sd.quantum.email.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import unnamed.MaterialRefreshListener;

/**
 * Pull to refresh around a list: pulling the list down from its top past 60dp shows a spinner and asks the
 * listener to refresh, until finishRefresh.
 */
public class MaterialRefreshLayout extends FrameLayout {

    /**
     * The system's minimum movement in pixels before a move counts as a drag, so jitter during a
     * tap never starts a pull.
     */
    private final int touchSlop;
    /**
     * Pixels per dp; every distance below is written in dp and multiplied by this.
     */
    private final float density;
    /**
     * Created on the first refresh and then kept, hidden between refreshes.
     */
    private ProgressBar spinner;
    private MaterialRefreshListener listener;
    private boolean refreshing;
    /**
     * Y of the last ACTION_DOWN, recorded in either touch method; the pull distance is measured
     * from it.
     */
    private float downY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the first child that is not the spinner, so the spinner added by startRefresh is
     * never moved as content; null when there is no other child.
     */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != spinner) return getChildAt(i);
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = content();
        if (refreshing || content == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Intercepts only a downward move longer than the slop while the content is already at
            // its top (canScrollVertically(-1) false), so ordinary list scrolling still reaches
            // the list.
            return event.getY() - downY > touchSlop && !content.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        if (refreshing || content == null) {
            return super.onTouchEvent(event);
        }
        // Half the drag, clamped to 0..100dp: with density 2, a 150px drag gives 75px and an
        // upward drag gives 0. On ACTION_DOWN it is computed from the old downY and left unused.
        float pulled = Math.max(0, Math.min(100 * density, (event.getY() - downY) / 2));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(pulled);
                return true;
            case MotionEvent.ACTION_UP:
                // With density 2, a pull of 120px or less snaps back and anything more starts the
                // refresh.
                if (pulled > 60 * density) {
                    autoRefresh();
                } else {
                    content.setTranslationY(0);
                }
                return true;
            default:
                // Any other action, such as ACTION_CANCEL, drops the content back without
                // refreshing.
                content.setTranslationY(0);
                return super.onTouchEvent(event);
        }
    }

    /**
     * Starts a refresh as a pull would; like the library's, it may be called from any thread.
     */
    public void autoRefresh() {
        // Posting runs startRefresh on the UI thread after the current event, so views are only
        // touched on that thread.
        post(this::startRefresh);
    }

    private void startRefresh() {
        // A second start while one is running, for example a pull and a call to autoRefresh, does
        // nothing.
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (spinner == null) {
            spinner = new ProgressBar(getContext());
            // A 40dp spinner pinned top centre; it is added last, so it draws over the content.
            addView(spinner, new LayoutParams((int) (40 * density), (int) (40 * density), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        spinner.setVisibility(VISIBLE);
        View content = content();
        if (content != null) {
            // Holds the content 56dp down for the whole refresh, whatever the pull was, so the
            // spinner stays visible above it.
            content.setTranslationY(56 * density);
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /**
     * Ends the refresh: the spinner goes and the list moves back. It may be called from any thread.
     */
    public void finishRefresh() {
        post(this::endRefresh);
    }

    private void endRefresh() {
        // A finish with no refresh running does nothing, so onRefreshComplete fires once per
        // refresh.
        if (!refreshing) {
            return;
        }
        refreshing = false;
        if (spinner != null) {
            spinner.setVisibility(GONE);
        }
        View content = content();
        if (content != null) {
            content.setTranslationY(0);
        }
        if (listener != null) {
            listener.onRefreshComplete();
        }
    }
}
