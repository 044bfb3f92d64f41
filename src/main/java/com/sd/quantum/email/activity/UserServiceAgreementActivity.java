package com.sd.quantum.email.activity;

import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.manager.UrlManager;

/**
 * The user service agreement page, shown like the privacy policy page.
 */
public class UserServiceAgreementActivity extends PersonInfoProtectActivity {

    @Override
    public int pageTitle() {
        return R.string.login_tip_three;
    }

    @Override
    public String pageUrl(boolean english) {
        return english ? UrlManager.SERVICE_AGREEMENT_URL_EN : UrlManager.SERVICE_AGREEMENT_URL;
    }
}
