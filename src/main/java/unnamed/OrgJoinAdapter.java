/*
 * Lists joined organisations as rows that show a head text made from the name, the name, and the
 * code. Tapping a row puts the code on the system clipboard and then tells an optional listener.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sd.quantum.email.model.OrgJoinItem;

import java.util.List;

/**
 * The organisations the user joined, with their codes; a tap on a row copies its code.
 */
public class OrgJoinAdapter extends SimpleListAdapter<OrgJoinItem> {

    public interface OnCopyListener {
        void onOrgCodeCopied(String code);
    }

    private OnCopyListener copyListener;

    public OrgJoinAdapter(Context context, List<OrgJoinItem> orgs) {
        super(context, orgs);
    }

    public void setOnCopyListener(OnCopyListener listener) {
        copyListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrgJoinItem org = items.get(position);
        View row = row(convertView, null, AddressNameUtil.getHeadText(org.org_name), org.org_name, org.org_code);
        // The click listener is set on every getView call, so a recycled row acts for the
        // organisation it now shows, not the one it showed before.
        row.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("org_code", org.org_code));
            // The copy happens even when no listener is set; the listener is only told afterwards.
            if (copyListener != null) {
                copyListener.onOrgCodeCopied(org.org_code);
            }
        });
        return row;
    }
}
