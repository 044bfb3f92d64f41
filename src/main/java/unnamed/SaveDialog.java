/*
 * Sets up the shared dialog with a title, a visible third button labelled leave, and a confirm
 * button labelled save. Each setter wires one button to its callback.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.widget.EmailWidgetHelper;

/**
 * Asks, when leaving a mail being written, whether to save it to Drafts: leave without saving, stay, or save.
 */
public class SaveDialog extends EmailWidgetHelper {

    public interface LeaveCallback {
        void onLeave();
    }

    public interface CancelCallback {
        void onCancel();
    }

    public interface SaveCallback {
        void SaveOnClick();
    }

    public SaveDialog(Context context) {
        super(context);
        setTitle(context.getString(R.string.save_dialog_title));
        other.setText(context.getString(R.string.save_dialog_leave));
        other.setVisibility(View.VISIBLE);
        setConfirmText(context.getString(R.string.save_dialog_save));
    }

    public void setLeaveCallback(LeaveCallback callback) {
        // A null callback only fails when leave is tapped, since the lambda calls it then.
        other.setOnClickListener(v -> callback.onLeave());
    }

    public void setCancelCallback(CancelCallback callback) {
        // A method reference fails here at once on a null callback. What runs around the call is
        // left to EmailWidgetHelper.
        cancelAction = callback::onCancel;
    }

    public void setSaveCallback(SaveCallback callback) {
        setConfirmListener(callback::SaveOnClick);
    }
}
