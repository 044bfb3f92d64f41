/*
 * Shows a help page about adding third-party mail accounts. It hides the native scroll view and
 * shows a web view instead. A second WebView, created in code, is nested inside that web view and
 * loads an English or default-language page from UrlManager, chosen by LanguageUtil.
 */
package com.sd.quantum.email.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.manager.UrlManager;

import unnamed.LanguageUtil;

public class ThirdPartyExplainActivity extends BaseActivity {

    /**
     * Public so other code can reach the container; it is assigned in onIdlePrepare.
     */
    public LinearLayout explainContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_third_party_explain);
        findViewById(R.id.iv_third_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        explainContainer = findViewById(R.id.ll_explain_container);
        NestedScrollView explainScrollView = findViewById(R.id.nsv_third_party_explain);
        WebView explainWebView = findViewById(R.id.wv_third_party_explain);
        TextView explain1 = findViewById(R.id.tv_explain_one);
        TextView explain2 = findViewById(R.id.tv_explain_two);
        TextView thirdPartyTitle = findViewById(R.id.tv_third_party_title);
        TextView thirdAddMailText1 = findViewById(R.id.tv_add_mail_one);
        TextView thirdAddMailTitle1 = findViewById(R.id.tv_add_mail_title_one);
        TextView thirdAddMailTitle2 = findViewById(R.id.tv_add_mail_title_two);
        TextView thirdAddMailText2 = findViewById(R.id.tv_add_mail_two);
        TextView thirdAddMailText3 = findViewById(R.id.tv_add_mail_three);
        ImageView thirdAddMailImageView1 = findViewById(R.id.iv_lz_one);

        // The native text layout is hidden and the web view in the layout becomes the visible
        // host.
        explainScrollView.setVisibility(View.GONE);
        explainWebView.setVisibility(View.VISIBLE);
        // The page loads in a WebView built here and added as a child of the layout's WebView, not
        // in the layout's WebView itself.
        WebView webView = new WebView(this);
        explainWebView.addView(webView);
        WebSettings webSettings = webView.getSettings();
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 启用DOM存储API
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        // 将图片调整到适合屏幕大小
        webSettings.setUseWideViewPort(true);
        // 页面去适应WebView大小
        webSettings.setLoadWithOverviewMode(true);
        // Pinch zoom is allowed, but the on-screen zoom buttons are hidden.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // LOAD_NO_CACHE makes each opening fetch the page from the network instead of reusing
        // cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // An English locale gets the English page; every other locale gets the default URL.
        if (LanguageUtil.isEnglishLanguage(this)) {
            webView.loadUrl(UrlManager.AUTHORIZATION_CODE_URL_EN);
        } else {
            webView.loadUrl(UrlManager.AUTHORIZATION_CODE_URL);
        }
    }
}
