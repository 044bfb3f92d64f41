package com.sd.quantum.email.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.manager.UrlManager;

import unnamed.LanguageUtil;

/**
 * The privacy policy page, loaded in a web view as ThirdPartyExplainActivity loads its page.
 */
public class PersonInfoProtectActivity extends BaseActivity {

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_web_page);
        findViewById(R.id.iv_web_back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.tv_web_title)).setText(pageTitle());
        WebView webView = findViewById(R.id.wv_web_page);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // The English page only when the app language is English, as on the third-party page.
        webView.loadUrl(pageUrl(LanguageUtil.isEnglishLanguage(this)));
    }

    public int pageTitle() {
        return R.string.login_tip_four;
    }

    public String pageUrl(boolean english) {
        return english ? UrlManager.PROTECTION_POLICY_URL_EN : UrlManager.PROTECTION_POLICY_URL;
    }
}
