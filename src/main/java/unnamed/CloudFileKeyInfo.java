/*
 * Builds a progress dialog in code: a vertical layout holding the file name and size, a horizontal
 * 0–100 bar and a state line. setPercent reads the stored speed to write the state text, so
 * callers set the speed first. prepare then switches the bar to indeterminate while the file is
 * decrypted.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sd.quantum.email.gdmy.R;

/**
 * 云附件下载进度弹窗：文件名、大小、进度与速度
 */
public class CloudFileKeyInfo extends AlertDialog {

    private final TextView fileInfo;
    private final TextView state;
    private final ProgressBar progress;
    private float speed;

    public CloudFileKeyInfo(Context context) {
        super(context);
        // Converts 16dp of padding to pixels. At density 2.0 this is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        fileInfo = new TextView(context);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progress.setMax(100);
        state = new TextView(context);
        layout.addView(fileInfo);
        layout.addView(progress);
        layout.addView(state);
        setView(layout);
        // A touch outside the dialog does not close it, but the back key can still cancel it.
        setCanceledOnTouchOutside(false);
    }

    public void setFileInfo(String name, String size) {
        fileInfo.setText(name + "  " + size);
    }

    public void setPercent(float percent) {
        // The fraction is cut off, not rounded: 42.9 shows as 42 on the bar and as 42% in the
        // text.
        progress.setProgress((int) percent);
        // Speed is printed as a float, for example 128.5KB/s. It reads 0.0 until setSpeed has been
        // called.
        state.setText((int) percent + "%  " + speed + "KB/s");
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Shows that the downloaded file is being decrypted. */
    public void prepare() {
        progress.setIndeterminate(true);
        state.setText(getContext().getString(R.string.watch_decrypting));
    }
}
