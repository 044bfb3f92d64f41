/*
 * Shows a titled message dialog and, on confirm or cancel, dismisses it before running the
 * matching action. The two show overloads take two pairs of listener interfaces of the same shape
 * and turn both into Runnables, so the dialog itself handles only one form.
 */
package unnamed;

import android.content.Context;

import com.sd.quantum.email.widget.EmailWidgetHelper;

/**
 * Explains why the app asks for a permission before it asks: confirm goes on to the request, cancel drops it.
 */
public class PermissionDialog extends EmailWidgetHelper {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void cancel();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void cancel();
    }

    private final Runnable onConfirm;
    private final Runnable onCancel;

    /**
     * Private, so a dialog is only built through show.
     */
    private PermissionDialog(Context context, String title, String message, Runnable onConfirm, Runnable onCancel) {
        super(context);
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        setTitle(title);
        setMessage(message);
    }

    @Override
    protected void onConfirmClicked() {
        dismiss();
        onConfirm.run();
    }

    @Override
    protected void onCancelClicked() {
        dismiss();
        onCancel.run();
    }

    public static void show(Context context, String title, String message, OnConfirmListener confirm, OnCancelListener cancel) {
        // A null listener makes show throw at once, because a method reference on a null receiver
        // fails when it is created.
        new PermissionDialog(context, title, message, confirm::onConfirm, cancel::cancel).show();
    }

    /**
     * Same as the other show.
     */
    public static void show(Context context, String title, String message, ConfirmListener confirm, CancelListener cancel) {
        new PermissionDialog(context, title, message, confirm::onConfirm, cancel::cancel).show();
    }
}
