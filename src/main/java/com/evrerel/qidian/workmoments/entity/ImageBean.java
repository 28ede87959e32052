package com.evrerel.qidian.workmoments.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of a moment as the upload service returns it: small_link is the thumbnail, real_link the full
 * picture (or a local path before upload).
 */
public class ImageBean implements Parcelable {
    String small_link;
    String real_link;

    public ImageBean() {
    }

    protected ImageBean(Parcel in) {
        small_link = in.readString();
        real_link = in.readString();
    }

    public String getSmall_link() {
        return small_link;
    }

    public void setSmall_link(String small_link) {
        this.small_link = small_link;
    }

    public String getReal_link() {
        return real_link;
    }

    public void setReal_link(String real_link) {
        this.real_link = real_link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(small_link);
        dest.writeString(real_link);
    }

    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel in) {
            return new ImageBean(in);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
}
