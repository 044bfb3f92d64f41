package com.sd.quantum.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.gdmy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Keys and encryption from the app's start, on the quantum-key SDK stand-in and the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN") // elsewhere the app keeps to a soft key, whose pull the licence check refuses
public class KeyJobsTest extends AppDriver {

    private static final String ALICE = "alice@example.net";

    private static String text(MainActivity main, int id) {
        return ((android.widget.TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void afterBindingTheKeyIsReadyAndTheLogoPanelShowsItsQuota() throws Exception {
        MainActivity main = inMailbox(ALICE);
        waitFor(() -> CipherCache.isSucceed() && main.findViewById(R.id.ll_cipher_loaded_info).getVisibility() == View.VISIBLE);
        assertEquals("0", CipherCache.ukeyType);
        assertTrue(org.litepal.LitePal.count(com.sd.quantum.email.table.LocalPlatformAuthToken.class) > 0);
        long total = Long.parseLong(text(main, R.id.tv_total_cipher));
        assertEquals(total - Long.parseLong(text(main, R.id.tv_used_cipher)), Long.parseLong(text(main, R.id.tv_residue_cipher)));
        assertTrue(total > 0);
    }

    /** The key screen from the settings. */
    private static com.sd.quantum.email.activity.CipherAndOrgActivity keyScreen(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.iv_setting).performClick();
        com.sd.quantum.email.activity.SettingActivity settings = next(main, com.sd.quantum.email.activity.SettingActivity.class);
        settings.findViewById(R.id.ll_cipher_and_org).performClick();
        return next(settings, com.sd.quantum.email.activity.CipherAndOrgActivity.class);
    }

    @Test
    public void aSimKeyIsNotPulledAsASoftKey() throws Exception {
        MainActivity main = inMailbox(ALICE);
        waitFor(CipherCache::isSucceed);
        com.sd.quantum.email.activity.CipherAndOrgActivity keys = keyScreen(main);
        keys.findViewById(R.id.tv_pull_cipher).performClick();
        idle(java.time.Duration.ZERO);
        String said = ShadowToast.getTextOfLatestToast();
        assertTrue(said, said.equals(keys.getString(R.string.cipher_sufficient)) || said.equals(keys.getString(R.string.main_security_medium_eight))
                || said.equals(keys.getString(R.string.main_security_medium_nine)));
    }

    @Test
    @Config(qualifiers = "en")
    public void aSoftKeyPullIsRefusedByTheLicenceCheck() throws Exception {
        MainActivity main = inMailbox(ALICE);
        com.sd.quantum.email.activity.CipherAndOrgActivity keys = keyScreen(main);
        ShadowToast.reset();
        keys.findViewById(R.id.tv_pull_cipher).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("licence"));
        assertTrue(!CipherCache.isSucceed());
    }
}
