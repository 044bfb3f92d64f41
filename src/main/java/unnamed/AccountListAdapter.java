package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.sd.quantum.email.kit.EmailKit;

import java.util.List;

/**
 * The mail accounts of the user, in the main screen's drawer: a head, the mail name and the address.
 */
public class AccountListAdapter extends SimpleListAdapter<EmailKit.Config> {

    public AccountListAdapter(Context context, List<EmailKit.Config> accounts) {
        super(context, accounts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmailKit.Config config = items.get(position);
        String name = TextUtils.isEmpty(config.getMailName()) ? config.getAccount() : config.getMailName();
        return row(convertView, null, AddressNameUtil.getHeadText(name), name, config.getAccount());
    }
}
