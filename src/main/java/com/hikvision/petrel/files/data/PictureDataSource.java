/*
 * Contract for loading locally stored pictures grouped by date and for deleting chosen ones; both
 * results come back through callbacks, and an empty load goes to onEmpty instead of onLoaded.
 */
package com.hikvision.petrel.files.data;

import com.hikvision.petrel.files.data.bean.LocalPicture;
import com.hikvision.petrel.files.data.bean.PictureGroup;

import java.util.List;

public interface PictureDataSource {

    void loadPictures(LoadCallback callback);

    void deletePictures(List<LocalPicture> pictureList, DeleteCallback callback);

    interface LoadCallback {

        void onLoaded(List<PictureGroup> pictureGroups);

        void onEmpty();
    }

    interface DeleteCallback {

        void onDeleted();
    }

}
