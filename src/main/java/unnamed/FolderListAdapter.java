/*
 * Builds each drawer row from a folder item, reading the unread count afresh at every bind, and
 * tints the row whose position setSelected stored last.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sd.quantum.email.model.FolderItem;

import java.util.List;

/**
 * The folders of the current account in the main screen's drawer: icon, name and unread count; the selected one
 * is tinted.
 */
public class FolderListAdapter extends SimpleListAdapter<FolderItem> {

    /**
     * Starts at 0, so the first folder is tinted until setSelected is called.
     */
    private int selected;

    public FolderListAdapter(Context context, List<FolderItem> folders) {
        super(context, folders);
    }

    public void setSelected(int position) {
        selected = position;
        // Redraws every row so the old selection loses its tint.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderItem folder = items.get(position);
        int unread = FolderUtils.isUnreadHidden(folder.enName) ? 0 : LocalDataHelper.getUnreadCount(folder.enName, "");
        // A zero count, or one FolderUtils hides, gives no count text.
        View row = row(convertView, null, null, folder.chName, unread > 0 ? String.valueOf(unread) : null);
        ((TextView) row.findViewWithTag("title")).setCompoundDrawablesWithIntrinsicBounds(FolderUtils.getFolderIcon(context, folder.chName), null, null, null);
        // Colour 0 is transparent, clearing a tint left on a recycled row.
        row.setBackgroundColor(position == selected ? ThemeColorUtil.getLightThemeColor(context) : 0);
        return row;
    }
}
