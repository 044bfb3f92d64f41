/*
 * Hosts a contenteditable page built from PAGE and drives it with JavaScript. Each public setter
 * becomes a script handed to exec, which queues it until the page has loaded; onPageFinished then
 * runs the queue in order. The page calls back through the Bridge object registered as "Android":
 * onChange sends the body HTML and onState a comma list of active formats. Both are moved to the
 * main thread, where the cached contents are updated and the listeners told. getHtml returns that
 * cache, set by setHtml or the page's reports, and never reads the page itself.
 */
package com.sd.quantum.email.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The mail body editor: an editable page in a WebView. HTML goes in and comes out; the page reports each change
 * of its text and of the formatting at the cursor, and formats the selection on request.
 */
public class RichEditor extends WebView {

    /** the formatting at the cursor */
    public enum Type {
        BOLD, ITALIC, UNDERLINE, ORDEREDLIST, UNORDEREDLIST, JUSTIFYCENTER
    }

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    public interface OnDecorationChangeListener {
        void onDecorationChange(String text, List<Type> types);
    }

    /**
     * The script keeps the editing div in e. changed() reports its HTML after each input, and
     * state() reports which of six commands are active after keys and clicks. exec(c,v) runs an
     * editing command and then reports both, so formatting asked for by the app also reaches the
     * listeners. The names state() pushes must match the Type constants, because onState parses
     * them with valueOf.
     */
    private static final String PAGE = "<html><head><meta name='viewport' content='width=device-width'>"
            + "<style>body{margin:0;padding:8px}#editor{min-height:100%;outline:none}"
            + "#editor:empty:before{content:attr(placeholder);color:#9e9e9e}img{max-width:100%}</style></head>"
            + "<body><div id='editor' contenteditable='true'></div><script>"
            + "var e=document.getElementById('editor');"
            + "function changed(){Android.onChange(e.innerHTML);}"
            + "function state(){var t=[];['bold','italic','underline'].forEach(function(c){if(document.queryCommandState(c))t.push(c.toUpperCase());});"
            + "if(document.queryCommandState('insertOrderedList'))t.push('ORDEREDLIST');"
            + "if(document.queryCommandState('insertUnorderedList'))t.push('UNORDEREDLIST');"
            + "if(document.queryCommandState('justifyCenter'))t.push('JUSTIFYCENTER');Android.onState(t.join(','));}"
            + "e.addEventListener('input',changed);e.addEventListener('keyup',state);e.addEventListener('click',state);"
            + "function exec(c,v){document.execCommand(c,false,v);changed();state();}"
            + "</script></body></html>";

    /**
     * Bridge calls arrive on a WebView thread, not the UI thread; this handler moves them to the
     * main thread, where contents and the listeners are used.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Last HTML known for the body, from setHtml or from the page; starts empty.
     */
    private String contents = "";
    /**
     * False until the page has loaded; before that scripts could not find e, so exec queues them
     * in pending.
     */
    private boolean ready;
    private final List<String> pending = new ArrayList<>();
    private OnTextChangeListener textChangeListener;
    private OnDecorationChangeListener decorationChangeListener;

    public RichEditor(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // "Android" is the name the page's script calls; renaming it here or in PAGE cuts off
        // every report from the page.
        addJavascriptInterface(new Bridge(), "Android");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // ready is set before the flush, so scripts asked for during it run at once, after
                // the queued ones.
                ready = true;
                for (String script : pending) {
                    evaluateJavascript(script, null);
                }
                pending.clear();
            }
        });
        loadDataWithBaseURL("file:///", PAGE, "text/html", "utf-8", null);
    }

    /** What the page tells the app, on the page's thread. */
    private class Bridge {
        @JavascriptInterface
        public void onChange(String html) {
            main.post(() -> {
                contents = html;
                if (textChangeListener != null) {
                    textChangeListener.onTextChange(html);
                }
            });
        }

        @JavascriptInterface
        public void onState(String names) {
            main.post(() -> {
                List<Type> types = new ArrayList<>();
                // An empty report splits into one empty string, which is skipped: "BOLD,ITALIC"
                // gives [BOLD, ITALIC] and "" gives an empty list.
                for (String name : names.split(",")) {
                    if (!name.isEmpty()) {
                        types.add(Type.valueOf(name));
                    }
                }
                if (decorationChangeListener != null) {
                    // Sends the cached contents, not fresh page text, along with the formats.
                    decorationChangeListener.onDecorationChange(contents, types);
                }
            });
        }
    }

    /**
     * Runs the script now or keeps it for onPageFinished; queued scripts run in the order they
     * were added.
     */
    private void exec(String script) {
        if (ready) {
            evaluateJavascript(script, null);
        } else {
            pending.add(script);
        }
    }

    /**
     * Makes a single-quoted JavaScript literal. Backslashes are doubled first, so the escapes
     * added afterwards are not doubled again. Quotes and newlines are then escaped and carriage
     * returns dropped: a'b becomes 'a\'b'.
     */
    private static String quote(String text) {
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "") + "'";
    }

    private static String css(int color) {
        // Masks off the alpha byte and writes RGB as six hex digits in quotes: 0xFFFF0000 gives
        // '#FF0000'. Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "'#%06X'", color & 0xFFFFFF);
    }

    public void setHtml(String html) {
        // Null becomes empty, and the cache is set at once, so getHtml returns it even before the
        // page has loaded.
        contents = html == null ? "" : html;
        exec("e.innerHTML=" + quote(contents) + ";");
    }

    public String getHtml() {
        return contents;
    }

    public void setPlaceholder(String placeholder) {
        exec("e.setAttribute('placeholder'," + quote(placeholder) + ");");
    }

    public void setEditorFontColor(int color) {
        exec("e.style.color=" + css(color) + ";");
    }

    /**
     * The least height of the editing area, in CSS pixels.
     */
    public void setEditorHeight(int height) {
        exec("e.style.minHeight='" + height + "px';");
    }

    public void focusEditor() {
        requestFocus();
        // Android focus first, then the caret goes into the div so that typing lands in the
        // editor.
        exec("e.focus();");
    }

    public void insertImage(String path, String alt, int width) {
        // Focusing the div first makes insertHTML insert at its caret, and the trailing <br>
        // starts a new line after the image. The whole tag passes through quote, so the outer
        // script stays a valid literal.
        exec("e.focus();exec('insertHTML'," + quote("<img src=\"" + path + "\" alt=\"" + alt + "\" width=\"" + width + "\"><br>") + ");");
    }

    public void setBold() {
        // Toggles bold on the selection through the page's exec, which then reports text and
        // formats.
        exec("exec('bold');");
    }

    public void setItalic() {
        exec("exec('italic');");
    }

    /**
     * A numbered list at the cursor, or none.
     */
    public void setLineNumber() {
        exec("exec('insertOrderedList');");
    }

    /**
     * A bulleted list at the cursor, or none.
     */
    public void setLinePoint() {
        exec("exec('insertUnorderedList');");
    }

    public void setAlignCenter() {
        exec("exec('justifyCenter');");
    }

    public void setTextColor(int color) {
        exec("exec('foreColor'," + css(color) + ");");
    }

    /**
     * The background of the selected text, once the page is up; before, the editor's own background.
     */
    @Override
    public void setBackgroundColor(int color) {
        // Which meaning the call has depends only on ready.
        if (ready) {
            exec("exec('hiliteColor'," + css(color) + ");");
        } else {
            super.setBackgroundColor(color);
        }
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setOnDecorationChangeListener(OnDecorationChangeListener listener) {
        decorationChangeListener = listener;
    }
}
