/*
 * Shows a contact list for picking mail recipients, where one contact's address field may hold
 * several addresses separated by two spaces. The choice is tracked as string keys in keySet: a
 * bare uuid for a single-address contact, or uuid, levelSplit and a zero-based index for one
 * address of a multi-address contact. The constructor and updateList first mark contacts whose
 * addresses match the given existList and remove those items from that list. getView then draws
 * check states from keySet and toggles keys on taps, and getSelectedContacts turns the keys back
 * into ContactItem objects.
 */
package com.sd.quantum.email.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.quantum.email.contact.LocalContactSort;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.model.ContactItem;
import com.sd.quantum.email.table.LocalContact;
import com.sd.quantum.email.widget.CheckBox;
import com.sd.quantum.email.widget.SignKeyWordTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AddressNameUtil;

/**
 * 选择收件人用到的联系人适配器
 */
public class ContactSelectForSendAdapter extends BaseAdapter {

    /**
     * Joins a uuid to an address index in selection keys; getSelectedContacts splits keys on it to
     * recover both parts.
     */
    private final String levelSplit = "-";
    private static String TAG = "MsgAdapter";

    private List<LocalContactSort> mList = new ArrayList<>();
    private Context mContext;
    private static String currentLetter;
    private boolean showHeadAlpha = true;
    /**
     * Selection keys, such as "u1" for a single-address contact or "u1-1" for the second address
     * of a multi-address one. It is not cleared by updateList, so choices survive a list refresh.
     */
    private Set<String> keySet = new HashSet<>();

    /**
     * The caller's list of already chosen recipients. markAndKickInListItem removes matched
     * entries from this same list object, so the caller sees it shortened.
     */
    private List<ContactItem> existList;

    public ContactSelectForSendAdapter(Context mContext, List<LocalContactSort> list, boolean showHeaderAlpha, List<ContactItem> existList) {
        this.mContext = mContext;
        this.showHeadAlpha = showHeaderAlpha;
        this.existList = existList;
        if (list == null) {
            mList = new ArrayList<>();
        } else {
            mList = list;
        }

        markAndKickInListItem();


    }

    /**
     * 标记已经存在的联系人，并将其从existList中移除
     */
    private void markAndKickInListItem() {

        // Matches are collected and removed only after the loops, so the index-based walk over
        // existList is not disturbed.
        List<ContactItem> removeContactList = new ArrayList<>();

        for (int i = 0; i < mList.size(); i++) {

            LocalContactSort localContactSort = mList.get(i);
            // A null address counts as empty and is skipped. Outer spaces are trimmed so the
            // two-space split below sees only inner separators.
            String srcAddress = localContactSort.address != null ? localContactSort.address.trim() : "";
            if (TextUtils.isEmpty(srcAddress))
                continue;

            for (int exIndex = 0; exIndex < existList.size(); exIndex++) {
                ContactItem contactItem = existList.get(exIndex);
                //多个联系人地址
                if (srcAddress.contains("  ")) {
                    String[] arr = srcAddress.split("  ");
                    for (int arrIndex = 0; arrIndex < arr.length; arrIndex++) {
                        if (arr[arrIndex].equals(contactItem.address)) {
                            removeContactList.add(contactItem);
                            String key = localContactSort.uuid + levelSplit + arrIndex;
                            if (!keySet.contains(key))
                                keySet.add(key);
                        }
                    }
                } else {//只有一个地址
                    if (srcAddress.equals(contactItem.address)) {
                        removeContactList.add(contactItem);
                        if (!keySet.contains(localContactSort.uuid))
                            keySet.add(localContactSort.uuid);
                    }
                }
            }

        }

        //移除已标记的联系人
        existList.removeAll(removeContactList);
    }

    /**
     * Treats a contact as selected when any key contains its uuid as a substring. This matches
     * both the bare-uuid form and every uuid-index form.
     */
    private boolean setContainsUUID(String uuid) {
        for (String s : keySet) {
            if (s.contains(uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取选中的联系人
     */
    public List<ContactItem> getSelectedContacts() {

        List<ContactItem> selectList = new ArrayList<>();

        for (String key : keySet) {

            if (key.contains(levelSplit)) {
                // Example: key "u1-1" gives uuid "u1" and index 1. The contact's address is split
                // on two spaces, and the second part is returned with the nickname suffixed "-2".
                String[] values = key.split(levelSplit);
                String uuid = values[0];
                int index = Integer.parseInt(values[1]);
                for (LocalContactSort localContactSort : mList) {
                    if (uuid.equals(localContactSort.uuid)) {
                        String nickname = localContactSort.nickName;
                        String srcAddress = localContactSort.address;
                        String[] mutiArr = srcAddress.split("  ");
                        String singleAddress = mutiArr[index];
                        nickname = nickname + "-" + (index + 1);
                        selectList.add(new ContactItem(singleAddress, nickname));
                    }
                }
            } else {
                // A bare uuid returns the whole address and nickname unchanged. Keys whose uuid is
                // no longer in mList add nothing.
                for (LocalContactSort localContactSort : mList) {
                    if (key.equals(localContactSort.uuid)) {
                        selectList.add(new ContactItem(localContactSort.address, localContactSort.nickName));
                    }
                }
            }

        }

        return selectList;
    }


    /**
     * A null list shows as empty. The existList matching runs again on the new data while earlier
     * keys stay in keySet.
     */
    public void updateList(List<LocalContactSort> contactList) {
        if (contactList == null) {
            mList = new ArrayList<>();
        } else {
            this.mList = contactList;
        }

        markAndKickInListItem();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled through convertView with the holder kept in its tag, so each state
        // below is set in both branches to avoid showing a previous contact's state.
        ContactViewHolder holder = null;

        LocalContactSort localContactSort = mList.get(position);
        LocalContact localContact = localContactSort.localContact;

        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_select_for_send, null);
            holder.addressText = convertView.findViewById(R.id.contact_address);
            holder.nameText = convertView.findViewById(R.id.contact_name);
            holder.headText = convertView.findViewById(R.id.contact_head);
            holder.sortLetterText = (TextView) convertView.findViewById(R.id.sort_letter);
            holder.addressCountText = convertView.findViewById(R.id.tv_address_count);
            holder.childContainer = convertView.findViewById(R.id.ll_select_child_container);
            holder.mainWrapper = convertView.findViewById(R.id.ll_main_wrapper);
            holder.selectCheckBox = convertView.findViewById(R.id.cb_select_contact);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // Any key for this contact hides the avatar letter and ticks the main checkbox, even when
        // only one of several addresses is chosen.
        if (setContainsUUID(localContactSort.uuid)) {
            holder.headText.setVisibility(View.GONE);
            holder.selectCheckBox.setChecked(true);
        } else {
            holder.headText.setVisibility(View.VISIBLE);
            holder.selectCheckBox.setChecked(false);
        }

        String address = localContact.getAddress();
        //数量超过1，就展示子列表
        int addressCount = 1;
        //搜索下搞一下展示哪个地址
        String show_address;
        String[] addressArr = null;
        // Only an address containing the two-space separator is split; otherwise addressCount
        // stays 1 and the single-address layout is used.
        if (address != null && address.contains("  ")) {
            addressArr = address.split("  ");
            addressCount = addressArr.length;
        }

        if (addressArr != null) {
            if (TextUtils.isEmpty(localContactSort.searchKey)) {
                show_address = addressArr.length != 0 ? addressArr[0] : address;
            } else {
                if (addressArr.length != 0) {
                    String tmpAddress = "";
                    for (int i = 0; i < addressArr.length; i++) {
                        if (addressArr[i] != null && addressArr[i].contains(localContactSort.searchKey)) {
                            tmpAddress = addressArr[i];
                            break;
                        }
                    }
                    show_address = TextUtils.isEmpty(tmpAddress) ? addressArr[0] : tmpAddress;
                } else {
                    show_address = address;
                }
            }
        } else {
            show_address = address;
        }
        // An empty choice keeps the raw address. The result feeds the address text and the
        // display-name fallback.
        address = TextUtils.isEmpty(show_address) ? address : show_address;

        //先清空所有
        holder.childContainer.removeAllViews();

        // The child container was just emptied because a recycled row may still hold another
        // contact's child rows; they are rebuilt on every bind.
        if (addressCount > 1) {
            holder.addressCountText.setText(addressCount + "");
            holder.addressCountText.setVisibility(View.VISIBLE);
            //有多个地址，展示子列表
            for (int i = 0; i < addressArr.length; i++) {
                View childView = LayoutInflater.from(mContext).inflate(R.layout.item_child_address, null);
                CheckBox addressCheck = childView.findViewById(R.id.cb_child_select);
                TextView childAddress = childView.findViewById(R.id.tv_child_address);
                childAddress.setText(addressArr[i]);
                holder.childContainer.addView(childView);
                // Each child row toggles its own uuid-index key, then refreshes the list so every
                // checkbox is recomputed from keySet.
                final String key = localContactSort.uuid + levelSplit + i;
                addressCheck.setChecked(keySet.contains(key));
                //子列表点击事件
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (keySet.contains(key)) {
                            keySet.remove(key);
                        } else {
                            keySet.add(key);
                        }

                        notifyDataSetChanged();

                    }
                });
            }
            holder.childContainer.setVisibility(View.VISIBLE);
            holder.addressText.setVisibility(View.GONE);

        } else {
            holder.addressText.setVisibility(View.VISIBLE);
            //单一地址，隐藏子列表
            holder.childContainer.setVisibility(View.GONE);
            holder.addressCountText.setVisibility(View.GONE);
        }

        String nickname = localContact.getNickname();
        if (TextUtils.isEmpty(nickname)) {
            nickname = AddressNameUtil.getDisplayName(address);
        }

        holder.addressText.setText(address);
        holder.nameText.setText(nickname);

        holder.headText.setText(AddressNameUtil.getHeadLetter(nickname));

        holder.sortLetterText.setText(localContactSort.sortLetter);

        if (!TextUtils.isEmpty(localContactSort.searchKey)) {
            holder.addressText.setSignText(localContactSort.searchKey);
            holder.nameText.setSignText(localContactSort.searchKey);
        }

        // The section letter shows only for rows flagged showLetter, never for the "#" group, and
        // not at all when showHeaderAlpha was false.
        if (localContactSort.showLetter && !"#".equals(localContactSort.sortLetter) && showHeadAlpha) {
            holder.sortLetterText.setVisibility(View.VISIBLE);
        } else {
            holder.sortLetterText.setVisibility(View.GONE);
        }


        // Copied into an effectively final local for the listener. Multi-address rows ignore taps
        // on the main row, because their choice is made per child address.
        int finalAddressCount = addressCount;
        holder.mainWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //多联系人有子列表
                if (finalAddressCount > 1) {
                    return;
                }
                if (keySet.contains(localContactSort.uuid)) {
                    keySet.remove(localContactSort.uuid);
                } else {
                    keySet.add(localContactSort.uuid);
                }

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Caches a row's views in the convertView tag, so recycled rows skip findViewById.
     */
    public static class ContactViewHolder {

        public SignKeyWordTextView addressText;
        public SignKeyWordTextView nameText;
        public TextView headText;
        public TextView sortLetterText;
        public TextView addressCountText;
        public LinearLayout childContainer;
        public LinearLayout mainWrapper;
        public CheckBox selectCheckBox;


    }
}
