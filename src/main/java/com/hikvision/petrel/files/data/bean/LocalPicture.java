/*
 * Data holder for one stored picture or video, built from a thumbnail file, with paths to its
 * thumbnail, full image and, for videos, video file, plus a selection flag. It implements
 * Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order, and CREATOR is what the framework
 * calls to rebuild an instance.
 */
package com.hikvision.petrel.files.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalPicture implements Parcelable {

    /**
     * Selection state; it is written to the parcel, so it survives being passed across components.
     */
    private boolean mIsSelected;
    private ImageType mType;
    private String mName;
    private String mImagePath;
    /**
     * The local data source sets this only for VIDEO items, so it stays null for PICTURE items.
     */
    private String mVideoPath;
    private String mThumbnailsPath;
    /**
     * Modification time of the thumbnail file in milliseconds, used to put items newest first
     * within a day.
     */
    private long mLastModified;
    /**
     * Name of the date directory the item was found in.
     */
    private String mDate;

    public LocalPicture() {
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
    }

    public ImageType getType() {
        return mType;
    }

    public void setType(ImageType type) {
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public String getThumbnailsPath() {
        return mThumbnailsPath;
    }

    public void setThumbnailsPath(String thumbnailsPath) {
        mThumbnailsPath = thumbnailsPath;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setLastModified(long lastModified) {
        mLastModified = lastModified;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        this.mIsSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as -1, otherwise as the constant's ordinal, so writer and reader
        // must share the same ImageType constant order.
        dest.writeInt(this.mType == null ? -1 : this.mType.ordinal());
        dest.writeString(this.mName);
        dest.writeString(this.mImagePath);
        dest.writeString(this.mVideoPath);
        dest.writeString(this.mThumbnailsPath);
        dest.writeLong(this.mLastModified);
        dest.writeByte(this.mIsSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.mDate);
    }

    protected LocalPicture(Parcel in) {
        int typeOrdinal = in.readInt();
        // Reverses the -1 convention; any other value indexes ImageType.values().
        this.mType = typeOrdinal == -1 ? null : ImageType.values()[typeOrdinal];
        this.mName = in.readString();
        this.mImagePath = in.readString();
        this.mVideoPath = in.readString();
        this.mThumbnailsPath = in.readString();
        this.mLastModified = in.readLong();
        this.mIsSelected = in.readByte() != 0;
        this.mDate = in.readString();
    }

    public static final Creator<LocalPicture> CREATOR = new Creator<LocalPicture>() {
        @Override
        public LocalPicture createFromParcel(Parcel source) {
            return new LocalPicture(source);
        }

        @Override
        public LocalPicture[] newArray(int size) {
            return new LocalPicture[size];
        }
    };

    public enum ImageType {
        PICTURE, VIDEO
    }
}
