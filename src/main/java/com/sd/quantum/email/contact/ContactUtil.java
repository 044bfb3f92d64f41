/*
 * Reads and writes LocalContact rows through LitePal. Both checkAndSave variants decode encoded
 * nicknames and addresses and look for an existing row, matching the address while ignoring case.
 * They then either create a row with a generated uuid or update the row they found, stamping
 * lastTime with the current time. delete and the five-argument checkAndSave post a
 * ContactSaveEvent; setUUID and the two-argument checkAndSave do not.
 */
package com.sd.quantum.email.contact;

import android.text.TextUtils;

import com.sd.quantum.email.event.ContactSaveEvent;
import com.sd.quantum.email.event.EventDispatcher;
import com.sd.quantum.email.kit.PartUtil;
import com.sd.quantum.email.table.LocalContact;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

import unnamed.AddressNameUtil;
import unnamed.UuidUtil;

public class ContactUtil {
    /**
     * lastTime is stored in this fixed-width text form, so String.compareTo on two values orders
     * them by time.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static int delete(String uuid) {
        // Returns the number of rows removed; the event carries an empty LocalContact, not the
        // deleted one.
        int num = LitePal.deleteAll(LocalContact.class, "uuid = ?", uuid);
        ContactSaveEvent event = new ContactSaveEvent(new LocalContact());
        EventDispatcher.post(event);
        return num;
    }

    public static LocalContact queryAddressContains(String address) {
        // Substring match on the address; any % or _ inside the address act as LIKE wildcards.
        // Returns the first match or null.
        return LitePal.where("address like ?", "%" + address + "%").findFirst(LocalContact.class);
    }

    public static List<LocalContact> queryAll() {
        return LitePal.order("lastTime desc").find(LocalContact.class);
    }


    public static int setUUID(LocalContact localContact, String uuid) {
        localContact.setUuid(uuid);
        return localContact.save() ? 1 : 0;
    }

    public static int checkAndSave(String address, String nickname) {
        String lastTime = dateFormat.format(new Date());
        if (!TextUtils.isEmpty(nickname)) {
            nickname = PartUtil.decodeNickName(nickname);
        }

        if (!TextUtils.isEmpty(address)) {
            if (AddressNameUtil.isEncoded(address)) {
                address = PartUtil.decodeNickName(address);
            }
        }
        // The lookup is case-insensitive and uses the decoded address, as it is stored.
        LocalContact localContact = LitePal.where("address = ? COLLATE NOCASE", address).findFirst(LocalContact.class);

        if (localContact == null) {
            if (TextUtils.isEmpty(nickname)) nickname = address.split("@")[0];
            localContact = new LocalContact(address, nickname, lastTime);
            String uuid = UuidUtil.generate();
            localContact.setUuid(uuid);
        } else {
            if (lastTime.compareTo(localContact.getLastTime()) > 0) localContact.setLastTime(lastTime);
            if (TextUtils.isEmpty(localContact.getNickname()) && !TextUtils.isEmpty(nickname)) {
                // The given nickname is cut at its first @, so an address passed as the nickname
                // becomes its local part.
                localContact.setNickname(nickname.split("@")[0]);
            }

            if (TextUtils.isEmpty(localContact.getUuid())) {
                String uuid = UuidUtil.generate();
                localContact.setUuid(uuid);
            }
        }
        return localContact.save() ? 1 : 0;
    }

    /**
     * Looks up the row by uuid first, then by address ignoring case. A row that is found gets
     * every non-empty argument, including a new address, written over its stored value; empty
     * arguments leave fields unchanged. The uuid argument is used only for the lookup, and new
     * rows always get a generated uuid.
     */
    public static int checkAndSave(String address, String nickname, String phone, String describe, String uuid) {
        if (!TextUtils.isEmpty(nickname)) {
            nickname = PartUtil.decodeNickName(nickname);
        }

        if (!TextUtils.isEmpty(address)) {
            if (AddressNameUtil.isEncoded(address)) {
                address = PartUtil.decodeNickName(address);
            }
        }

        String lastTime = dateFormat.format(new Date());
        LocalContact localContact = null;
        if (!TextUtils.isEmpty(uuid)) { // 先查询是否存在 uuid 值
            localContact = LitePal.where("uuid = ?", uuid).findFirst(LocalContact.class);
        }
        if (localContact == null) {
            localContact = LitePal.where("address = ? COLLATE NOCASE", address).findFirst(LocalContact.class);
        }

        if (!TextUtils.isEmpty(nickname)) {
            nickname = PartUtil.decodeNickName(nickname);
        }

        if (localContact == null) {
            localContact = new LocalContact(address, nickname, lastTime, phone, describe);
            uuid = UuidUtil.generate(); // 新增的 每一个都有 uuid 值
            localContact.setUuid(uuid);
        } else {
            if (lastTime.compareTo(localContact.getLastTime()) > 0) localContact.setLastTime(lastTime);
            if (!TextUtils.isEmpty(nickname)) localContact.setNickname(nickname);
            if (!TextUtils.isEmpty(phone)) localContact.setPhone(phone);
            if (!TextUtils.isEmpty(address)) localContact.setAddress(address);
            if (!TextUtils.isEmpty(describe)) localContact.setDescription(describe);
        }
        // The event is posted after the save whether or not the save succeeded.
        boolean changeStatus = localContact.save();
        ContactSaveEvent event = new ContactSaveEvent(localContact);
        EventDispatcher.post(event);
        return changeStatus ? 1 : 0;
    }
}
