/*
 * Contact list row holding an id, name, first letter, number and caller display name, passed
 * between components by Parcel or by Java serialization. getType returns 2, the type that
 * ContactSelectActivity skips when it builds slide-bar indexes from type-1 entries. Two models are
 * equal when their ids match, whatever their other fields hold.
 */
package com.privevia.assemble.contact;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

/**
 * 联系人
 */
public class ContactModel implements ContactItem, Parcelable, Serializable {
    /**
     * 联系人ID
     */
    private int mContactId;
    /**
     * 联系人姓名
     */
    private String mContactName;
    /**
     * 第一个字母（首字母）
     */
    private String mFirstLetter;
    /**
     * 联系人号码
     */
    private String mNumber;
    /**
     * 联系人显示名称
     */
    private String mCallerShowName;

    public ContactModel() {
    }

    /**
     * Leaves mCallerShowName null.
     */
    public ContactModel(int mContactId, String mContactName, String mFirstLetter, String mNumber) {
        this.mContactId = mContactId;
        this.mContactName = mContactName;
        this.mFirstLetter = mFirstLetter;
        this.mNumber = mNumber;
    }

    /**
     * Reads in exactly the order writeToParcel writes: an int, then four strings. A field added to
     * one side must be added to the other at the same spot.
     */
    protected ContactModel(Parcel in) {
        mContactId = in.readInt();
        mContactName = in.readString();
        mFirstLetter = in.readString();
        mNumber = in.readString();
        mCallerShowName = in.readString();
    }

    /**
     * Android unparcels through this public static CREATOR field.
     */
    public static final Creator<ContactModel> CREATOR = new Creator<ContactModel>() {
        @Override
        public ContactModel createFromParcel(Parcel in) {
            return new ContactModel(in);
        }

        @Override
        public ContactModel[] newArray(int size) {
            return new ContactModel[size];
        }
    };

    public String getCallerShowName() {
        return mCallerShowName;
    }

    public int getContactId() {
        return mContactId;
    }

    public String getContactName() {
        return mContactName;
    }

    public String getFirstLetter() {
        return mFirstLetter;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setCallerShowName(String mCallerShowName) {
        this.mCallerShowName = mCallerShowName;
    }

    public void setContactId(int mContactId) {
        this.mContactId = mContactId;
    }

    public void setContactName(String mContactName) {
        this.mContactName = mContactName;
    }

    public void setFirstLetter(String mFirstLetter) {
        this.mFirstLetter = mFirstLetter;
    }

    public void setNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    @Override
    public String toString() {
        // mCallerShowName is left out of the text.
        return "ContactModel{" +
                "mContactId=" + mContactId +
                ", mContactName='" + mContactName + '\'' +
                ", mFirstLetter='" + mFirstLetter + '\'' +
                ", mNumber='" + mNumber + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mContactId);
        dest.writeString(mContactName);
        dest.writeString(mFirstLetter);
        dest.writeString(mNumber);
        dest.writeString(mCallerShowName);
    }

    @Override
    public int getType() {
        // Distinguishes this row kind from the type-1 letter headers in the same ContactItem list.
        return 2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ContactModel that = (ContactModel) o;
        // Id only: models 7/"Ann"/"111" and 7/"Bo"/"222" are equal, so a set keeps just one of
        // them.
        return mContactId == that.mContactId;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals.
        return Objects.hash(mContactId);
    }

}
