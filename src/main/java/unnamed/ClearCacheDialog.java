package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.widget.EmailWidgetHelper;

/**
 * A yes/no dialog (clearing the cache, calling or writing to an address): a title, a text, and the two buttons.
 */
public class ClearCacheDialog extends EmailWidgetHelper {

    public interface SaveClickListener {
        void SaveOnClick();
    }

    public interface CancelClickListener {
        void onCancelClick();
    }

    public ClearCacheDialog(Context context) {
        super(context);
    }

    public void setSaveClickListener(SaveClickListener listener) {
        setConfirmListener(listener::SaveOnClick);
    }

    public void setCancelClickListener(CancelClickListener listener) {
        cancelAction = listener::onCancelClick;
    }

    /**
     * Same as setTitle.
     */
    public void setDialogTitle(String text) {
        setTitle(text);
    }

    /**
     * Same as setMessage.
     */
    public void setDialogContent(String text) {
        setMessage(text);
    }

    /**
     * The gravity of the text, Gravity.CENTER for a short one.
     */
    public void setContentGravity(int gravity) {
        ((TextView) findViewById(R.id.tv_widget_message)).setGravity(gravity);
    }
}
