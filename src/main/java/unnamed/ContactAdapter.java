/*
 * Fills each row through SimpleListAdapter.row with the contact's nickname, its head letter and
 * its address. When the nickname is empty, the part of the address before the @ takes its place.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.sd.quantum.email.contact.LocalContactSort;

import java.util.List;

/**
 * Contacts with their heads, names and addresses; with showLetter, each letter group starts with its letter.
 */
public class ContactAdapter extends SimpleListAdapter<LocalContactSort> {

    private final boolean showLetter;

    public ContactAdapter(Context context, List<LocalContactSort> contacts, boolean showLetter) {
        super(context, contacts);
        this.showLetter = showLetter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalContactSort contact = items.get(position);
        // A letter header shows only where sortLetter differs from the row above, so headers group
        // correctly only for sorted items. For example, letters A, A, B give headers on rows 0 and
        // 2.
        boolean firstOfLetter = position == 0 || !TextUtils.equals(contact.sortLetter, items.get(position - 1).sortLetter);
        String name = TextUtils.isEmpty(contact.nickName) ? AddressNameUtil.getNameFromAddress(contact.address) : contact.nickName;
        return row(convertView, showLetter && firstOfLetter ? contact.sortLetter : null, AddressNameUtil.getHeadText(name), name, contact.address);
    }
}
