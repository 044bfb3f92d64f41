package com.sd.quantum.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.sd.quantum.email.activity.SendActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.richeditor.RichEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import jakarta.mail.internet.MimeMessage;

/**
 * Writing mail from the app's start with GreenMail accounts bound: compose and send, reply and forward, quick
 * replies and drafts.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeJobsTest extends AppDriver {

    private static final String ALICE = "alice@example.net";
    private static final String BOB = "bob@example.net";

    /** What Bob's GreenMail inbox holds. */
    private MimeMessage[] bobs() {
        mail.setUser(BOB, BOB, "pw-" + BOB);
        return mail.getReceivedMessagesForDomain(BOB);
    }

    /** The compose screen from the mailbox's write button. */
    private static SendActivity write(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.iv_edit).performClick();
        return next(main, SendActivity.class);
    }

    private static void fill(SendActivity send, String to, String subject, String body) {
        type(send.getWindow().getDecorView(), R.id.tet_to_edit, to);
        type(send.getWindow().getDecorView(), R.id.activity_send_subject_et, subject);
        ((RichEditor) send.findViewById(R.id.rich_editor)).setHtml(body);
    }

    /** Picks a type of the encryption panel: 0 none, 1 key, 2 password. */
    private static void keyType(SendActivity send, int type) {
        send.findViewById(R.id.iv_msg_send_encrypt).performClick();
        idle(Duration.ZERO);
        ((androidx.recyclerview.widget.RecyclerView) send.findViewById(R.id.rv_key_type)).getChildAt(type).findViewById(R.id.ll_key_type_item).performClick();
    }

    private static String toast() {
        idle(Duration.ZERO);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aWrittenMailReachesItsRecipientAndTheCheckedMistakesStopIt() throws Exception {
        bobs();
        MainActivity main = inMailbox(ALICE);
        SendActivity send = write(main);

        fill(send, "", "Hello Bob", "Hi there");
        send.findViewById(R.id.title_bar_send_iv).performClick();
        assertEquals(send.getString(R.string.edit_mail_enter_recipient), toast());

        fill(send, "not-an-address", "Hello Bob", "Hi there");
        send.findViewById(R.id.title_bar_send_iv).performClick();
        assertEquals(send.getString(R.string.edit_mail_recipient_format_tip), toast());

        fill(send, BOB, "", "Hi there");
        send.findViewById(R.id.title_bar_send_iv).performClick();
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(ask).contains(send.getString(R.string.edit_mail_no_subject_tip)));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(0, bobs().length);

        fill(send, BOB, "Hello Bob", "Hi there");
        keyType(send, 0);
        send.findViewById(R.id.title_bar_send_iv).performClick();
        waitFor(() -> bobs().length == 1);
        assertEquals("Hello Bob", bobs()[0].getSubject());
        assertTrue(GreenMailUtil.getBody(bobs()[0]).contains("Hi there"));
        waitFor(send::isFinishing);
    }
}
