/*
 * Robolectric tests of the AI assistant, opened from the compose screen and from the mail reader,
 * against the back end the driver base class provides. The helpers aiOn and assistant bring up the
 * assistant, from a new mail or from a mail delivered through GreenMail; the tests then read its
 * sheet from the latest dialog, type into it, and wait until the streamed answer has ended before
 * reading it. An answer is applied to the editor, turned into a reply draft, or replaced by an
 * error toast when the back end is set to fail the AI call.
 */
package com.sd.quantum.email;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.email.activity.SendActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.richeditor.RichEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The AI assistant from the app's start, on the back-end stand-in's AI chat.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantJobsTest extends AppDriver {

    private static final String ALICE = "alice@example.net";

    /** The text of the last answer a list of AI answers shows, once the stream has ended (its send button is back). */
    private static String answer(View sheet, int send, RecyclerView answers) throws InterruptedException {
        // A visible send button alone is not enough: the answer list must also hold at least one
        // row for there to be text to read.
        waitFor(() -> sheet.findViewById(send).getVisibility() == View.VISIBLE && answers.getChildCount() > 0);
        // A further 100 ms of idling lets the newest row bind its final text before it is read.
        idle(java.time.Duration.ofMillis(100));
        // Only the newest row is read, because the list can also hold earlier answers.
        return texts(answers.getChildAt(answers.getChildCount() - 1).findViewById(R.id.et_ai_result));
    }

    /** A new mail with this body, its AI button tapped. */
    private static SendActivity aiOn(MainActivity main, String body) throws InterruptedException {
        main.findViewById(R.id.iv_edit).performClick();
        SendActivity send = next(main, SendActivity.class);
        ((RichEditor) send.findViewById(R.id.rich_editor)).setHtml(body);
        // Tapping the AI button opens the assistant as a dialog, which callers reach through
        // ShadowDialog.getLatestDialog.
        send.findViewById(R.id.iv_send_ai).performClick();
        return send;
    }

    @Test
    public void anAiWrittenMailIsStreamedAndPutIntoTheBody() throws Exception {
        SendActivity send = aiOn(inMailbox(ALICE), "");
        RichEditor editor = send.findViewById(R.id.rich_editor);
        // The sheet's views are looked up in the dialog's own decor view, not in the activity's
        // window.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(sheet, R.id.et_ai_keyword, "team picnic on Friday");
        type(sheet, R.id.et_ai_email_sub, "Picnic");
        sheet.findViewById(R.id.tv_ai_write_send).performClick();
        RecyclerView answers = sheet.findViewById(R.id.rv_ai_content);
        String text = answer(sheet, R.id.tv_ai_write_send, answers);
        // The generated mail must echo the keyword typed into the sheet.
        assertTrue(text.contains("picnic"));
        // Applying the newest answer must place its text in the rich editor; waitFor gives the
        // editor time to update before the check.
        answers.getChildAt(answers.getChildCount() - 1).findViewById(R.id.tv_ai_apply).performClick();
        waitFor(() -> editor.getHtml().contains("picnic"));
    }

    /** A mail from Carol opened in the reader, this tool of its assistant chosen and its consent given (the tool's sheet is the latest dialog). */
    private com.sd.quantum.email.activity.WatchActivity assistant(String subject, String body, int tool) throws Exception {
        // Carol's mail is delivered to Alice's GreenMail account before the mailbox opens, so the
        // sync lists it.
        mail.setUser(ALICE, ALICE, "pw-" + ALICE).deliver(com.icegreen.greenmail.util.GreenMailUtil.createTextEmail(ALICE,
                "carol@example.net", subject, body, mail.getSmtp().getServerSetup()));
        com.sd.quantum.email.activity.WatchActivity reader = open(inMailbox(ALICE), subject);
        // A filled recipients container shows the mail has loaded; the extra second of idling lets
        // the reader settle before the AI button is tapped.
        waitFor(() -> !texts(reader.findViewById(R.id.to_container)).isEmpty());
        idle(java.time.Duration.ofSeconds(1));
        reader.findViewById(R.id.iv_msg_ai).performClick();
        // Tapping the tool opens a consent dialog, and confirming it leaves the tool's sheet as
        // the latest dialog, which callers then read.
        ShadowDialog.getLatestDialog().findViewById(tool).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_widget_confirm).performClick();
        return reader;
    }

    @Test
    public void aMailIsSummarisedAfterTheConsentTheAssistantAsksFor() throws Exception {
        assistant("Quarterly plan", "We ship the harbour bridge in May.", R.id.ll_summary_email);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        android.widget.EditText summary = sheet.findViewById(R.id.et_ai_sum_result);
        // The summary field is polled until it mentions a phrase from the body.
        waitFor(() -> summary.getText().toString().contains("harbour bridge"));
    }

    @Test
    public void anAiReplyBecomesAReplyDraftHoldingItsText() throws Exception {
        com.sd.quantum.email.activity.WatchActivity reader = assistant("Dinner", "Are you free on Saturday?", R.id.ll_reply_email);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(sheet, R.id.et_ai_reply_keyword, "gladly, at seven");
        sheet.findViewById(R.id.tv_ai_reply_send).performClick();
        RecyclerView answers = sheet.findViewById(R.id.rv_ai_content_reply);
        // The reply answer must echo the typed keywords.
        assertTrue(answer(sheet, R.id.tv_ai_reply_send, answers).contains("gladly, at seven"));
        answers.getChildAt(answers.getChildCount() - 1).findViewById(R.id.tv_ai_apply).performClick();
        // Applying a reply answer starts the compose screen from the reader; endsWith allows a
        // prefix in front of the original subject.
        SendActivity reply = next(reader, SendActivity.class);
        assertTrue(((android.widget.TextView) reply.findViewById(R.id.activity_send_subject_et)).getText().toString().endsWith("Dinner"));
        assertTrue(((RichEditor) reply.findViewById(R.id.rich_editor)).getHtml().contains("gladly, at seven"));
    }

    @Test
    public void anAiServiceThatIsNotThereIsToldAndEndsTheAnswer() throws Exception {
        // The back end's ai_fail setting is set to "404" before the mailbox opens, so the write
        // request below fails.
        backend.setting("ai_fail", new com.google.gson.JsonPrimitive("404"));
        SendActivity send = aiOn(inMailbox(ALICE), "");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(sheet, R.id.et_ai_keyword, "team picnic on Friday");
        sheet.findViewById(R.id.tv_ai_write_send).performClick();
        waitFor(() -> send.getString(R.string.ai_servers_err).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // After the error the send button must come back, so the sheet is not left waiting on a
        // stream.
        waitFor(() -> sheet.findViewById(R.id.tv_ai_write_send).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theWriteAssistantPolishesTheBodyAndCoversIt() throws Exception {
        // The polishing tool works on this existing body.
        SendActivity send = aiOn(inMailbox(ALICE), "<div>meeting moved to monday</div>");
        RichEditor editor = send.findViewById(R.id.rich_editor);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_polishing_email).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        android.widget.EditText result = sheet.findViewById(R.id.et_ai_optimize_result);
        // The polished result must keep the body's text and end with "Best regards.".
        waitFor(() -> result.getText().toString().contains("meeting moved to monday") && result.getText().toString().endsWith("Best regards."));
        sheet.findViewById(R.id.ll_ai_optimize_cover).performClick();
        // Covering replaces the editor's content; "here is my reply" is absent from the original
        // body, so a match shows the assistant's text was put in.
        waitFor(() -> editor.getHtml().contains("here is my reply"));
    }
}
