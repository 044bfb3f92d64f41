/*
 * Reads the file named by LOG_PATH whole, as UTF-8 text, and shows it under the file's name; any
 * read error, such as a missing file, shows the no-log text instead.
 */
package com.sd.quantum.email.activity;

import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shows the text of the log file at LOG_PATH.
 */
public class LogViewActivity extends BaseActivity {

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_log_view);
        findViewById(R.id.iv_log_back).setOnClickListener(v -> onBackPressed());
        // A missing extra becomes the path "null", whose read fails and so shows the no-log text.
        File logFile = new File(String.valueOf(getIntent().getStringExtra("LOG_PATH")));
        ((TextView) findViewById(R.id.tv_log_name)).setText(logFile.getName());
        TextView contentView = findViewById(R.id.tv_log_content);
        try {
            contentView.setText(new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            contentView.setText(R.string.setting_upload_log_no_log);
        }
    }
}
