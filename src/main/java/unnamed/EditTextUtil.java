package unnamed;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.sd.quantum.email.model.TextItem;

import java.util.List;

/**
 * 输入框的提示与样式文字
 */
public class EditTextUtil {

    /**
     * A hint in its own size (sp), whatever size the typed text has.
     */
    public static void setHint(EditText editText, String hint, int sizeSp) {
        SpannableString text = new SpannableString(hint);
        text.setSpan(new AbsoluteSizeSpan(sizeSp, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(text);
    }

    /**
     * A hint, and at most maxLength characters.
     */
    public static void setHintAndMaxLength(EditText editText, String hint, int maxLength) {
        editText.setHint(hint);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Shows the pieces one after another, each in its typeface style and colour.
     */
    public static void setTextItems(List<TextItem> items, TextView view) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (TextItem item : items) {
            int start = text.length();
            text.append(item.text);
            text.setSpan(new StyleSpan(item.style), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(item.color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
    }
}
