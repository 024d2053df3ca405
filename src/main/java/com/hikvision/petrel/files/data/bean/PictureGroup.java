/*
 * Pairs a date string with its pictures; the given list is kept as passed, not copied, so later
 * changes to it show in getThumbnailList and getGroupSize.
 */
package com.hikvision.petrel.files.data.bean;

import java.util.ArrayList;

public class PictureGroup {

    private String mDateInfo;

    private ArrayList<LocalPicture> mThumbnailList;

    public PictureGroup(String dateInfo, ArrayList<LocalPicture> thumbnailList) {
        mDateInfo = dateInfo;
        mThumbnailList = thumbnailList;
    }

    public String getDateInfo() {
        return mDateInfo;
    }

    public ArrayList<LocalPicture> getThumbnailList() {
        return mThumbnailList;
    }

    public int getGroupSize() {
        return mThumbnailList.size();
    }

}
