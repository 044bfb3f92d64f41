/*
 * Stores one contact as a LitePal row. It is also Serializable, so a whole contact can be put in
 * an Intent or Bundle. Three constructors let callers build a row with or without phone and
 * description.
 */
package com.sd.quantum.email.table;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * A contact: name, addresses and phones (each list joined by two spaces).
 */
public class LocalContact extends LitePalSupport implements Serializable {

    private long id;
    private String uuid;
    private String nickname;
    private String address;
    private String phone;
    private String description;
    /**
     * Kept as text, so sorting by it follows string order.
     */
    private String lastTime;

    /**
     * LitePal builds the rows it reads from the database through a no-argument constructor, so
     * this one must stay.
     */
    public LocalContact() {
    }

    /**
     * Leaves phone, description and uuid null and id 0.
     */
    public LocalContact(String address, String nickname, String lastTime) {
        this.address = address;
        this.nickname = nickname;
        this.lastTime = lastTime;
    }

    public LocalContact(String address, String nickname, String lastTime, String phone, String description) {
        // Delegates so the three shared fields are set in one place, then adds the two extra ones.
        this(address, nickname, lastTime);
        this.phone = phone;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public LocalContact setId(long id) {
        this.id = id;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public LocalContact setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public LocalContact setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public LocalContact setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public LocalContact setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public LocalContact setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getLastTime() {
        return lastTime;
    }

    public LocalContact setLastTime(String lastTime) {
        this.lastTime = lastTime;
        return this;
    }
}
