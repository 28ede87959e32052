package com.evrerel.qidian.workmoments.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one contact's name, phones, organization, position and messaging account between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must handle the
 * same sixteen fields in the same order, because Parcel reads are positional and a swap would
 * shift every later value. CREATOR is the hook Android uses to rebuild an instance from a Parcel.
 * Fields outside that list, such as pinyin, lookupKey, actionType, lookupType and the two boolean
 * flags, are not written, so a rebuilt copy gets their initializer or default values.
 */
public class ContactInfo implements Parcelable {
    private boolean isGroupChairMan;
    private boolean showMinus;
    public String name = "";
    public String uid = "";
    public String tele = "";
    public String fixed_tele = "";
    public String pinyin = "";
    public String pinyin_head = "";
    public String organization_path = "";
    public String organizationName = "";
    public String imag = "";
    public String fullOrgName = "";

    public String imacct = "";// 即时账号，用于发消息
    public String email = "";
    public String position = "";
    public String position_name = "";
    public String shortnum = "";
    public int sort_num = 0;
    public int weight = 0;
    public String lookupKey = "";
    public int actionType;
    public int visibility = 1;// 1 可见 0 不可见
    int backGournd;

    public int lookupType;

    public ContactInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, with weight and sort_num as ints between
     * strings; adding a field means adding it at the same position in both methods.
     */
    private ContactInfo(Parcel in) {
        name = in.readString();
        uid = in.readString();
        tele = in.readString();
        fixed_tele = in.readString();
        imag = in.readString();
        organization_path = in.readString();
        organizationName = in.readString();
        position = in.readString();
        position_name = in.readString();

        email = in.readString();
        weight = in.readInt();
        shortnum = in.readString();
        sort_num = in.readInt();
        imacct = in.readString();
        visibility = in.readInt();
        fullOrgName = in.readString();
    }

    public boolean isGroupChairMan() {
        return isGroupChairMan;
    }

    public void setGroupChairMan(boolean isGroupChairMan) {
        this.isGroupChairMan = isGroupChairMan;
    }

    public boolean isShowMinus() {
        return showMinus;
    }

    public void setShowMinus(boolean showMinus) {
        this.showMinus = showMinus;
    }

    /**
     * Returns the same flag as isShowMinus.
     */
    public boolean getShowMinus() {
        return showMinus;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(uid);
        dest.writeString(tele);
        dest.writeString(fixed_tele);
        dest.writeString(imag);
        dest.writeString(organization_path);
        dest.writeString(organizationName);
        dest.writeString(position);
        dest.writeString(position_name);
        dest.writeString(email);
        dest.writeInt(weight);
        dest.writeString(shortnum);
        dest.writeInt(sort_num);
        dest.writeString(imacct);
        dest.writeInt(visibility);
        dest.writeString(fullOrgName);
    }

    public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel source) {
            return new ContactInfo(source);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    @Override
    public String toString() {
        // visibility and the two boolean flags are left out of the text, so two contacts can print
        // the same while differing in those fields.
        return "ContactInfo [name=" + name + ", uid=" + uid + ", tele=" + tele + ", fixed_tele=" + fixed_tele + ", pinyin="
                + pinyin + ", pinyin_head=" + pinyin_head + ", organization_path=" + organization_path
                + ", organizationName=" + organizationName + ", imag=" + imag + ", email=" + email + ", position="
                + position + ", position_name=" + position_name + ", shortnum=" + shortnum
                + ", weight=" + weight + ", lookupKey=" + lookupKey + ", lookupType=" + lookupType
                + ", fullorgname=" + fullOrgName + ", actionType=" + actionType + ", sort_num=" + sort_num
                + ", imacct=" + imacct + "]";
    }

}
