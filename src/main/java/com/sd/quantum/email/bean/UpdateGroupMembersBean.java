package com.sd.quantum.email.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of an encrypted mail's key group, as the key SDK lists it: the member's address and, in read
 * records, when the member applied for the key (read the mail).
 */
public class UpdateGroupMembersBean implements Parcelable {

    private String appAccount;
    private String applyTime;

    public String getAppAccount() {
        return this.appAccount;
    }

    public String getApplyTime() {
        return this.applyTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appAccount);
        dest.writeString(applyTime);
    }

    public static final Creator<UpdateGroupMembersBean> CREATOR = new Creator<UpdateGroupMembersBean>() {
        @Override
        public UpdateGroupMembersBean createFromParcel(Parcel in) {
            UpdateGroupMembersBean bean = new UpdateGroupMembersBean();
            bean.appAccount = in.readString();
            bean.applyTime = in.readString();
            return bean;
        }

        @Override
        public UpdateGroupMembersBean[] newArray(int size) {
            return new UpdateGroupMembersBean[size];
        }
    };
}
