package unnamed;

import android.content.Context;

import com.sd.quantum.email.contact.LocalContactSort;

import java.util.List;

/**
 * The contacts matching what is typed in a recipient line, and which line (1 To, 2 Cc, 3 Bcc) they are for.
 */
public class ContactAutoCompleteAdapter extends ContactAdapter {

    private int showType;

    public ContactAutoCompleteAdapter(Context context, List<LocalContactSort> contacts) {
        super(context, contacts, false);
    }

    public void show(List<LocalContactSort> contacts, int showType) {
        this.showType = showType;
        setData(contacts);
    }

    public int getShowType() {
        return showType;
    }
}
