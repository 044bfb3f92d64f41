/*
 * Offers the four fixed counts in a single-choice list with the saved count checked; a pick stores
 * it, hands it to UIDHandler and closes the page.
 */
package com.sd.quantum.email.activity;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.UIDHandler;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import java.util.Arrays;

/**
 * How many mails a list load brings: the saved count, which the mail engine takes at once.
 */
public class MailSyncCountActivity extends BaseActivity {

    private static final Integer[] COUNTS = {10, 20, 50, 100};

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_mail_sync_count);
        findViewById(R.id.iv_sync_count_back).setOnClickListener(v -> onBackPressed());
        ListView countView = findViewById(R.id.lv_sync_count);
        countView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        countView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, COUNTS));
        // A saved count that is not one of the four gives index -1, which matches no row, so none
        // shows checked.
        countView.setItemChecked(Arrays.asList(COUNTS).indexOf(SharePreferenceUtil.getMailLoadCount(this)), true);
        countView.setOnItemClickListener((parent, view, position, id) -> {
            // The preference keeps the choice for later launches; UIDHandler gets the same value
            // for the running session.
            SharePreferenceUtil.setMailLoadCount(this, COUNTS[position]);
            UIDHandler.setLoadCount(COUNTS[position]);
            finish();
        });
    }
}
