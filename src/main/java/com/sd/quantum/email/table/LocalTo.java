/*
 * Stores one "To" recipient of a stored message as a row and can also travel in a Parcel.
 * LitePalSupport saves the fields, and localMsg ties the recipient to its message. writeToParcel
 * and CREATOR move six fields in the same order: address, nickname, readStatus, readTime, select,
 * revocation. Setters return the row so calls can be chained.
 */
package com.sd.quantum.email.table;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

/**
 * A "To" recipient of a stored message.
 */
public class LocalTo extends LitePalSupport implements Parcelable {

    private long id;
    private String address;
    private String nickname;
    /** 1 when the recipient has read the encrypted mail */
    private int readStatus;
    private String readTime;
    private boolean select;
    /** the recipient's key access was revoked */
    private boolean revocation;
    /**
     * The message this recipient belongs to; it is not written to the Parcel.
     */
    private LocalMsg localMsg;

    public long getId() {
        return id;
    }

    public LocalTo setId(long id) {
        this.id = id;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public LocalTo setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public LocalTo setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public LocalTo setReadStatus(int readStatus) {
        this.readStatus = readStatus;
        return this;
    }

    public String getReadTime() {
        return readTime;
    }

    public LocalTo setReadTime(String readTime) {
        this.readTime = readTime;
        return this;
    }

    public boolean isSelect() {
        return select;
    }

    public LocalTo setSelect(boolean select) {
        this.select = select;
        return this;
    }

    public boolean isRevocation() {
        return revocation;
    }

    public LocalTo setRevocation(boolean revocation) {
        this.revocation = revocation;
        return this;
    }

    public LocalMsg getLocalMsg() {
        return localMsg;
    }

    public LocalTo setLocalMsg(LocalMsg localMsg) {
        this.localMsg = localMsg;
        return this;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /** Writes the recipient, not its message, so it can go in an Intent. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(nickname);
        dest.writeInt(readStatus);
        dest.writeString(readTime);
        // Booleans travel as ints, 1 for true and 0 for false; the reader treats any nonzero value
        // as true.
        dest.writeInt(select ? 1 : 0);
        dest.writeInt(revocation ? 1 : 0);
    }

    public static final Creator<LocalTo> CREATOR = new Creator<LocalTo>() {
        @Override
        public LocalTo createFromParcel(Parcel in) {
            // A rebuilt recipient has id 0 and a null localMsg, because neither is parcelled.
            // Every read must stay in the same order as the writes in writeToParcel, so a new
            // field has to be added at the same position in both.
            LocalTo item = new LocalTo();
            item.address = in.readString();
            item.nickname = in.readString();
            item.readStatus = in.readInt();
            item.readTime = in.readString();
            item.select = in.readInt() != 0;
            item.revocation = in.readInt() != 0;
            return item;
        }

        @Override
        public LocalTo[] newArray(int size) {
            return new LocalTo[size];
        }
    };
}
