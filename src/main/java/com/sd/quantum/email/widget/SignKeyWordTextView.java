package com.sd.quantum.email.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

import unnamed.ThemeColorUtil;

/**
 * A text whose every occurrence of a search keyword, in any case, is shown in the theme colour.
 */
public class SignKeyWordTextView extends AppCompatTextView {

    public SignKeyWordTextView(Context context) {
        super(context);
    }

    public SignKeyWordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Marks the keyword in the text set; an empty keyword marks nothing.
     */
    public void setSignText(String keyword) {
        String text = getText().toString();
        SpannableString marked = new SpannableString(text);
        if (!TextUtils.isEmpty(keyword)) {
            int len = keyword.length();
            for (int at = 0; at + len <= text.length(); at++) {
                if (text.regionMatches(true, at, keyword, 0, len)) {
                    marked.setSpan(new ForegroundColorSpan(ThemeColorUtil.getThemeColor(getContext())), at, at + len,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    at += len - 1;
                }
            }
        }
        setText(marked);
    }
}
