package unnamed;

import android.content.Context;

import com.sd.quantum.email.contact.LocalContactSort;

import java.util.List;

/**
 * The contacts a search found; as ContactAdapter.
 */
public class ContactSearchAdapter extends ContactAdapter {

    public ContactSearchAdapter(Context context, List<LocalContactSort> contacts, boolean showLetter) {
        super(context, contacts, showLetter);
    }

    /**
     * Same as setData.
     */
    public void updateContacts(List<LocalContactSort> contacts) {
        setData(contacts);
    }
}
