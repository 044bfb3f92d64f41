/*
 * Fills SimpleListAdapter rows with a user's account as the head letter and the title. In manage
 * mode it puts the delete text in the line slot and wires a click on it to the listener with that
 * row's account.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sd.quantum.email.table.LocalUser;

import java.util.List;

/**
 * The users that logged in on this device; in manage mode a tap on a row's delete text removes that user.
 */
public class UserListAdapter extends SimpleListAdapter<LocalUser> {

    public interface OnItemDeleteListener {
        void onDelete(String userAccount);
    }

    private boolean manageMode;
    private OnItemDeleteListener deleteListener;

    public UserListAdapter(Context context, List<LocalUser> users) {
        super(context, users);
    }

    public boolean isManageMode() {
        return manageMode;
    }

    public void setManageMode(boolean manageMode) {
        this.manageMode = manageMode;
        // Redraws the rows so the delete text appears or disappears.
        notifyDataSetChanged();
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        deleteListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalUser user = items.get(position);
        // No header is passed, so the group bar stays hidden. Outside manage mode the line is null
        // and hidden too.
        View row = row(convertView, null, AddressNameUtil.getHeadText(user.getUser_account()), user.getUser_account(),
                manageMode ? context.getString(com.sd.quantum.email.gdmy.R.string.common_delete) : null);
        TextView line = row.findViewWithTag("line");
        // The listener is set or cleared on every call, because rows are recycled and the listener
        // captures this position's user.
        line.setOnClickListener(manageMode && deleteListener != null ? v -> deleteListener.onDelete(user.getUser_account()) : null);
        return row;
    }
}
