package unnamed;

import android.content.Context;

import com.sd.quantum.email.widget.EmailWidgetHelper;

/**
 * A dialog that asks before an AI or account action: a title, a text, and save (confirm) and cancel buttons whose
 * texts and listeners the caller sets.
 */
public class AiInstructionDialog extends EmailWidgetHelper {

    public interface AiInstructionSaveListener {
        void SaveOnClick();
    }

    public interface AiInstructionCancelListener {
        void onCancel();
    }

    public interface OnSaveClickListener {
        void SaveOnClick();
    }

    public interface OnCancelClickListener {
        void onCancel();
    }

    public AiInstructionDialog(Context context) {
        super(context);
    }

    public void setSaveListener(AiInstructionSaveListener listener) {
        setConfirmListener(listener::SaveOnClick);
    }

    public void setCancelListener(AiInstructionCancelListener listener) {
        cancelAction = listener::onCancel;
    }

    /**
     * Same as setSaveListener.
     */
    public void setOnSaveClickListener(OnSaveClickListener listener) {
        setConfirmListener(listener::SaveOnClick);
    }

    /**
     * Same as setCancelListener.
     */
    public void setOnCancelClickListener(OnCancelClickListener listener) {
        cancelAction = listener::onCancel;
    }

    /**
     * Same as setTip.
     */
    public void setTipText(String text) {
        setTip(text);
    }

    /**
     * Same as setCancelText.
     */
    public void setNegativeText(String text) {
        setCancelText(text);
    }

    /**
     * Same as setConfirmText.
     */
    public void setPositiveText(String text) {
        setConfirmText(text);
    }

    /**
     * Same as setConfirmText.
     */
    public void setSureText(String text) {
        setConfirmText(text);
    }

    /**
     * Same as setConfirmText.
     */
    public void setSaveText(String text) {
        setConfirmText(text);
    }

    public void setPositiveTextColor(int color) {
        confirm.setTextColor(color);
    }

    /**
     * Same as setPositiveTextColor.
     */
    public void setSaveColor(int color) {
        setPositiveTextColor(color);
    }
}
