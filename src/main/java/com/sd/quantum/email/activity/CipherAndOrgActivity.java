/*
 * Shows how many bytes of quantum key the user has in total and how many remain, and lets the user
 * pull more key. View binding waits until onIdlePrepare, and onIdleFinish starts loadData on an
 * executor thread. loadData sets remainingCipher to total minus consumed, then either fills the
 * texts and progress ring or, when the total is zero or less, calls pullCipher automatically.
 * pullCipher calls CipherPuller and, when the pull succeeds, reloads and re-initialises
 * CipherCache. updateCipherText switches the screen between the key panel and an error text.
 */
package com.sd.quantum.email.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.cipher.CipherInquire;
import com.sd.quantum.email.cipher.CipherPullResult;
import com.sd.quantum.email.cipher.CipherPuller;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.model.OrgJoinItem;
import com.sd.quantum.email.widget.CipherProgress;

import java.util.ArrayList;
import java.util.List;

import unnamed.OrgJoinAdapter;
import unnamed.TipPopupUtil;

/**
 * 量子密钥详情
 */
public class CipherAndOrgActivity extends BaseActivity {
    private static final String TAG = "CipherAndOrgActivity";

    /**
     * Written by loadData on the executor thread and read by pullCipher on the UI thread; it is 0
     * until loadData finishes, so an early pull passes the 8192 check.
     */
    public long remainingCipher = 0;

    private TextView tvTotalCipher, tvResidueCipher, tvPullCipher, tvCipherErr;
    private CipherProgress cpResidueCipher;
    private ListView lvOrgList;
    private LinearLayout llMyKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No layout is set here; onIdlePrepare does that.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        // loadData uses these views, and it runs from onIdleFinish, after this method.
        setContentView(R.layout.activity_cipher_and_org);
        findViewById(R.id.iv_cipher_org_back).setOnClickListener(clickListener);
        tvPullCipher = findViewById(R.id.tv_pull_cipher);
        tvPullCipher.setOnClickListener(clickListener);
        tvTotalCipher = findViewById(R.id.tv_total_cipher);
        tvResidueCipher = findViewById(R.id.tv_residue_cipher);
        cpResidueCipher = findViewById(R.id.cp_residue_cipher);
        lvOrgList = findViewById(R.id.lv_org_list);
        tvCipherErr = findViewById(R.id.tv_cipher_err_info);
        llMyKey = findViewById(R.id.ll_my_key);
    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        loadData();
    }

    private void loadData() {
        obtainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // When ukeyType is "0" and hardKeyIsAuth is false, the method returns early and
                // the views are not updated.
                if (CipherCache.ukeyType.equals("0") && !CipherCache.hardKeyIsAuth) {
                    return;
                }
                long a = CipherInquire.getTotal();
                long ai = CipherInquire.getConsume();
                // Example: total 10000 and consumed 2500 give remaining 7500 and a progress of 75.
                remainingCipher = a - ai;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A total of zero or less starts a pull automatically; otherwise the
                        // totals and the progress ring are shown.
                        if (a <= 0) {
                            pullCipher();
                        } else {
                            tvPullCipher.setEnabled(true);
                            tvTotalCipher.setText("/  " + a + "B");
                            tvResidueCipher.setText(remainingCipher + "B");
                            // Float casts keep the percentage from truncating to 0; a is greater
                            // than 0 in this branch, so the division is defined.
                            cpResidueCipher.setProgress((float) remainingCipher / (float) a * 100);
                        }
                    }
                });
                StringBuilder sb = new StringBuilder();
                sb.append("total ==").append(a).append("  counsume===").append(ai);
            }
        });
    }

    private void setListData() {
        // Builds three fixed OrgJoinItem rows, added in the order 01, 00, 02, and shows a 2000 ms
        // tip on the list when a code is copied.
        List<OrgJoinItem> testData = new ArrayList<>();
        OrgJoinItem item_00 = new OrgJoinItem();
        item_00.org_code = "GJSY001";
        item_00.org_name = "示例团队";
        item_00.join_status = 1;
        OrgJoinItem item_01 = new OrgJoinItem();
        item_01.org_code = "GJSY002";
        item_01.org_name = "示例团队";
        item_01.join_status = 2;
        OrgJoinItem item_02 = new OrgJoinItem();
        item_02.org_code = "GJSY002";
        item_02.org_name = "示例团队";
        item_02.join_status = 3;
        testData.add(item_01);
        testData.add(item_00);
        testData.add(item_02);
        OrgJoinAdapter adapter = new OrgJoinAdapter(CipherAndOrgActivity.this, testData);
        adapter.setOnCopyListener(new OrgJoinAdapter.OnCopyListener() {
            @Override
            public void onOrgCodeCopied(String code) {
                TipPopupUtil.showTip(CipherAndOrgActivity.this, lvOrgList, "组织码:  " + code + "  已拷贝至剪贴板", 2000);
            }
        });
        lvOrgList.setAdapter(adapter);
    }

    /**
     * One listener handles both the back button and the pull button.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_cipher_org_back:
                    onBackPressed();
                    break;
                case R.id.tv_pull_cipher:
                    pullCipher();
                    break;
            }
        }
    };

    private void pullCipher() {
        // More than 8192 bytes remaining blocks a pull; exactly 8192 still continues.
        if (remainingCipher > 8192) {
            showMessage(getResources().getString(R.string.cipher_sufficient), false);
            return;
        }
        // ukeyType "0" always blocks the pull; isHardKey only decides which message is shown.
        if (CipherCache.ukeyType.equals("0")) {
            if (CipherCache.isHardKey) {
                showMessage(getResources().getString(R.string.main_security_medium_eight), false);
            } else {
                showMessage(getResources().getString(R.string.main_security_medium_nine), false);
            }
            return;
        }
        String hint = getResources().getString(R.string.main_tip);
        showProgressDialog2(CipherAndOrgActivity.this, hint, false, false);
        // Callbacks dismiss with true and wrap view updates in runOnUiThread, so they work on
        // whichever thread CipherPuller calls them.
        CipherPuller.pullCipher(CipherAndOrgActivity.this, 2048, 2, new CipherPuller.PullerCallBack() {
            @Override
            public void result(CipherPullResult pullResult) {
                StringBuilder sb = new StringBuilder();
                sb.append("result===").append(pullResult);
                dismissProgressDialog(true);
                // Result 0 means success; the cache is reloaded and initialised again, and the
                // panel shows the key either way, or the pull message as an error if init fails.
                if (pullResult.getResult() == 0) {
                    showMessage(getResources().getString(R.string.main_successful_tip_two), true);
                    CipherCache.reload();
                    CipherCache.init(CipherAndOrgActivity.this, new CipherCache.LoadCallBack() {
                        @Override
                        public void success() {
                            runOnUiThread(() -> showLoadSuccess(pullResult));
                        }

                        @Override
                        public void failed(int code, String msg) {
                            showMessage(msg, true);
                            runOnUiThread(() -> showLoadFailed(pullResult));
                        }

                        /*密钥加载失败时显示错误信息*/
                        private void showLoadFailed(CipherPullResult pullResult) {
                            // The error panel shows the pull result's message, while the toast in
                            // failed shows the init message.
                            updateCipherText(true, pullResult.getMsg());
                        }

                        /*密钥加载成功时恢复显示*/
                        private void showLoadSuccess(CipherPullResult pullResult) {
                            updateCipherText(false, pullResult.getMsg());
                        }
                    });
                } else {
                    // Any nonzero result switches to the error panel with the pull message.
                    runOnUiThread(() -> showResultText(pullResult));
                    showMessage(pullResult.getMsg(), true);
                }
            }

            @Override
            public void error(String errMsg) {
                dismissProgressDialog(true);
                showMessage(errMsg, true);
                runOnUiThread(() -> showErrorText(errMsg));
            }

            /*更新文本信息*/
            private void showResultText(CipherPullResult pullResult) {
                updateCipherText(true, pullResult.getMsg());
            }

            /*更新文本信息*/
            private void showErrorText(String errMsg) {
                updateCipherText(true, errMsg);
            }
        });
    }

    /*
     * 密钥更新提示
     * */
    private void updateCipherText(boolean isErr, String msg) {
        // True hides the key layout and progress ring and shows main_err_tip plus msg; false shows
        // the key layout and hides the error text but does not change the progress ring's
        // visibility.
        if (isErr) {
            llMyKey.setVisibility(View.GONE);
            cpResidueCipher.setVisibility(View.GONE);
            tvCipherErr.setVisibility(View.VISIBLE);
            tvCipherErr.setText(getResources().getString(R.string.main_err_tip) + "\n" + msg);
        } else {
            llMyKey.setVisibility(View.VISIBLE);
            tvCipherErr.setVisibility(View.GONE);
        }
    }
}
