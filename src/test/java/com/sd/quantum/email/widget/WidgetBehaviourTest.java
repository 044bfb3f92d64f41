/*
 * Drives four views of the mail screens under Robolectric with synthetic touch events and clicks,
 * all built on one activity made for the test instance. Each view is measured and laid out at a
 * fixed size first so that touch coordinates land on known positions. Each test then reads back
 * what the view reports: the dot pattern or error from the lock, the tags of a recipient line, the
 * scroll offset of a swipe row, and the listener calls and showing state of two dialogs.
 */
package com.sd.quantum.email.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sd.quantum.email.model.ContactItem;
import com.sd.quantum.email.swipe.SwipeMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AiInstructionDialog;

/** The views whose behaviour the screens rely on: pattern lock, recipient tags, swipe rows, dialog buttons. */
@RunWith(RobolectricTestRunner.class)
public class WidgetBehaviourTest {

    /**
     * A set-up activity supplies the views' context; JUnit makes a new instance for each test
     * method, so each test gets its own.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the final 0 is the meta state.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    private static void layout(View view, int width, int height) {
        // EXACTLY specs force the given size and layout puts the view at the origin, so touch
        // coordinates are in the view's own pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void aDrawnPathBecomesThePatternOfItsDots() {
        PatternLocker locker = new PatternLocker(activity);
        // On 300 by 300 the test treats the dots as a three by three grid centred on 50, 150 and
        // 250, numbered 0 to 8 row by row: (150,150) is 4 and (250,250) is 8.
        layout(locker, 300, 300);
        List<Object> results = new ArrayList<>();
        // The listener gets the pattern when normal is true and the error message otherwise, so
        // results holds one entry per finished drag, in order.
        locker.setPatternListener((normal, errorMsg, pattern) -> results.add(normal ? pattern : errorMsg));

        locker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        locker.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 50));
        // Moving onto dot 1 a second time must not add it again; the pattern lists it once.
        locker.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 50));
        locker.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 150));
        locker.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 250));
        locker.onTouchEvent(touch(MotionEvent.ACTION_UP, 250, 250));
        assertEquals(Arrays.asList(0, 1, 4, 8), results.get(0));

        // This drag touches only dots 6 and 7, two of the four needed, so the listener receives
        // the error text.
        locker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 250));
        locker.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 250));
        locker.onTouchEvent(touch(MotionEvent.ACTION_UP, 150, 250));
        assertEquals("Connect at least 4 dots", results.get(1));
    }

    @Test
    public void recipientLinesSplitAddressesIntoTags() {
        TagsEditText line = new TagsEditText(activity);
        line.setText("ann@x.org;bob@y.org, cat@z.o");
        assertEquals(2, line.getTags().size());
        assertEquals("bob@y.org", line.getTagList().get(1).text);

        // An added contact keeps both address and nickname and follows the parsed tags, at index
        // 2.
        line.addContactTag(new ContactItem("carol@z.org", "Carol"));
        List<ContactItem> tags = line.getTags();
        assertEquals(3, tags.size());
        assertEquals("carol@z.org", tags.get(2).address);
        assertEquals("Carol", tags.get(2).nickname);

        // setTags replaces the three earlier tags, and the two identical entries become a single
        // tag.
        line.setTags(Arrays.asList(new ContactItem("dan@w.org", "Dan"), new ContactItem("dan@w.org", "Dan")));
        assertEquals(1, line.getTags().size());
    }

    @Test
    public void aRowOpensItsMenuPastHalfAndCloses() {
        SwipeMenuLayout row = new SwipeMenuLayout(activity);
        // The first child is the content; the next two, 80 pixels wide each, form a 160-pixel
        // menu.
        row.addView(new TextView(activity), new FrameLayout.LayoutParams(-1, 100));
        row.addView(new TextView(activity), new FrameLayout.LayoutParams(80, -1));
        row.addView(new TextView(activity), new FrameLayout.LayoutParams(80, -1));
        layout(row, 400, 100);

        row.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 50));
        // A 100-pixel drag to the left is more than half of 160, so on release the row snaps fully
        // open to scroll 160.
        row.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 50));
        row.onTouchEvent(touch(MotionEvent.ACTION_UP, 200, 50));
        assertEquals(160, row.getScrollX());

        row.closeMenu();
        row.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 50));
        // After closing, a 50-pixel drag is less than half of 160, 80, so release brings the row
        // back to 0.
        row.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 50));
        row.onTouchEvent(touch(MotionEvent.ACTION_UP, 250, 50));
        assertEquals(0, row.getScrollX());
    }

    @Test
    public void dialogButtonsReachTheirListeners() {
        AiInstructionDialog dialog = new AiInstructionDialog(activity);
        List<String> taps = new ArrayList<>();
        dialog.setSaveListener(() -> taps.add("save"));
        dialog.setCancelListener(() -> taps.add("cancel"));
        // Showing first builds the dialog's views, so the button lookups below can find them.
        dialog.show();
        dialog.findViewById(com.sd.quantum.email.gdmy.R.id.tv_widget_confirm).performClick();
        dialog.findViewById(com.sd.quantum.email.gdmy.R.id.tv_widget_cancel).performClick();
        assertEquals(Arrays.asList("save", "cancel"), taps);
        // Both buttons call their listeners in order, yet neither tap dismisses this dialog.
        assertTrue(dialog.isShowing());

        EmailWidgetHelper plain = new EmailWidgetHelper(activity);
        plain.show();
        plain.findViewById(com.sd.quantum.email.gdmy.R.id.tv_widget_cancel).performClick();
        // Unlike the dialog above, this helper's cancel button dismisses it.
        assertFalse(plain.isShowing());
    }
}
