/*
 * Fills EmailWidgetHelper's dialog with the no-subject message and a send button, and adapts its
 * own two listener types onto the helper's.
 */
package unnamed;

import android.content.Context;

import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.widget.EmailWidgetHelper;

/**
 * Asks whether to send a mail without a subject.
 */
public class TipDialog extends EmailWidgetHelper {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public TipDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.edit_mail_no_subject_tip));
        setConfirmText(context.getString(R.string.edit_mail_send));
    }

    public void setConfirmListener(OnConfirmListener listener) {
        // The cast selects the inherited overload that takes ConfirmListener; the method reference
        // alone would also fit this method.
        setConfirmListener((ConfirmListener) listener::onConfirm);
    }

    public void setCancelListener(OnCancelListener listener) {
        // cancelAction is inherited from EmailWidgetHelper.
        cancelAction = listener::onCancel;
    }
}
