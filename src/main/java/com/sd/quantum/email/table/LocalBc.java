/*
 * Stored by LitePal as a row tied to one LocalMsg through localMsg, and Parcelable so it can
 * travel between components. The parcel carries only address, nickname and the two flags, in a
 * fixed order. id and the message link are left out, so an item rebuilt by CREATOR is a new object
 * with no message.
 */
package com.sd.quantum.email.table;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

/**
 * A "Bcc" recipient of a stored message.
 */
public class LocalBc extends LitePalSupport implements Parcelable {

    private long id;
    private String address;
    private String nickname;
    private boolean select;
    private boolean revocation;
    /**
     * The owning message; LitePal stores this reference as the link between the two tables.
     */
    private LocalMsg localMsg;

    public long getId() {
        return id;
    }

    public LocalBc setId(long id) {
        this.id = id;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public LocalBc setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public LocalBc setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public boolean isSelect() {
        return select;
    }

    public LocalBc setSelect(boolean select) {
        this.select = select;
        return this;
    }

    public boolean isRevocation() {
        return revocation;
    }

    public LocalBc setRevocation(boolean revocation) {
        this.revocation = revocation;
        return this;
    }

    public LocalMsg getLocalMsg() {
        return localMsg;
    }

    public LocalBc setLocalMsg(LocalMsg localMsg) {
        this.localMsg = localMsg;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Writes the recipient, not its message, so it can go in an Intent. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(nickname);
        // The flags travel as 1 or 0, and createFromParcel reads any non-zero value as true.
        dest.writeInt(select ? 1 : 0);
        dest.writeInt(revocation ? 1 : 0);
    }

    public static final Creator<LocalBc> CREATOR = new Creator<LocalBc>() {
        @Override
        public LocalBc createFromParcel(Parcel in) {
            LocalBc item = new LocalBc();
            // Fields are read in exactly the order writeToParcel wrote them, so a change to one
            // side needs the same change to the other.
            item.address = in.readString();
            item.nickname = in.readString();
            item.select = in.readInt() != 0;
            item.revocation = in.readInt() != 0;
            return item;
        }

        @Override
        public LocalBc[] newArray(int size) {
            // Lets the framework rebuild an array of recipients from a parcel.
            return new LocalBc[size];
        }
    };
}
