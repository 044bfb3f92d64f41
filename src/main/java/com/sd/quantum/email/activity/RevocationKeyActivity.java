/*
 * Lets the user choose which recipients of a message lose access to a group key, and submits that
 * choice through CipherCache. Recipients are split into three sections: to, cc and bcc.
 * onIdlePrepare binds the views and click handlers. onIdleFinish then reads the three recipient
 * lists, the current group members and the key id from the intent, marks recipients that are no
 * longer group members as selected and revoked, and attaches one adapter per section. Each row
 * carries two flags: select, which the user toggles, and revocation, which keeps a row selected
 * for good. After every change, each section's header icon (all, none or partial) is recomputed
 * from getSelectNum or getRevocationNum, and confirming sends every selected address to
 * QCT_UpdateGroupMembers.
 */
package com.sd.quantum.email.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.SelectAddresseeAdapter;
import com.sd.quantum.email.adapter.SelectBCCAdapter;
import com.sd.quantum.email.adapter.SelectCCAdapter;
import com.sd.quantum.email.bean.UpdateGroupMembersBean;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.event.UpdateGroupMembersEvent;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalBc;
import com.sd.quantum.email.table.LocalCc;
import com.sd.quantum.email.table.LocalTo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToastUtil2;
import unnamed.ResponseParser;

public class RevocationKeyActivity extends BaseActivity {
    private SelectBCCAdapter bccAdapter;
    /**
     * Bcc rows from the "bc" extra; may be null. In that case the bcc section is hidden, and the
     * code paths that null-check it simply skip it.
     */
    private List<LocalBc> bcList;
    private SelectCCAdapter ccAdapter;
    private List<LocalCc> ccList;
    private ImageView iv_csr_arrow;
    private ImageView iv_csr_select;
    private ImageView iv_msr_arrow;
    private ImageView iv_msr_select;
    private ImageView iv_sjr_arrow;
    private ImageView iv_sjr_select;
    private LinearLayout ll_csr;
    private LinearLayout ll_msr;
    private RecyclerView rv_csr;
    private RecyclerView rv_msr;
    private RecyclerView rv_sjr;
    private List<LocalTo> toList;
    private TextView tv_revocation_cancel;
    private TextView tv_revocation_sure;
    private TextView tv_select_all;
    private TextView tv_select_cancel;
    private SelectAddresseeAdapter addresseeAdapter = null;
    /**
     * Whether each section's list is expanded. All sections start expanded, and each arrow click
     * flips its flag before showUserList applies it.
     */
    private boolean showAddressee = true;
    private boolean showCC = true;
    private boolean showBCC = true;
    /**
     * Members still in the group, from the intent. When null, verifyAddress is skipped and no row
     * starts out revoked. When empty, every row in every section is treated as revoked.
     */
    private ArrayList<UpdateGroupMembersBean> currentGroupMemberList = null;
    /**
     * Key id from the "id" extra. It is sent with the update and reused to refresh the member list
     * after success; an empty value blocks submission.
     */
    private String groupKeyId;
    /**
     * One listener serves all ten clickable views and routes by view id. An arrow flips its
     * section's expanded flag, a header select icon toggles its section through selectTitle, and
     * the two text buttons select or reset every section. Section numbers 1, 2 and 3 stand for to,
     * cc and bcc throughout the class.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_csr_arrow:
                    RevocationKeyActivity.this.showCC = !RevocationKeyActivity.this.showCC;
                    RevocationKeyActivity.this.showUserList(2, RevocationKeyActivity.this.showCC);
                    return;
                case R.id.iv_csr_select:
                    RevocationKeyActivity.this.selectTitle(2);
                    return;
                case R.id.iv_msr_arrow:
                    RevocationKeyActivity.this.showBCC = !RevocationKeyActivity.this.showBCC;
                    RevocationKeyActivity.this.showUserList(3, RevocationKeyActivity.this.showBCC);
                    return;
                case R.id.iv_msr_select:
                    RevocationKeyActivity.this.selectTitle(3);
                    return;
                case R.id.iv_sjr_arrow:
                    RevocationKeyActivity.this.showAddressee = !RevocationKeyActivity.this.showAddressee;
                    RevocationKeyActivity.this.showUserList(1, RevocationKeyActivity.this.showAddressee);
                    return;
                case R.id.iv_sjr_select:
                    RevocationKeyActivity.this.selectTitle(1);
                    return;
                case R.id.tv_revocation_cancel:
                    RevocationKeyActivity.this.cancelRevocationKey();
                    return;
                case R.id.tv_revocation_sure:
                    RevocationKeyActivity.this.sureRevocationKey();
                    return;
                case R.id.tv_select_all:
                    RevocationKeyActivity.this.selectAll();
                    return;
                case R.id.tv_select_cancel:
                    RevocationKeyActivity.this.selectAllCancel();
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onIdlePrepare() {
        // Views must be bound here before onIdleFinish runs, because that method sets the
        // visibility of ll_csr and ll_msr, and verifyAddress sets the header select icons.
        setContentView(R.layout.activity_revocation_key);
        this.tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        this.tv_select_cancel = (TextView) findViewById(R.id.tv_select_cancel);
        this.tv_revocation_cancel = (TextView) findViewById(R.id.tv_revocation_cancel);
        this.tv_revocation_sure = (TextView) findViewById(R.id.tv_revocation_sure);
        this.ll_csr = (LinearLayout) findViewById(R.id.ll_csr);
        this.ll_msr = (LinearLayout) findViewById(R.id.ll_msr);
        this.iv_sjr_select = (ImageView) findViewById(R.id.iv_sjr_select);
        this.iv_sjr_arrow = (ImageView) findViewById(R.id.iv_sjr_arrow);
        this.iv_csr_select = (ImageView) findViewById(R.id.iv_csr_select);
        this.iv_csr_arrow = (ImageView) findViewById(R.id.iv_csr_arrow);
        this.iv_msr_select = (ImageView) findViewById(R.id.iv_msr_select);
        this.iv_msr_arrow = (ImageView) findViewById(R.id.iv_msr_arrow);
        this.rv_sjr = (RecyclerView) findViewById(R.id.rv_sjr);
        this.rv_csr = (RecyclerView) findViewById(R.id.rv_csr);
        this.rv_msr = (RecyclerView) findViewById(R.id.rv_msr);
        this.tv_select_all.setOnClickListener(this.clickListener);
        this.tv_select_cancel.setOnClickListener(this.clickListener);
        this.iv_sjr_select.setOnClickListener(this.clickListener);
        this.iv_sjr_arrow.setOnClickListener(this.clickListener);
        this.iv_csr_select.setOnClickListener(this.clickListener);
        this.iv_csr_arrow.setOnClickListener(this.clickListener);
        this.iv_msr_select.setOnClickListener(this.clickListener);
        this.iv_msr_arrow.setOnClickListener(this.clickListener);
        this.tv_revocation_cancel.setOnClickListener(this.clickListener);
        this.tv_revocation_sure.setOnClickListener(this.clickListener);
    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        // The to list is read without a null check by verifyAddress, the adapter callback,
        // sureRevocationKey and both counters, so the "to" extra has to be present.
        this.toList = getIntent().getParcelableArrayListExtra("to");
        this.ccList = getIntent().getParcelableArrayListExtra("cc");
        this.bcList = getIntent().getParcelableArrayListExtra("bc");
        this.currentGroupMemberList = getIntent().getParcelableArrayListExtra("currentGroupMemberList");
        this.groupKeyId = getIntent().getStringExtra("id");
        // Verification runs before the adapters are built, so the rows already carry their revoked
        // state when first drawn and need no extra refresh.
        if (this.currentGroupMemberList != null) {
            verifyAddress();
        }
        // A cc section with a missing or empty list is hidden completely, header included.
        if (this.ccList == null || this.ccList.size() < 1) {
            this.ll_csr.setVisibility(View.GONE);
        } else {
            this.ll_csr.setVisibility(View.VISIBLE);
        }
        if (this.bcList == null || this.bcList.size() < 1) {
            this.ll_msr.setVisibility(View.GONE);
        } else {
            this.ll_msr.setVisibility(View.VISIBLE);
        }
        // An adapter is attached for every section, including a hidden cc or bcc section; the list
        // is passed as it came from the intent.
        setAddresseeAdapter();
        setBccAdapter();
        setCcAdapter();
    }

    // Recipients that are no longer members of the group are marked as already revoked.
    private void verifyAddress() {
        // An empty member list means no recipient is still in the group. Every row in every
        // section becomes selected and revoked, and each non-empty section shows the full icon.
        if (this.currentGroupMemberList.size() == 0) {
            for (int i = 0; i < this.toList.size(); i++) {
                this.toList.get(i).setSelect(true);
                this.toList.get(i).setRevocation(true);
            }
            this.iv_sjr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all, null));
            if (this.ccList != null && this.ccList.size() > 0) {
                for (int i2 = 0; i2 < this.ccList.size(); i2++) {
                    this.ccList.get(i2).setSelect(true);
                    this.ccList.get(i2).setRevocation(true);
                }
                this.iv_csr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all, null));
            }
            if (this.bcList != null && this.bcList.size() > 0) {
                for (int i3 = 0; i3 < this.bcList.size(); i3++) {
                    this.bcList.get(i3).setSelect(true);
                    this.bcList.get(i3).setRevocation(true);
                }
                this.iv_msr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all, null));
                return;
            }
            return;
        }
        // Otherwise each to address is compared with every member's app account using equals. A
        // row with no match becomes selected and revoked, while matched rows keep the flags they
        // arrived with. Example: to = [a, b, c] with members [a, c] leaves only b revoked. If a
        // and c arrived unselected, getSelectNum(1) then gives 1 and the header shows the partial
        // icon.
        for (int i4 = 0; i4 < this.toList.size(); i4++) {
            String address = this.toList.get(i4).getAddress();
            boolean found = false;
            for (int i5 = 0; i5 < this.currentGroupMemberList.size(); i5++) {
                if (this.currentGroupMemberList.get(i5).getAppAccount().equals(address)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                this.toList.get(i4).setSelect(true);
                this.toList.get(i4).setRevocation(true);
            }
        }
        // The header icon follows the selected count: a count equal to the list size shows the
        // full icon, zero shows the empty icon, and anything in between shows the partial icon. An
        // empty to list gives 0 equal to size 0, so it gets the full icon.
        int selectNum = getSelectNum(1);
        if (selectNum == this.toList.size()) {
            this.iv_sjr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all, null));
        } else if (selectNum == 0) {
            this.iv_sjr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_unselect, null));
        } else {
            this.iv_sjr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_single, null));
        }
        // The cc and bcc passes repeat the same matching, but only when the list has entries. That
        // guard also keeps getSelectNum(2) and getSelectNum(3) away from a null list.
        if (this.ccList != null && this.ccList.size() > 0) {
            for (int i6 = 0; i6 < this.ccList.size(); i6++) {
                String address2 = this.ccList.get(i6).getAddress();
                boolean found = false;
                for (int i7 = 0; i7 < this.currentGroupMemberList.size(); i7++) {
                    if (this.currentGroupMemberList.get(i7).getAppAccount().equals(address2)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    this.ccList.get(i6).setSelect(true);
                    this.ccList.get(i6).setRevocation(true);
                }
            }
            int selectNum2 = getSelectNum(2);
            if (selectNum2 == this.ccList.size()) {
                this.iv_csr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all, null));
            } else if (selectNum2 == 0) {
                this.iv_csr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_unselect, null));
            } else {
                this.iv_csr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_single, null));
            }
        }
        if (this.bcList != null && this.bcList.size() > 0) {
            for (int i8 = 0; i8 < this.bcList.size(); i8++) {
                String address3 = this.bcList.get(i8).getAddress();
                boolean found = false;
                for (int i9 = 0; i9 < this.currentGroupMemberList.size(); i9++) {
                    if (this.currentGroupMemberList.get(i9).getAppAccount().equals(address3)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    this.bcList.get(i8).setSelect(true);
                    this.bcList.get(i8).setRevocation(true);
                }
            }
            int selectNum3 = getSelectNum(3);
            if (selectNum3 == this.bcList.size()) {
                this.iv_msr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all, null));
            } else if (selectNum3 == 0) {
                this.iv_msr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_unselect, null));
            } else {
                this.iv_msr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_single, null));
            }
        }
    }

    private void setAddresseeAdapter() {
        // Both scroll directions are switched off, so this RecyclerView never scrolls on its own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        this.rv_sjr.setLayoutManager(linearLayoutManager);
        this.addresseeAdapter = new SelectAddresseeAdapter(this, this.toList);
        this.rv_sjr.setAdapter(this.addresseeAdapter);
        // Tapping a revoked row only shows a tip and returns before the header is touched, so
        // revoked rows can never be deselected. Any other row flips its select flag and redraws
        // just that row. The header icon is then recomputed with the same all/none/partial rule as
        // in verifyAddress. An index past the end skips the toggle but still refreshes the header.
        this.addresseeAdapter.setSelectUserCallback(new SelectAddresseeAdapter.AddresseeSelectListener() {
            @Override
            public void onAddresseeSelected(LocalTo localTo, int i) {
                if (i < RevocationKeyActivity.this.toList.size()) {
                    if (((LocalTo) RevocationKeyActivity.this.toList.get(i)).isRevocation()) {
                        ToastUtil2.showTip(RevocationKeyActivity.this, RevocationKeyActivity.this.getResources().getString(R.string.watch_revocation_key_tip));
                        return;
                    } else {
                        ((LocalTo) RevocationKeyActivity.this.toList.get(i)).setSelect(!((LocalTo) RevocationKeyActivity.this.toList.get(i)).isSelect());
                        RevocationKeyActivity.this.addresseeAdapter.notifyItemChanged(i);
                    }
                }
                int selectNum = RevocationKeyActivity.this.getSelectNum(1);
                if (selectNum == RevocationKeyActivity.this.toList.size()) {
                    RevocationKeyActivity.this.iv_sjr_select.setImageDrawable(RevocationKeyActivity.this.getResources().getDrawable(R.drawable.user_selected_all, null));
                } else if (selectNum == 0) {
                    RevocationKeyActivity.this.iv_sjr_select.setImageDrawable(RevocationKeyActivity.this.getResources().getDrawable(R.drawable.user_unselect, null));
                } else {
                    RevocationKeyActivity.this.iv_sjr_select.setImageDrawable(RevocationKeyActivity.this.getResources().getDrawable(R.drawable.user_selected_single, null));
                }
            }
        });
    }

    /**
     * Same setup as setAddresseeAdapter, applied to the cc list and its header icon iv_csr_select:
     * revoked rows refuse the toggle, and other rows flip and update the icon.
     */
    private void setCcAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        this.rv_csr.setLayoutManager(linearLayoutManager);
        this.ccAdapter = new SelectCCAdapter(this, this.ccList);
        this.rv_csr.setAdapter(this.ccAdapter);
        this.ccAdapter.setSelectUserCallback(new SelectCCAdapter.CcSelectListener() {
            @Override
            public void onCcSelected(LocalCc localCc, int i) {
                if (i < RevocationKeyActivity.this.ccList.size()) {
                    if (((LocalCc) RevocationKeyActivity.this.ccList.get(i)).isRevocation()) {
                        ToastUtil2.showTip(RevocationKeyActivity.this, RevocationKeyActivity.this.getResources().getString(R.string.watch_revocation_key_tip));
                        return;
                    } else {
                        ((LocalCc) RevocationKeyActivity.this.ccList.get(i)).setSelect(!((LocalCc) RevocationKeyActivity.this.ccList.get(i)).isSelect());
                        RevocationKeyActivity.this.ccAdapter.notifyItemChanged(i);
                    }
                }
                int selectNum = RevocationKeyActivity.this.getSelectNum(2);
                if (selectNum == RevocationKeyActivity.this.ccList.size()) {
                    RevocationKeyActivity.this.iv_csr_select.setImageDrawable(RevocationKeyActivity.this.getResources().getDrawable(R.drawable.user_selected_all, null));
                } else if (selectNum == 0) {
                    RevocationKeyActivity.this.iv_csr_select.setImageDrawable(RevocationKeyActivity.this.getResources().getDrawable(R.drawable.user_unselect, null));
                } else {
                    RevocationKeyActivity.this.iv_csr_select.setImageDrawable(RevocationKeyActivity.this.getResources().getDrawable(R.drawable.user_selected_single, null));
                }
            }
        });
    }

    /**
     * Same setup as setAddresseeAdapter, applied to the bcc list and its header icon
     * iv_msr_select.
     */
    private void setBccAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        this.rv_msr.setLayoutManager(linearLayoutManager);
        this.bccAdapter = new SelectBCCAdapter(this, this.bcList);
        this.rv_msr.setAdapter(this.bccAdapter);
        this.bccAdapter.setSelectUserCallback(new SelectBCCAdapter.BccSelectListener() {
            @Override
            public void onBccSelected(LocalBc localBc, int i) {
                if (i < RevocationKeyActivity.this.bcList.size()) {
                    if (((LocalBc) RevocationKeyActivity.this.bcList.get(i)).isRevocation()) {
                        ToastUtil2.showTip(RevocationKeyActivity.this, RevocationKeyActivity.this.getResources().getString(R.string.watch_revocation_key_tip));
                        return;
                    } else {
                        ((LocalBc) RevocationKeyActivity.this.bcList.get(i)).setSelect(!((LocalBc) RevocationKeyActivity.this.bcList.get(i)).isSelect());
                        RevocationKeyActivity.this.bccAdapter.notifyItemChanged(i);
                    }
                }
                int selectNum = RevocationKeyActivity.this.getSelectNum(3);
                if (selectNum == RevocationKeyActivity.this.bcList.size()) {
                    RevocationKeyActivity.this.iv_msr_select.setImageDrawable(RevocationKeyActivity.this.getResources().getDrawable(R.drawable.user_selected_all, null));
                } else if (selectNum == 0) {
                    RevocationKeyActivity.this.iv_msr_select.setImageDrawable(RevocationKeyActivity.this.getResources().getDrawable(R.drawable.user_unselect, null));
                } else {
                    RevocationKeyActivity.this.iv_msr_select.setImageDrawable(RevocationKeyActivity.this.getResources().getDrawable(R.drawable.user_selected_single, null));
                }
            }
        });
    }

    private void cancelRevocationKey() {
        finish();
    }

    /**
     * Builds one JSON object per selected row, in the order to, then cc, then bcc. Revoked rows
     * are included, since they always stay selected. Each object holds app_type "33" and the row
     * address as app_account. Example: one selected to row and one selected bcc row, with no cc
     * list, give a two-element array.
     */
    private void sureRevocationKey() {
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < this.toList.size(); i++) {
                LocalTo localTo = this.toList.get(i);
                if (localTo.isSelect()) {
                    JSONObject object = new JSONObject();
                    object.put("app_type", "33");
                    object.put("app_account", localTo.getAddress());
                    array.put(object);
                }
            }
            if (this.ccList != null && this.ccList.size() > 0) {
                for (int i2 = 0; i2 < this.ccList.size(); i2++) {
                    LocalCc localCc = this.ccList.get(i2);
                    if (localCc.isSelect()) {
                        JSONObject object2 = new JSONObject();
                        object2.put("app_type", "33");
                        object2.put("app_account", localCc.getAddress());
                        array.put(object2);
                    }
                }
            }
            if (this.bcList != null && this.bcList.size() > 0) {
                for (int i3 = 0; i3 < this.bcList.size(); i3++) {
                    LocalBc localBc = this.bcList.get(i3);
                    if (localBc.isSelect()) {
                        JSONObject object3 = new JSONObject();
                        object3.put("app_type", "33");
                        object3.put("app_account", localBc.getAddress());
                        array.put(object3);
                    }
                }
            }
            array.toString();
            // Four checks run in order, and the first failure shows its own message and stops: no
            // selected rows, no SDK instance, no token, empty key id.
            if (array.length() < 1) {
                ToastUtil2.showMessage(this, getResources().getString(R.string.setting_whitelist_tip_six));
            } else if (CipherCache.getIsdk() == null) {
                ToastUtil2.showMessage(this, getResources().getString(R.string.watch_revocation_key_tip_two));
            } else if (CipherCache.getToken() == null) {
                ToastUtil2.showMessage(this, getResources().getString(R.string.watch_revocation_key_tip_four));
            } else if (TextUtils.isEmpty(this.groupKeyId)) {
                ToastUtil2.showMessage(this, getResources().getString(R.string.watch_revocation_key_tip_five));
            } else {
                // The array is sent as JSON text and any return value is ignored. The screen stays
                // open until onMessageEvent receives an UpdateGroupMembersEvent.
                CipherCache.getIsdk().QCT_UpdateGroupMembers(CipherCache.getToken(), this.groupKeyId, 0, array.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread so it can show toasts and finish the activity. The response is
     * turned into a map whose "result" entry is cast to Double, so the parser must yield a Double
     * there; 0.0 means success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateGroupMembersEvent updateGroupMembersEvent) {
        Map<String, Object> map = ResponseParser.toMap(updateGroupMembersEvent.response);
        double doubleValue = ((Double) map.get("result")).doubleValue();
        if (doubleValue == 0.0) {
            ToastUtil2.showMessage(this, getResources().getString(R.string.watch_revocation_key_success));
            // After success, the member list for this key is requested again before the screen
            // closes, so the next check sees the reduced membership.
            CipherCache.getInquireGroupMembers(this.groupKeyId);
            finish();
            return;
        }
        // For any other result, the response's "msg" text is shown, or a fixed failure string when
        // msg is missing or empty. The screen stays open so the user can retry.
        String msg = (String) map.get("msg");
        if (TextUtils.isEmpty(msg)) {
            msg = getResources().getString(R.string.watch_revocation_key_failed);
        }
        ToastUtil2.showMessage(this, msg);
    }

    // List type: 1 = to, 2 = cc, 3 = bcc, 4 = all lists. Mode: 1 = select all, otherwise keep only revoked entries selected.
    private void setListSelectData(int listType, int mode) {
        if (listType == 1) {
            if (mode == 1) {
                for (int i = 0; i < this.toList.size(); i++) {
                    this.toList.get(i).setSelect(true);
                }
            } else {
                // Reset keeps revoked rows selected and clears the rest, so afterwards the
                // section's selected count equals getRevocationNum for that section.
                for (int i = 0; i < this.toList.size(); i++) {
                    if (this.toList.get(i).isRevocation()) {
                        this.toList.get(i).setSelect(true);
                    } else {
                        this.toList.get(i).setSelect(false);
                    }
                }
            }
            this.addresseeAdapter.notifyDataSetChanged();
        } else if (listType == 2) {
            if (mode == 1) {
                for (int i = 0; i < this.ccList.size(); i++) {
                    this.ccList.get(i).setSelect(true);
                }
            } else {
                for (int i = 0; i < this.ccList.size(); i++) {
                    if (this.ccList.get(i).isRevocation()) {
                        this.ccList.get(i).setSelect(true);
                    } else {
                        this.ccList.get(i).setSelect(false);
                    }
                }
            }
            this.ccAdapter.notifyDataSetChanged();
        } else if (listType == 3) {
            if (mode == 1) {
                for (int i = 0; i < this.bcList.size(); i++) {
                    this.bcList.get(i).setSelect(true);
                }
            } else {
                for (int i = 0; i < this.bcList.size(); i++) {
                    if (this.bcList.get(i).isRevocation()) {
                        this.bcList.get(i).setSelect(true);
                    } else {
                        this.bcList.get(i).setSelect(false);
                    }
                }
            }
            this.bccAdapter.notifyDataSetChanged();
        } else if (listType == 4) {
            // Type 4 folds the null check into each loop condition, so an absent cc or bcc list is
            // simply skipped.
            if (mode == 1) {
                for (int i = 0; i < this.toList.size(); i++) {
                    this.toList.get(i).setSelect(true);
                }
                for (int i = 0; this.bcList != null && i < this.bcList.size(); i++) {
                    this.bcList.get(i).setSelect(true);
                }
                for (int i = 0; this.ccList != null && i < this.ccList.size(); i++) {
                    this.ccList.get(i).setSelect(true);
                }
            } else {
                // In reset mode, type 4 only clears rows that are not revoked and leaves revoked
                // rows untouched. This ends in the same state as types 1 to 3, because revoked
                // rows are never deselected anywhere.
                for (int i = 0; i < this.toList.size(); i++) {
                    if (!this.toList.get(i).isRevocation()) {
                        this.toList.get(i).setSelect(false);
                    }
                }
                for (int i = 0; this.bcList != null && i < this.bcList.size(); i++) {
                    if (!this.bcList.get(i).isRevocation()) {
                        this.bcList.get(i).setSelect(false);
                    }
                }
                for (int i = 0; this.ccList != null && i < this.ccList.size(); i++) {
                    if (!this.ccList.get(i).isRevocation()) {
                        this.ccList.get(i).setSelect(false);
                    }
                }
            }
            // All three adapters are notified, including those of hidden sections.
            this.addresseeAdapter.notifyDataSetChanged();
            this.ccAdapter.notifyDataSetChanged();
            this.bccAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Calls save on every row of each non-empty list, in the order to, cc, bcc; a null or empty
     * list is skipped.
     */
    private void saveData() {
        List<LocalTo> list = this.toList;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < this.toList.size(); i++) {
                this.toList.get(i).save();
            }
        }
        List<LocalCc> list2 = this.ccList;
        if (list2 != null && list2.size() > 0) {
            for (int i2 = 0; i2 < this.ccList.size(); i2++) {
                this.ccList.get(i2).save();
            }
        }
        List<LocalBc> list3 = this.bcList;
        if (list3 == null || list3.size() <= 0) {
            return;
        }
        for (int i3 = 0; i3 < this.bcList.size(); i3++) {
            this.bcList.get(i3).save();
        }
    }

    /**
     * The header icons are set first, then setListSelectData(4, 1) selects every row in all three
     * sections.
     */
    private void selectAll() {
        this.iv_sjr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all));
        this.iv_csr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all));
        this.iv_msr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all));
        setListSelectData(4, 1);
    }

    /**
     * Counts rows with the revocation flag set in one section. cc and bcc return 0 for a null or
     * empty list, and any type other than 1 or 2 is counted as bcc.
     */
    private int getRevocationNum(int listType) {
        int index = 0;
        if (listType == 1) {
            int count = 0;
            for (int i = 0; i < this.toList.size(); i++) {
                if (this.toList.get(i).isRevocation()) {
                    count++;
                }
            }
            return count;
        } else if (listType == 2) {
            if (this.ccList == null || this.ccList.size() <= 0) {
                return 0;
            }
            int count = 0;
            while (index < this.ccList.size()) {
                if (this.ccList.get(index).isRevocation()) {
                    count++;
                }
                index++;
            }
            return count;
        } else {
            if (this.bcList == null || this.bcList.size() <= 0) {
                return 0;
            }
            int count = 0;
            while (index < this.bcList.size()) {
                if (this.bcList.get(index).isRevocation()) {
                    count++;
                }
                index++;
            }
            return count;
        }
    }

    /**
     * Counts selected rows, using the same type mapping as getRevocationNum. Unlike
     * getRevocationNum, the cc and bcc branches read the list without a null check, so callers
     * must make sure it exists.
     */
    private int getSelectNum(int listType) {
        int index = 0;
        if (listType == 1) {
            int count = 0;
            for (int i = 0; i < this.toList.size(); i++) {
                if (this.toList.get(i).isSelect()) {
                    count++;
                }
            }
            return count;
        } else if (listType == 2) {
            int count = 0;
            while (index < this.ccList.size()) {
                if (this.ccList.get(index).isSelect()) {
                    count++;
                }
                index++;
            }
            return count;
        } else {
            int count = 0;
            while (index < this.bcList.size()) {
                if (this.bcList.get(index).isSelect()) {
                    count++;
                }
                index++;
            }
            return count;
        }
    }

    /**
     * Each header icon is chosen from the revoked count, because revoked rows are exactly the ones
     * still selected after the reset: none gives the empty icon, the whole list the full icon,
     * anything else the partial icon. A null cc or bcc list counts 0, so its size is never read.
     * Example: 5 to rows with 2 revoked show the partial icon and end with 2 selected.
     */
    private void selectAllCancel() {
        int revocationNum = getRevocationNum(1);
        int revocationNum2 = getRevocationNum(2);
        int revocationNum3 = getRevocationNum(3);
        if (revocationNum == 0) {
            this.iv_sjr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_unselect));
        } else if (revocationNum <= 0 || revocationNum >= this.toList.size()) {
            this.iv_sjr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all));
        } else {
            this.iv_sjr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_single));
        }
        if (revocationNum2 == 0) {
            this.iv_csr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_unselect));
        } else if (revocationNum2 <= 0 || revocationNum2 >= this.ccList.size()) {
            this.iv_csr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all));
        } else {
            this.iv_csr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_single));
        }
        if (revocationNum3 == 0) {
            this.iv_msr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_unselect));
        } else if (revocationNum3 <= 0 || revocationNum3 >= this.bcList.size()) {
            this.iv_msr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all));
        } else {
            this.iv_msr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_single));
        }
        setListSelectData(4, 2);
    }

    /**
     * Toggles one section. If every row is selected, the section resets to its revoked rows only;
     * otherwise every row is selected. Example: 3 rows, 1 revoked, all selected: the reset leaves
     * 1 selected and shows the partial icon. A second tap finds 1 of 3 selected and selects all
     * three again.
     */
    private void selectTitle(int i) {
        int selectNum = getSelectNum(i);
        if (i == 1) {
            // An empty section has 0 of 0 selected, so it takes the reset branch and ends with the
            // empty icon.
            if (selectNum == this.toList.size()) {
                int revocationNum = getRevocationNum(1);
                // The icon for the reset state comes from the revoked count, which matches the
                // selected count once the reset has run.
                if (revocationNum < 1) {
                    this.iv_sjr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_unselect));
                } else if (revocationNum == this.toList.size()) {
                    this.iv_sjr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all));
                } else {
                    this.iv_sjr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_single));
                }
                setListSelectData(1, 2);
            } else {
                this.iv_sjr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all));
                setListSelectData(1, 1);
            }
        } else if (i == 2) {
            if (selectNum == this.ccList.size()) {
                int revocationNum2 = getRevocationNum(2);
                if (revocationNum2 < 1) {
                    this.iv_csr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_unselect));
                } else if (revocationNum2 == this.ccList.size()) {
                    this.iv_csr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all));
                } else {
                    this.iv_csr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_single));
                }
                setListSelectData(2, 2);
            } else {
                this.iv_csr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all));
                setListSelectData(2, 1);
            }
        } else if (i == 3) {
            if (selectNum == this.bcList.size()) {
                int revocationNum3 = getRevocationNum(3);
                if (revocationNum3 < 1) {
                    this.iv_msr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_unselect));
                } else if (revocationNum3 == this.bcList.size()) {
                    this.iv_msr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all));
                } else {
                    this.iv_msr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_single));
                }
                setListSelectData(3, 2);
                return;
            }
            this.iv_msr_select.setImageDrawable(getResources().getDrawable(R.drawable.user_selected_all));
            setListSelectData(3, 1);
        }
    }

    // List type: 1 = to, 2 = cc, 3 = bcc.
    private void showUserList(int listType, boolean show) {
        if (listType == 1) {
            // A shown list gets the down arrow and a hidden list the up arrow. Hiding uses GONE,
            // so the list takes no space; any other type does nothing.
            if (show) {
                this.rv_sjr.setVisibility(View.VISIBLE);
                this.iv_sjr_arrow.setImageDrawable(getResources().getDrawable(R.drawable.user_arrow_down));
                return;
            }
            this.rv_sjr.setVisibility(View.GONE);
            this.iv_sjr_arrow.setImageDrawable(getResources().getDrawable(R.drawable.user_arrow_up));
        } else if (listType == 2) {
            if (show) {
                this.rv_csr.setVisibility(View.VISIBLE);
                this.iv_csr_arrow.setImageDrawable(getResources().getDrawable(R.drawable.user_arrow_down));
                return;
            }
            this.rv_csr.setVisibility(View.GONE);
            this.iv_csr_arrow.setImageDrawable(getResources().getDrawable(R.drawable.user_arrow_up));
        } else if (listType == 3) {
            if (show) {
                this.rv_msr.setVisibility(View.VISIBLE);
                this.iv_msr_arrow.setImageDrawable(getResources().getDrawable(R.drawable.user_arrow_down));
                return;
            }
            this.rv_msr.setVisibility(View.GONE);
            this.iv_msr_arrow.setImageDrawable(getResources().getDrawable(R.drawable.user_arrow_up));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
