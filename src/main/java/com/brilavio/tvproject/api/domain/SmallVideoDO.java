package com.brilavio.tvproject.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A small video as the backend lists it (JSON fields of the same names): its video and cover
 * URLs, its tag, and is_ad 1 for an ad item.
 */
public class SmallVideoDO implements Parcelable {
    public String view_video;
    public String img;
    public String tag;
    public int is_ad;

    public SmallVideoDO() {
    }

    public boolean isAd() {
        return is_ad == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(view_video);
        out.writeString(img);
        out.writeString(tag);
        out.writeInt(is_ad);
    }

    public static final Creator<SmallVideoDO> CREATOR = new Creator<SmallVideoDO>() {
        @Override
        public SmallVideoDO createFromParcel(Parcel in) {
            SmallVideoDO video = new SmallVideoDO();
            video.view_video = in.readString();
            video.img = in.readString();
            video.tag = in.readString();
            video.is_ad = in.readInt();
            return video;
        }

        @Override
        public SmallVideoDO[] newArray(int size) {
            return new SmallVideoDO[size];
        }
    };
}
