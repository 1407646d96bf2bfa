/* Stand-in for the media picker library (not served by the registry); written for this project from its callers. */
package com.dmcbig.mediapicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A picked file: its path, and its type as MediaStore numbers it (1 image, 3 video). */
public class Media implements Parcelable {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 3;

    public String path;
    public int mediaType;

    public Media(String path, int mediaType) {
        this.path = path;
        this.mediaType = mediaType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(mediaType);
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in.readString(), in.readInt());
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
