/*
 * Fills the page with the subject passed in, sends one user message to CodeLogin's streaming AI
 * call and grows the answer in the result field as lines arrive. write checks the keyword, builds
 * the prompt, clears the shared answer buffer and swaps the send button for stop; onChunk, run on
 * the UI thread for each streamed line, appends to that buffer until the stop mark swaps the
 * buttons back. apply returns whatever the result field holds at that moment, so text the user
 * edited there is what goes back.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.bean.AIOLLAMA72bResultBean;
import com.sd.quantum.email.bean.HistoryBean;
import com.sd.quantum.email.gdmy.R;

import java.util.Collections;

import unnamed.AiInstructionDialog;
import unnamed.FolderUtils;
import unnamed.LanguageUtil;

/**
 * The AI writing sheet of SendActivity on a full page: the subject (selectSub) and what the mail should say go to the
 * AI service, its answer streams in, and "use" hands it back as AI_CONTENT and AI_SUBJECT, after a confirmation when
 * the mail already had text (originalContent).
 */
public class AIWriteEmailActivity extends BaseActivity {

    private EditText subjectView, keywordView, resultView;
    private TextView sendView, stopView;
    /**
     * The whole answer so far: each chunk is appended here and the field is reset from it, so the
     * field always shows the full text, not just the last chunk.
     */
    private final StringBuilder answer = new StringBuilder();

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_ai_write_email);
        findViewById(R.id.iv_ai_page_back).setOnClickListener(v -> onBackPressed());
        subjectView = findViewById(R.id.et_ai_page_subject);
        keywordView = findViewById(R.id.et_ai_page_keyword);
        resultView = findViewById(R.id.et_ai_page_result);
        sendView = findViewById(R.id.tv_ai_page_send);
        stopView = findViewById(R.id.tv_ai_page_stop);
        subjectView.setText(getIntent().getStringExtra("selectSub"));
        sendView.setOnClickListener(v -> write());
        // Stop only sets the static CodeLogin.stopInputStream flag; the buttons swap back only
        // when onChunk meets the stop mark or the call fails.
        stopView.setOnClickListener(v -> CodeLogin.stopInputStream = true);
        findViewById(R.id.tv_ai_page_apply).setOnClickListener(v -> apply());
    }

    /**
     * The prompt is built as the sheet builds it: the subject, unless it is the "any subject" label, framed by the
     * subject texts (after it in English, around it otherwise), then the keyword.
     */
    private void write() {
        String keyword = keywordView.getText().toString().trim();
        // Without a keyword no request is made; a subject alone is not enough.
        if (TextUtils.isEmpty(keyword)) {
            showMessage(FolderUtils.getStringById(R.string.setting_keyword_cannot_empty), false);
            return;
        }
        String subject = subjectView.getText().toString().trim();
        String prompt = keyword;
        // With subject "Plan" and keyword "budget", the English prompt is "Plan" + en_end text +
        // "budget", other languages start text + "Plan" + end text + "budget"; an empty subject or
        // the "any subject" label leaves the prompt as "budget" alone.
        if (!TextUtils.isEmpty(subject) && !FolderUtils.getStringById(R.string.ai_email_unlimited_subject).equals(subject)) {
            if (LanguageUtil.isEnglish(this)) {
                prompt = subject + FolderUtils.getStringById(R.string.ai_email_subject_d_en_end) + keyword;
            } else {
                prompt = FolderUtils.getStringById(R.string.ai_email_subject_d_start) + subject + FolderUtils.getStringById(R.string.ai_email_subject_d_end) + keyword;
            }
        }
        HistoryBean message = new HistoryBean();
        message.setRole("user");
        message.setContent(prompt);
        // Cleared before each request so a new answer never continues the previous one.
        answer.setLength(0);
        resultView.setText("");
        showWriting(true);
        // Both callbacks hop to the UI thread before touching views.
        CodeLogin.getAIAnswerContentOLLAMA(Collections.singletonList(message), new CodeLogin.AIRequestCallBack() {
            @Override
            public void success(String data) {
                runOnUiThread(() -> onChunk(data));
            }

            @Override
            public void failed(String msg, String code) {
                runOnUiThread(() -> {
                    showWriting(false);
                    showMessage(FolderUtils.getStringById(R.string.ai_write_err), false);
                });
            }
        });
    }

    /**
     * One streamed line: the stop mark or a done reason ends the answer, a message adds its content.
     */
    private void onChunk(String data) {
        if (CodeLogin.stopMark.equals(data)) {
            showWriting(false);
            return;
        }
        try {
            AIOLLAMA72bResultBean result = new Gson().fromJson(data, AIOLLAMA72bResultBean.class);
            // A line carrying a done_reason adds nothing and does not swap the buttons back; only
            // the stop mark does that.
            if (result == null || !TextUtils.isEmpty(result.getDone_reason())) {
                return;
            }
            // A line without a message shows the service's msg, or a default tip when that is
            // empty, and adds nothing.
            if (result.getMessage() == null) {
                showMessage(TextUtils.isEmpty(result.getMsg()) ? FolderUtils.getStringById(R.string.ai_play_data_tip_five) : result.getMsg(), false);
                return;
            }
            answer.append(result.getMessage().getContent());
            resultView.setText(answer);
            // Moving the cursor to the end keeps the newest text in view as the answer grows.
            resultView.setSelection(resultView.getText().length());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private void showWriting(boolean writing) {
        sendView.setVisibility(writing ? View.GONE : View.VISIBLE);
        stopView.setVisibility(writing ? View.VISIBLE : View.GONE);
    }

    private void apply() {
        String content = resultView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showMessage(FolderUtils.getStringById(R.string.ai_copy_tip_two), false);
            return;
        }
        // With no text in the mail yet the answer is returned at once; otherwise the dialog asks
        // first, and cancel only closes the dialog, leaving this page open.
        if (TextUtils.isEmpty(getIntent().getStringExtra("originalContent"))) {
            finishWith(content);
            return;
        }
        AiInstructionDialog dialog = new AiInstructionDialog(this);
        dialog.setOnSaveClickListener(() -> {
            dialog.dismiss();
            finishWith(content);
        });
        dialog.setOnCancelClickListener(dialog::dismiss);
        dialog.show();
        dialog.setTitleText(getResources().getString(R.string.ai_apply_email_prompts));
        dialog.setContentText(getResources().getString(R.string.ai_apply_email_prompts_content));
    }

    private void finishWith(String content) {
        // AI_SUBJECT is the subject field as it reads now, which may differ from the selectSub
        // that was passed in.
        setResult(RESULT_OK, new Intent().putExtra("AI_CONTENT", content)
                .putExtra("AI_SUBJECT", subjectView.getText().toString().trim()));
        finish();
    }
}
