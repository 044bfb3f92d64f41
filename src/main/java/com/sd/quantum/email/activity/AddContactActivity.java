/*
 * Edits or creates one local contact: a name, a remark capped at 40 characters, and growing lists
 * of email address rows and phone rows. onIdlePrepare binds the views and listeners. onIdleFinish
 * then reads CONTACT_OPERATE_TYPE from the intent and fills the rows in one of three ways: blank,
 * from the LitePal record found by CONTACT_UUID_KEY, or from a single ADDRESS_KEY address.
 * Addresses and phones are stored as one string joined by two spaces, which the load path splits
 * again. Saving validates every row, joins the lists and passes them with contactUuid to
 * ContactUtil.checkAndSave before leaving; addAddress and addPhone keep the add button on the last
 * row only.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.contact.ContactUtil;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalContact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.litepal.LitePal;

import unnamed.AddressNameUtil;
import unnamed.FolderUtils;
import unnamed.ScreenUtil2;
import unnamed.TipPopupUtil;
import unnamed.ToastUtil2;
import unnamed.UuidUtil;

public class AddContactActivity extends BaseActivity {

    private static final String TAG = "AddContactActivity";
    private ImageView ivBack;
    private ImageView ivNameClear;
    private TextView tvSave;
    private EditText etContactName;
    private EditText etContactDes;
    private LinearLayout llAddressContainer;
    private LinearLayout llPhoneContainer;
    private AppBarLayout appBarLayout;
    private RelativeLayout toolBar;
    private LinearLayout llHead;
    private TextView tv_contact_title;

    /**
     * Stays "" unless the update branch reads CONTACT_UUID_KEY; saveContact passes it unchanged to
     * ContactUtil.checkAndSave.
     */
    public String contactUuid = "";
    /**
     * Assigned only in the ADDRESS branch of onIdleFinish; the update branch and saveContact use
     * locals of the same name instead.
     */
    public String address = "";
    public String operateType = "";

    /**
     * Full header height in pixels (70dp), the base that the scroll listener scales down from.
     */
    private int headHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_add_contact);
        ivBack = findViewById(R.id.iv_contact_back);
        tvSave = findViewById(R.id.tv_contact_save);
        ivNameClear = findViewById(R.id.iv_name_clear);
        etContactName = findViewById(R.id.et_contact_name);
        etContactDes = findViewById(R.id.et_contact_description);
        llAddressContainer = findViewById(R.id.ll_address_container);
        llPhoneContainer = findViewById(R.id.ll_phone_container);
        appBarLayout = findViewById(R.id.app_bar_layout);
        tv_contact_title = findViewById(R.id.tv_contact_title);
        llHead = findViewById(R.id.ll_head);
        toolBar = findViewById(R.id.tool_bar);
        // 事件处理
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        ivNameClear.setOnClickListener(this);
        headHeight = ScreenUtil2.dpToPx(this, 70);

        // Registered after every view is bound because both listeners use llHead, toolBar and
        // etContactDes.
        initScrollListener();
    }


    /**
     * AppBarLayout滚动监听
     */
    private void initScrollListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float totalScrollRange = appBarLayout.getTotalScrollRange();
                float absOffset = Math.abs(verticalOffset);
                float scaleRatio = 0.6f;
                // Fraction of the scroll range not yet consumed, floored at 0.6. Example: range
                // 200 and offset -40 give 160/200 = 0.8; offset -150 gives 0.25, clamped to 0.6,
                // so the header never shrinks below 60% of its size.
                scaleRatio = Math.max((totalScrollRange - absOffset) / totalScrollRange, scaleRatio);

                // 头部高度与标题栏缩放
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llHead.getLayoutParams();
                // Adding 0.5 before the int cast rounds to the nearest pixel: a 210px header at
                // ratio 0.8 gives 168 + 0.5 = 168.5, stored as 168.
                layoutParams.height = (int) (headHeight * scaleRatio + 0.5f);
                toolBar.setScaleY(scaleRatio);
                toolBar.setScaleX(scaleRatio);
                // The params object is set back so that the changed height triggers a new layout
                // pass.
                llHead.setLayoutParams(layoutParams);
            }
        });
        etContactDes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the text as it was before the edit. beforeTextChanged runs before every
                // edit, so temp is set by then.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cursor is read before any deletion so that the cut can be placed relative to
                // where the user typed.
                int selectionStart = etContactDes.getSelectionStart();
                int selectionEnd = etContactDes.getSelectionEnd();
                // Remarks are capped at 40 characters. When the limit is exceeded, the extra
                // characters just before the cursor are deleted and the cursor is moved to position 40.
                if (s.length() > 40) {
                    ToastUtil2.show(AddContactActivity.this, getResources().getString(R.string.contact_remark_tip_two));
                    int excess = s.length() - 40;
                    // Example: 45 characters with the cursor at 30 give excess 5 and delete
                    // indices 25–30; with the cursor at 3, which is less than the excess, end
                    // falls back to 45 and the last five characters are cut instead.
                    int end = selectionEnd >= excess ? selectionEnd : s.length();
                    s.delete(end - excess, end);
                    // setText runs afterTextChanged again, but the text is now exactly 40
                    // characters, so this branch does not repeat and setSelection(40) stays in
                    // bounds.
                    etContactDes.setText(s);
                    etContactDes.setSelection(40);
                }
            }
        });
    }

    private CharSequence temp;

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        // Relies on onIdlePrepare having bound the views. The missing-uuid and unknown-type paths
        // return without adding any rows, which is why saveContact checks for an empty address
        // container.
        Intent intent = getIntent();
        operateType = intent.getStringExtra("CONTACT_OPERATE_TYPE");
        if ("CONTACT_TYPE_EMPTY".equals(operateType)) {
            // 新建空联系人
            tv_contact_title.setText(FolderUtils.getStringById(R.string.contact_new));
            addAddress("", true);
            addPhone("");
        } else {
            tv_contact_title.setText(FolderUtils.getStringById(R.string.contact_detail_edit));
            if ("CONTACT_TYPE_UPDATE".equals(operateType)) {
                // 编辑联系人
                contactUuid = getIntent().getStringExtra("CONTACT_UUID_KEY");
                if (TextUtils.isEmpty(contactUuid)) {
                    TipPopupUtil.showTip(this, etContactName, getResources().getString(R.string.common_data_exception), 2000);
                    return;
                }
                LocalContact contact = LitePal.where("uuid=?", contactUuid).findFirst(LocalContact.class);
                // A uuid with no stored record falls back to blank rows but keeps contactUuid, so
                // a later save still passes that uuid to checkAndSave.
                if (contact == null) {
                    addAddress("", true);
                    addPhone("");
                    return;
                }
                String address = contact.getAddress();
                String nickname = contact.getNickname();
                String description = contact.getDescription();

                etContactName.setText(nickname);
                etContactDes.setText(description);
                if (TextUtils.isEmpty(address)) {
                    addAddress("", true);
                } else {
                    // The two-space separator matches the join in saveContact. split drops
                    // trailing empty strings, so a value made only of separators, such as four
                    // spaces, yields an empty array and is shown as one blank row.
                    String[] splitAddresses = address.split("  ");
                    if (splitAddresses.length == 0) {
                        addAddress("", true);
                    } else {
                        for (int i = 0; i < splitAddresses.length; i++) {
                            String item = splitAddresses[i];
                            // Stored addresses stay editable because canEdit is true.
                            addAddress(item, true);
                        }
                    }
                }


                String phone = contact.getPhone();
                if (TextUtils.isEmpty(phone)) {
                    addPhone("");
                } else {
                    // Uses the same two-space format and empty-array fallback as the addresses.
                    String[] splitPhones = phone.split("  ");
                    if (splitPhones.length == 0) {
                        addPhone("");
                    } else {
                        for (int i = 0; i < splitPhones.length; i++) {
                            String temp = splitPhones[i];
                            addPhone(temp);
                        }
                    }

                }
            } else if ("CONTACT_TYPE_ADDRESS".equals(operateType)) {
                // 通过邮件地址新增联系人
                address = intent.getStringExtra("ADDRESS_KEY");
                // canEdit false locks the row when the passed address is non-empty; a null or
                // empty extra leaves the row editable.
                addAddress(address, false);
                addPhone("");
            } else {
                // The operate type is unknown, so no rows are added.
                TipPopupUtil.showTip(this, etContactDes, getResources().getString(R.string.common_data_exception), 2000);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the three views that onIdlePrepare registered with this activity.
        switch (v.getId()) {
            case R.id.iv_contact_back:
                onBackPressed();
                break;
            case R.id.tv_contact_save:
                saveContact();
                break;
            case R.id.iv_name_clear:
                if (etContactName != null) {
                    etContactName.setText("");
                }
                break;
        }
    }

    /**
     * 保存联系人
     */
    private void saveContact() {
        // The checks run in order: name, presence of address rows, format of each non-empty
        // address, at least one address, duplicate addresses, then phones. The first failure shows
        // a tip and returns without saving.
        String name = etContactName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            TipPopupUtil.showTip(this, llAddressContainer, getResources().getString(R.string.contact_fill_name), 2000);
            return;
        }
        //校验邮箱地址list
        List<String> addressList = new ArrayList<>();
        int childCount = llAddressContainer.getChildCount();
        if (childCount == 0) {
            TipPopupUtil.showTip(this, llAddressContainer, getResources().getString(R.string.contact_fill_tip_one), 2000);
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View childAt = llAddressContainer.getChildAt(i);
            EditText et_contact_address = childAt.findViewById(R.id.et_contact_address);
            String address = et_contact_address.getText().toString().trim();
            // Blank rows are skipped rather than rejected, so spare empty rows do not block
            // saving.
            if (!TextUtils.isEmpty(address)) {
                boolean matchResult = AddressNameUtil.isValidEmail(address);
                if (!matchResult) {
                    // Red marks the first invalid row; the row's click listener set in addAddress
                    // turns it black again.
                    et_contact_address.setTextColor(Color.RED);
                    et_contact_address.requestFocus();
                    TipPopupUtil.showTip(this, llAddressContainer, getResources().getString(R.string.contact_fill_tip_two), 2000);
                    return;
                }
                et_contact_address.setTextColor(Color.BLACK);
                addressList.add(address);
            }
        }
        //校验是否全为空
        if (addressList.size() == 0) {
            TipPopupUtil.showTip(this, llAddressContainer, getResources().getString(R.string.tips_fill_email_address), 2000);
            return;
        }
        //校验是否存在重复
        if (addressList.size() > 1) {
            //set 不允许重复
            HashSet<String> hashSet = new HashSet<>(addressList);
            boolean isRepeated = hashSet.size() < addressList.size();
            if (isRepeated) {
                //存在重复
                TipPopupUtil.showTip(this, llAddressContainer, getResources().getString(R.string.tips_fill_email_address_tip), 2000);
                return;
            }
        }
        // Joined with two spaces, the same separator onIdleFinish splits on when loading.
        String joinedAddress = UuidUtil.join(addressList, "  ");

        String description = etContactDes.getText().toString().trim();

        //校验电话list
        List<String> phoneList = new ArrayList<>();
        // Phones are optional: unlike addresses, there is no row-count or at-least-one check here.
        childCount = llPhoneContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = llPhoneContainer.getChildAt(i);
            EditText et_contact_phone = childAt.findViewById(R.id.et_contact_phone);
            String phone = et_contact_phone.getText().toString().trim();
            if (!TextUtils.isEmpty(phone)) {
                boolean matchResult = AddressNameUtil.isValidPhone(phone);
                if (!matchResult) {
                    et_contact_phone.setTextColor(Color.RED);
                    et_contact_phone.requestFocus();
                    TipPopupUtil.showTip(this, llPhoneContainer, getResources().getString(R.string.contact_fill_tip_three), 2000);
                    return;
                }
                et_contact_phone.setTextColor(Color.BLACK);
                phoneList.add(phone);
            }
        }
        //校验是否存在重复
        if (phoneList.size() > 1) {
            //set 不允许重复
            HashSet<String> hashSet = new HashSet<>(phoneList);
            boolean isRepeated = hashSet.size() < phoneList.size();
            if (isRepeated) {
                //存在重复
                TipPopupUtil.showTip(this, llPhoneContainer, getResources().getString(R.string.contact_fill_tip_four), 2000);
                return;
            }
        }
        String joinedPhone = UuidUtil.join(phoneList, "  ");

        // contactUuid is empty for new and address-based contacts and holds the loaded uuid when
        // editing.
        ContactUtil.checkAndSave(joinedAddress, name, joinedPhone, description, contactUuid);

        // Leaves the screen as soon as the save call returns.
        onBackPressed();
    }

    /**
     * 添加电话
     */
    private void addPhone(String phone) {
        // Each row is inflated without a parent and appended; its listeners capture this view, so
        // the delete button removes exactly its own row.
        View addressView = LayoutInflater.from(this).inflate(R.layout.item_add_contact_phone, null);
        View iv_contact_add_phone = addressView.findViewById(R.id.iv_contact_add_phone);
        View iv_contact_delete_phone = addressView.findViewById(R.id.iv_contact_delete_phone);
        EditText et_contact_address = addressView.findViewById(R.id.et_contact_phone);
        et_contact_address.setText(phone);
        et_contact_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_contact_address.setTextColor(Color.BLACK);
            }
        });
        iv_contact_add_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends a blank row; refreshPhoneList then moves the add button onto it.
                addPhone("");
            }
        });
        iv_contact_delete_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPhoneContainer.removeView(addressView);
                refreshPhoneList();
            }
        });
        llPhoneContainer.addView(addressView);
        // Runs after every add or remove, so button visibility always follows the current last
        // row.
        refreshPhoneList();
    }

    /**
     * 刷新添加按钮
     */
    private void refreshPhoneList() {
        // The last row shows add and hides delete, and every other row shows delete. Because the
        // last row has no delete button, the UI can never empty the container. Example with three
        // rows: rows 0 and 1 show delete, and row 2 shows add.
        int childCount = llPhoneContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = llPhoneContainer.getChildAt(i);
            View iv_contact_add_phone = childAt.findViewById(R.id.iv_contact_add_phone);
            View iv_contact_delete_phone = childAt.findViewById(R.id.iv_contact_delete_phone);
            if (i == childCount - 1) {
                //最后一个
                iv_contact_add_phone.setVisibility(View.VISIBLE);
                iv_contact_delete_phone.setVisibility(View.GONE);
            } else {
                iv_contact_add_phone.setVisibility(View.GONE);
                iv_contact_delete_phone.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 刷新添加按钮
     */
    private void refreshAddressList() {
        // Applies the same visibility rule as refreshPhoneList to the address rows.
        int childCount = llAddressContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = llAddressContainer.getChildAt(i);
            View iv_contact_add_address = childAt.findViewById(R.id.iv_contact_add_address);
            View iv_contact_delete_address = childAt.findViewById(R.id.iv_contact_delete_address);
            if (i == childCount - 1) {
                //最后一个
                iv_contact_add_address.setVisibility(View.VISIBLE);
                iv_contact_delete_address.setVisibility(View.GONE);
            } else {
                iv_contact_add_address.setVisibility(View.GONE);
                iv_contact_delete_address.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 添加地址
     */
    private void addAddress(String address, boolean canEdit) {
        // Mirrors addPhone for address rows, with an extra lock for prefilled read-only addresses.
        View addressView = LayoutInflater.from(this).inflate(R.layout.item_add_contact_address, null);
        View iv_contact_add_address = addressView.findViewById(R.id.iv_contact_add_address);
        View iv_contact_delete_address = addressView.findViewById(R.id.iv_contact_delete_address);
        EditText et_contact_address = addressView.findViewById(R.id.et_contact_address);
        et_contact_address.setText(address);
        // The row is disabled only when canEdit is false and there is text; an empty value keeps
        // the row editable.
        if (!canEdit && !TextUtils.isEmpty(address)) {
            et_contact_address.setEnabled(false);
        }
        et_contact_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_contact_address.setTextColor(Color.BLACK);
            }
        });
        iv_contact_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddress("", true);
            }
        });
        iv_contact_delete_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llAddressContainer.removeView(addressView);
                refreshAddressList();
            }
        });
        llAddressContainer.addView(addressView);
        refreshAddressList();
    }
}
