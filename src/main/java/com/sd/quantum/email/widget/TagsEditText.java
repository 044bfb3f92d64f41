package com.sd.quantum.email.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.sd.quantum.email.model.ContactItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.SimpleTextWatcher;

/**
 * A recipient line: addresses separated by a space, ';' or ','. Each address followed by a separator is a tag,
 * shown on a tinted background while shouldFormat is set; the text after the last separator is still being typed.
 */
public class TagsEditText extends AppCompatEditText {

    /** whether the lines tint their tags after a change; shared by all lines */
    public static boolean shouldFormat = true;

    private static final Pattern TAG = Pattern.compile("([^\\s;,]+)[\\s;,]");

    /**
     * An address in the line, where it starts.
     */
    public static class Tag {
        public final String text;
        public final int position;

        Tag(String text, int position) {
            this.text = text;
            this.position = position;
        }
    }

    /** the nicknames of the addresses that came with one */
    private final Map<String, String> nicknames = new HashMap<>();

    public TagsEditText(Context context) {
        super(context);
        init();
    }

    public TagsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (shouldFormat) {
                    format(s);
                }
            }
        });
    }

    private static void format(Editable text) {
        for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            text.removeSpan(span);
        }
        Matcher m = TAG.matcher(text);
        while (m.find()) {
            text.setSpan(new BackgroundColorSpan(0x33888888), m.start(1), m.end(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public List<Tag> getTagList() {
        List<Tag> tags = new ArrayList<>();
        Matcher m = TAG.matcher(getText() == null ? "" : getText());
        while (m.find()) {
            tags.add(new Tag(m.group(1), m.start(1)));
        }
        return tags;
    }

    /**
     * The tags as contacts, each once, with the nickname it came with.
     */
    public List<ContactItem> getTags() {
        List<ContactItem> contacts = new ArrayList<>();
        for (Tag tag : getTagList()) {
            ContactItem item = new ContactItem(tag.text, nicknames.get(tag.text));
            if (!contacts.contains(item)) {
                contacts.add(item);
            }
        }
        return contacts;
    }

    /**
     * Replaces the line with these contacts as tags.
     */
    public void setTags(List<ContactItem> contacts) {
        StringBuilder text = new StringBuilder();
        if (contacts != null) {
            for (ContactItem contact : contacts) {
                nicknames.put(contact.address, contact.nickname);
                text.append(contact.address).append(' ');
            }
        }
        setText(text);
        setSelection(length());
    }

    /**
     * Makes a contact a tag in place of the address being typed.
     */
    public void addContactTag(ContactItem contact) {
        String text = getText() == null ? "" : getText().toString();
        int end = Math.max(Math.max(text.lastIndexOf(' '), text.lastIndexOf(';')), text.lastIndexOf(','));
        nicknames.put(contact.address, contact.nickname);
        setText(text.substring(0, end + 1) + contact.address + " ");
        setSelection(length());
    }

    /**
     * Whether the line takes typing.
     */
    public boolean isInputEnabled() {
        return isEnabled();
    }
}
