/*
 * A base for adapters whose subclasses write getView and build each row through row. On first use,
 * row lays the views out in code; later calls only refill a recycled row. Each slot is found by
 * its tag, and every call resets both the text and the visibility of every slot, so nothing from a
 * previous item survives recycling. Count, items and ids come straight from the held list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items shown as rows: an optional group letter above, a round head with a letter, a title and a line
 * below. The list handed in is the one shown, so a caller that changes it only has to notify.
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected List<T> items;

    protected SimpleListAdapter(Context context, List<T> items) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public void setData(List<T> items) {
        this.items = items == null ? new ArrayList<>() : items;
        // Makes the list view ask again for the count and the rows of the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id follows the slot, not the item, when the list changes.
        return position;
    }

    private int dp(int value) {
        // Density-independent pixels to pixels, rounded: 40 dp at density 2.75 gives 110.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A row, reusing the old one; null texts are hidden. The views are tagged "header", "head", "title" and "line".
     */
    protected View row(View convertView, String header, String head, String title, String line) {
        // convertView must be null or a row made here; any other view type fails this cast.
        LinearLayout row = (LinearLayout) convertView;
        // A full layout is built only when there is nothing to recycle; a reused row already has
        // every tagged slot.
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            TextView headerView = new TextView(context);
            headerView.setTag("header");
            headerView.setPadding(dp(16), dp(4), dp(16), dp(4));
            headerView.setBackgroundColor(0xFFF2F2F2);
            row.addView(headerView);
            LinearLayout body = new LinearLayout(context);
            body.setGravity(Gravity.CENTER_VERTICAL);
            body.setPadding(dp(16), dp(10), dp(16), dp(10));
            TextView headView = new TextView(context);
            headView.setTag("head");
            headView.setGravity(Gravity.CENTER);
            headView.setTextColor(Color.WHITE);
            // The head is a fixed 40 by 40 dp square, so its drawable fills a circle of that size.
            body.addView(headView, new LinearLayout.LayoutParams(dp(40), dp(40)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(dp(12), 0, 0, 0);
            TextView titleView = new TextView(context);
            titleView.setTag("title");
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(16);
            TextView lineView = new TextView(context);
            lineView.setTag("line");
            texts.addView(titleView);
            texts.addView(lineView);
            body.addView(texts);
            row.addView(body);
        }
        set(row.findViewWithTag("header"), header);
        TextView headView = row.findViewWithTag("head");
        set(headView, head);
        // A null head clears the drawable along with hiding the view; an empty head shows no text
        // but still gets the drawable made for "#".
        headView.setBackground(head == null ? null : AddressNameUtil.getHeadDrawable(context, head.isEmpty() ? "#" : head));
        set(row.findViewWithTag("title"), title);
        set(row.findViewWithTag("line"), line);
        return row;
    }

    /**
     * null hides the slot, while "" keeps it visible but blank.
     */
    private static void set(TextView view, String text) {
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setText(TextUtils.isEmpty(text) ? "" : text);
    }
}
