/*
 * Shows each suggestion string as a single text row through SimpleListAdapter.row. It leaves out
 * the letter header, the round head and the second line.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Suggestions for a text being typed, one per row.
 */
public class AutoCompleteAdapter extends SimpleListAdapter<String> {

    public AutoCompleteAdapter(Context context, List<String> suggestions) {
        super(context, suggestions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(convertView, null, null, items.get(position), null);
    }
}
